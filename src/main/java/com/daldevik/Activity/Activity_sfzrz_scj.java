package com.daldevik.Activity;

/**
 * 身份证认证/登记的读卡器版本: 与 Activity_sfzrz_BR 同一界面(布局用 *_scj_* 控件)。
 * switch_garz 即 Activity_sfzrz_BR.switch_garz, 调用方在切换前设置。
 */
public class Activity_sfzrz_scj extends Activity_sfzrz_BR {
}

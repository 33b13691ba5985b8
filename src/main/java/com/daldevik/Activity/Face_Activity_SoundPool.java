package com.daldevik.Activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.daldevik.ycsfrz.R;

/**
 * 人像核查的语音提示. s_id[下标] 为各提示音, 下标见 Face_Activity 的提示文字;
 * 26 为服务器下发的提示音, 由核查界面自行加载.
 */
public class Face_Activity_SoundPool {
    public SoundPool soundPool;
    public int[] s_id = new int[29];
    public int s_n = 0;          // 正在播放的流
    public int s_Current = 88;   // 当前提示下标, 88 表示没有

    // 各下标的提示音, 0 表示该下标不用
    private static final int[] raw_id = {
            R.raw.ts_00, R.raw.ts_01, R.raw.ts_02, R.raw.ts_03, R.raw.ts_04, R.raw.ts_05, R.raw.ts_06,
            R.raw.ts_07, R.raw.ts_08, R.raw.ts_09, R.raw.ts_10, R.raw.ts_11, R.raw.ts_12, 0,
            R.raw.ts_14, R.raw.ts_15, 0, 0, R.raw.ts_18, R.raw.ts_19, R.raw.ts_20, R.raw.ts_21, 0,
            R.raw.ts_23, R.raw.ts_24, R.raw.ts_25, 0, R.raw.ts_27, R.raw.ts_28};

    public void Load_spool(Context context) {
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < raw_id.length; i++) {
            if (raw_id[i] != 0) s_id[i] = soundPool.load(context, raw_id[i], 1);
        }
    }
}

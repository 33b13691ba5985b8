/*
 * Holds named module templates, each tying a type name and an account name to a list of myModule
 * entries, plus static lookups that search them by button code or account name. Most lookups scan
 * the shared list Activity_Main.MG.Module_template_l_qb and check the code of every module in
 * every template, so a code that appears more than once is reported more than once. Each myModule
 * turns its code string into an int, then derives an icon name and a type number from that code.
 */
package com.daldevik.ycsfrz;

import java.util.ArrayList;

public class Module_template
{
    public  String Module_type_name;
    public  String ACCOUNT_name;
    /**
     * Package-private, but the static lookups below read it from every template in the shared
     * list. A code can appear here more than once.
     */
    ArrayList<myModule> Module_l= new ArrayList<myModule>();
    /**
     * Returns the first element whose Module_type_name equals the argument exactly, or null when
     * none matches. Each element's name must be non-null, because equals is called on it. A null
     * argument simply matches nothing.
     */
    public static Module_template getModule_template(ArrayList<Module_template> Module_template_l_p, String Module_type_name)
    {
        for(int n=0;n< Module_template_l_p.size();n++)
        {
            if( Module_template_l_p.get(n).Module_type_name.equals(Module_type_name))
            {
                return Module_template_l_p.get(n);
            }
        }
       return null;
    }
    //判断维护的功能数量
    public static int judge_ID(int button_id) {
        int sm = 0;
        for (int i = 0; i < Activity_Main.MG.Module_template_l_qb.size(); i++) {
            ArrayList<myModule> ll = Activity_Main.MG.Module_template_l_qb.get(i).Module_l;
            for (int j = 0; j < ll.size(); j++) {
                if (ll.get(j).code == button_id) {
                    sm++;
                }
            }
        }
        //list集合里有几个button_id
        return sm;
    }

    /**
     * Adds the owning template's account name once per matching module, so the A/B example above
     * gives "A|A|B". Returns "" when nothing matches.
     */
    public static String getACCOUNT_name(int button_id) {
        String a = "";
        for (int i = 0; i < Activity_Main.MG.Module_template_l_qb.size(); i++) {
            ArrayList<myModule> ll = Activity_Main.MG.Module_template_l_qb.get(i).Module_l;
            for (int j = 0; j < ll.size(); j++) {
                if (ll.get(j).code == button_id) {
                    // The separator goes in only between names, so the result never starts or ends
                    // with "|".
                    if (a.length() > 0) a = a + "|";
                    a = a + Activity_Main.MG.Module_template_l_qb.get(i).ACCOUNT_name;
                }
            }
        }
        return a;
    }

    /**
     * Returns null when no module matches, not an empty array, so callers must check for null.
     * Each match copies the array into a new one that is one slot longer, in scan order, so the
     * A/B example gives {A's type, A's type, B's type}.
     */
    public static String[] getModule_type_name(int button_id) {
        String[] o = null;
        for (int i = 0; i < Activity_Main.MG.Module_template_l_qb.size(); i++) {
            ArrayList<myModule> ll = Activity_Main.MG.Module_template_l_qb.get(i).Module_l;
            for (int j = 0; j < ll.size(); j++) {
                if (ll.get(j).code == button_id) {
                    if (o == null) {
                        o = new String[]{Activity_Main.MG.Module_template_l_qb.get(i).Module_type_name};
                    } else {
                        String[] t = new String[o.length + 1];
                        for (int a = 0; a < o.length; a++) t[a] = o[a];
                        t[t.length - 1] = Activity_Main.MG.Module_template_l_qb.get(i).Module_type_name;
                        o = t;
                    }
                }
            }
        }
        return o;
    }


	//选中与账户名对应的数据，找不到时选第一项
	public static void repair_csi_data(String ACCOUNT_name)
    {
        // The first entry whose account name matches wins, even if later entries match too. The
        // fallback index 0 is written even when csi_data is empty, so code that reads Select_n
        // must check the size itself.
        for(int i=0; i< Activity_Main.MG.csi_data.size();i++)
        {
            if(Activity_Main.MG.csi_data.get(i).ACCOUNT_name.equals(ACCOUNT_name))
            {
                Activity_Main.MG.Select_n = i;
                return;
            }
        }
        Activity_Main.MG.Select_n = 0;
    }
	/**
	 * Unlike the int overload, this matches on the template's account name and returns only the
	 * first match. It gives "" rather than null when there is none.
	 */
	public static String getModule_type_name(String ACCOUNT_name)
    {
        for(int i=0; i< Activity_Main.MG.Module_template_l_qb.size();i++)
        {
            if(  Activity_Main.MG.Module_template_l_qb.get(i).ACCOUNT_name.equals(ACCOUNT_name))
            {
                    return  Activity_Main.MG.Module_template_l_qb.get(i).Module_type_name;
            }
        }
        return "";
    }

    /**
     * The constructor fills every field from the three strings. Code that builds these reads
     * bmp_s, name, code and type afterwards.
     */
    public static class myModule//打包，并且设置好图标
        {
            public String bmp_s ="";
            public String name ="";
            public int code =0;
            public int type=0;

            /**
             * bmp_s must not be null, because bmp_s_p calls length() on it. A code that is not a
             * whole number, or is null, is caught and becomes 0, which then gets the "icon" icon
             * and type 0.
             */
            public myModule(String bmp_s,String name,String code)
            {
                this.bmp_s = bmp_s;
                this.name = name;
                try
                {
                    this.code= Integer.parseInt(code);
                }
                catch(Exception e){this.code=0;}
                // Both helpers switch on code, so they must run after the parse above.
                bmp_s_p();//图标匹配
                type_p();
            }
            /**
             * Only fills bmp_s when the caller passed an empty string, so a non-empty icon name is
             * never replaced. Codes not listed fall to "icon". For example, code 8 gives "icon",
             * and code 62 gives "myb_sbksl_jd".
             */
            private void bmp_s_p()
            {
               if(bmp_s.length()<1)
               {
                switch (code){
                    case 0:
                        bmp_s = "icon";
                        break;
                    case -1:
                        bmp_s = "icon";
                        break;
                    case 1:
                        bmp_s = "myb_rckj";
                        break;
                    case 2:
                        bmp_s = "myb_check";
                        break;
                    case 3://user
                        bmp_s = "tab_personal_normal";
                        break;
                    case 4://注销，退出登录
                        bmp_s = "myb_log_off";
                        break;
                    case 5://log_off log_del
                        bmp_s = "myb_cleanup_log";
                        break;
                    case 6:
                        bmp_s = "myb_help";
                        break;
                    case 7:
                        bmp_s = "myb_rckj";
                        break;
                    case 9:
                        bmp_s = "myb_pay";
                        break;
                    case 10:
                        bmp_s = "myb_bill";
                        break;
                    case 11://gzry_register
                        bmp_s = "myb_gzry_register";
                        break;
                    case 12://gzry_认证
                        bmp_s = "myb_gzry_check";
                        break;
                    case 13:
                        bmp_s = "myb_public_authentication";
                        break;
                    case 14:
                       bmp_s = "myb_register";
                        break;
                    case 15://金盾
                        bmp_s = "myb_sfz_authentication";
                        break;
                    case 16://身份证补人力
                        bmp_s = "myb_sfz_br";
                        break;
                    case 20:
                        bmp_s = "myb_location";
                        break;
                    case 21:
                        bmp_s = "myb_setting";
                        break;
                    case 22://锁定/解锁
                        bmp_s = "myb_lock";
                        break;
                    case 23://修改密码
                        bmp_s = "myb_user";
                        break;
                    case 24://更换手机号
                        bmp_s = "myb_phone";
                        break;
                    case 25://发送短信锁定
                        bmp_s = "myb_lock";
                        break;
                    case 26:
                        bmp_s = "tab_personal_normal";
                        break;
                    case 30:
                        bmp_s = "myb_check_record";
                        break;
                    case 31:
                        bmp_s = "myb_apply";
                        break;
                    case 32:
                        bmp_s = "myb_apply_record";
                        break;
                    case 33://wages
                        bmp_s = "myb_wages";
                        break;
                    case 34://report
                        bmp_s = "myb_report";
                        break;
                    case 35://news
                        bmp_s = "myb_news";
                        break;
                    case 36://account
                        bmp_s = "myb_account";
                        break;
                    case 40:
                        bmp_s = "myb_pay";
                        break;
                    case 41:
                        bmp_s = "myb_pay_cx";
                        break;
                    case 61:
                        bmp_s = "myb_sbksl";
                        break;
                    case 62:
                        bmp_s = "myb_sbksl_jd";
                        break;
                    case 63:
                        bmp_s = "myb_gzry_sbksl";
                        break;
                    case -88:
                        bmp_s = "myb_rcoo";
                        break;
                    // Code -33 has no icon of its own, so bmp_s stays the empty string it came in
                    // with.
                    case -33:
                        break;
                    default:
                        bmp_s = "icon";
                        break;
                }
               }
            }
            /**
             * Sets type to 0, 1 or 2 on every construction, whatever bmp_s is, and any unlisted
             * code gives 0. Icons and types use different code sets. For example, code 17 gets the
             * default icon "icon" but type 1, and code 63 gets type 2.
             */
            private void type_p()
            {
                switch (code){
                    case 0:
                        type = 0;
                        break;
                    case -1:
                        type = 0;
                        break;
                    case 1:
                        type = 0;
                        break;
                    case 2:
                        type = 1;
                        break;
                    case 3://user
                        type = 0;
                        break;
                    case 4://注销，退出登录
                        type = 0;
                        break;
                    case 5://log_off log_del
                        type = 0;
                        break;
                    case 6:
                        type = 0;
                        break;
                    case 7:
                        type = 0;
                        break;
                    case 9:
                        type = 1;
                        break;
                    case 10:
                        type = 1;
                        break;
                    case 11://gzry_register
                        type = 2;
                        break;
                    case 12://gzry_认证
                        type = 2;
                        break;
                    case 13:
                        type = 1;
                        break;
                    case 14:
                        type = 1;
                        break;
                    case 15://身份证修改金盾
                        type = 1;
                        break;
                    case 16:
                        type = 2;
                        break;
                    case 17://人力库标情况信息查询
                        type = 1;
                        break;
                    case 18://专项认证信息查询
                        type = 1;
                        break;
                    case 20://定位
                        type = 0;
                        break;
                    case 22:
                        type = 0;
                        break;
                    case 23:
                        type = 0;
                        break;
                    case 24:
                        type = 0;
                        break;
                    case 25:
                        type = 0;
                        break;
                    case 26:
                        type = 0;
                        break;
                    case 30:
                        type = 1;
                        break;
                    case 31:
                        type = 1;
                        break;
                    case 32:
                        type = 1;
                        break;
                    case 33://wages
                        type = 1;
                        break;
                    case 35:
                        type = 0;
                        break;
                    case 34:
                        type = 0;
                        break;
                    case 36:
                        type = 1;
                        break;
                    case 40://缴费
                        type = 1;
                        break;
                    case 41://缴费查询
                        type = 1;
                        break;
                    case 61:
                        type = 1;
                        break;
                    case 62:
                        type = 1;
                        break;
                    case 63:
                        type = 2;
                        break;
                    default:
                        type = 0;
                        break;
                }
            }

        }


}

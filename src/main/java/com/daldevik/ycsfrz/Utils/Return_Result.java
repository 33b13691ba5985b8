package com.daldevik.ycsfrz.Utils;

//定义统一的返回类型
public class Return_Result
{
    /**
     * -1 matches no result constant, so OK() stays false until a code is set.
     */
    public int Code = -1;
    public String Msg = "";
    public Object Data = null;
    public Object Data2 = null;

    public static int Result_Fail = 400;
    public static int Result_OK = 200;
    public static int Result_Init = 0;
    public static int Result_Uncertain = 201;

    public Return_Result(int code,String msg,Object data,Object data2)
    {
        Set(code,msg,data,data2);
    }

    public Return_Result(int code,String msg,Object data) { Set(code,msg,data,null); }
    public Return_Result(int code,String msg){ Set(code,msg,null,null); }
    public Return_Result(int code) { Set(code,"",null,null); }
    public Return_Result(){ Set(-1,"",null,null); }

    /**
     * Returns this so a call can be chained or returned directly.
     */
    public Return_Result Set(int code,String msg,Object data,Object data2)
    {
        Code = code;
        Msg = msg;
        Data = data;
        Data2 = data2;
        return this;
    }

    public Return_Result Set(int code,String msg,Object data){ return Set(code,msg,data,null); }
    public Return_Result Set(int code,String msg){ return Set(code,msg,null,null); }
    public Return_Result Set(int code){ return Set(code,"",null,null); }

    public Boolean OK()
    {
        if(Code == Result_OK)
            return true;
        else
            return false;
    }

    public Boolean Fail()
    {
        // Exact negation of OK(): Result_Init, Result_Uncertain and -1 all count as failure.
        if(Code != Result_OK)
            return true;
        else
            return false;
    }

    long T_start_l = 0;
    long T_end_l = 0;
    public void T_Start()
    {
        T_start_l = System.currentTimeMillis();
    }
    public void T_Stop()
    {
        T_end_l = System.currentTimeMillis();
    }
    public String T_TimeSpan()
    {
        // 0 means not yet recorded. For example, start 1000 and stop 1250 give "250" milliseconds.
        if(T_start_l == 0 || T_end_l == 0)
            return "";
        else
            return T_end_l-T_start_l+"";
    }
}

package cn.com.senter.sdkdefault.helper;

/** Stand-in for Senter's reader SDK: the text of each message code the reader reports. */
public class Error {
    public static String GetErrorText(int code) {
        switch (code) {
            case 112: return "连接成功";
            case 113: return "连接失败";
            case 128: return "断开连接成功";
            case 129: return "断开连接失败";
            case 144: return "已连接";
            case 10000001: return "正在读卡";
            case 20000002: return "读卡进度";
            case 30000003: return "读卡成功";
            case 90000001: return "服务器无法连接";
            case 90000008: return "网络超时或卡片丢失";
            case 90000009: return "读卡失败";
            default: return "未知错误:" + code;
        }
    }
}

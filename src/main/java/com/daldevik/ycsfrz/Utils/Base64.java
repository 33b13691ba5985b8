package com.daldevik.ycsfrz.Utils;

/**
 * Base64编解码(标准字母表), 由 android.util.Base64 完成
 */
public class Base64 {

    public static class Base64Encoder {
        // lineBreak为false时输出单行
        public static String encode(byte[] data, boolean lineBreak) {
            return android.util.Base64.encodeToString(data,
                    lineBreak ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
        }
    }

    public static class Base64Decoder {
        public static byte[] decodeToBytes(String data) {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        }
    }
}

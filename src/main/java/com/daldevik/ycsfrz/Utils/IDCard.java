package com.daldevik.ycsfrz.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位身份证号码校验
 */
public class IDCard {
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODE = "10x98765432";

    // 校验长度、出生日期和校验位(x不分大小写); 出生日期无效时抛出ParseException
    public static boolean IDCardValidate(String IDStr) throws ParseException {
        if (IDStr.length() != 18 || !IDStr.substring(0, 17).matches("\\d{17}")) {
            return false;
        }
        String birth = IDStr.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        Date date = format.parse(birth);
        if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (IDStr.charAt(i) - '0') * WEIGHT[i];
        }
        return CHECK_CODE.charAt(sum % 11) == Character.toLowerCase(IDStr.charAt(17));
    }
}

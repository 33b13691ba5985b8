package com.daldevik.ycsfrz.Utils;

import java.math.BigDecimal;

public class U_Arithmetic {

    // 精确加法
    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}

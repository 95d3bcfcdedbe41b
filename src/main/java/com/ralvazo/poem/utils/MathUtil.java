/*
 * Formats doubles for display.
 */
package com.ralvazo.poem.utils;

import java.text.DecimalFormat;

public class MathUtil {

    /**
     * 格式化数值,最多保留两位小数
     * @param val 数值
     * @return
     */
    public static final String getDecimalFormat(double val){
        // #0.## keeps one integer digit and drops trailing zeros: 3.10 gives 3.1.
        DecimalFormat df = new DecimalFormat("#0.##");
        try {
            return df.format(val);
        } catch (Exception e) {
            throw e;
        }
    }
}

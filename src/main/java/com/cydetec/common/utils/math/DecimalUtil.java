/*
 * Static helpers that turn doubles and floats into text (percent, thousands groups, whole numbers
 * where possible) and round them through BigDecimal.
 */
package com.cydetec.common.utils.math;

import com.cydetec.common.utils.base.SafeParseUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DecimalUtil {

    /**
     * Groups thousands and shows no fraction digits, rounding half-even by default: 1234.5 formats
     * as "1,234".
     */
    public static final DecimalFormat df = new DecimalFormat("#,###");

    private DecimalUtil() {
        throw new IllegalStateException("Do not need instantiate!");
    }

    /**
     * 百分率转换
     *
     * @param num         数值
     * @param decimalSafe 精度
     * @return 百分率值
     */
    public static String decimalToPercent(double num, int decimalSafe) {
        NumberFormat numberFormat = NumberFormat.getPercentInstance();
        // The percent format multiplies by 100 and keeps at most three integer digits, dropping
        // higher ones. So 0.1234 with decimalSafe 1 gives "12.3%", and 12.0 gives "200%".
        numberFormat.setMaximumIntegerDigits(3);
        numberFormat.setMaximumFractionDigits(decimalSafe);
        return numberFormat.format(num);
    }

    /**
     * 四舍五入取整
     */
    public static String doubleToIntString(double d) {
        // Math.round rounds halves toward positive infinity, so 2.5 gives "3" and -2.5 gives "-2".
        int i = (int) Math.round(d);
        return String.valueOf(i);
    }

    public static String doubleToSmartInt(Double duble) {
        int integer = (int) Math.round(duble);
        // Whole values print without a decimal point: 2.0 gives "2". Otherwise a value unchanged
        // by truncation to one decimal, such as 2.5, prints as that; anything else, such as 2.25,
        // prints via String.valueOf.
        if (integer - duble == 0.) {
            return String.valueOf(integer);
        }

        double _round = roundDown(duble, 1);
        if (_round - duble == 0.) {
            return String.valueOf(_round);
        }

        return String.valueOf(duble);
    }

    public static String getDFValue(String res) {
        return df.format(SafeParseUtil.parseFloat(res));
    }

    public static String getValid(double num) {
        // The cast truncates toward zero, so 3.0 gives "3" while 3.5 keeps its fraction as "3.5".
        int tmp = (int) num;
        if (num - tmp == 0) {
            return String.valueOf(tmp);
        } else {
            return String.valueOf(num);
        }
    }

    /**
     * 四舍五入取小数
     *
     * @param value         需要计算的数值
     * @param decimalLength 保留的小数长度
     */
    public static double round(double value, int decimalLength) {
        // new BigDecimal(double) takes the exact binary value, so HALF_UP acts on that. 2.675 is
        // stored slightly below itself and rounds to 2.67 at two decimals.
        BigDecimal bigDecimal = new BigDecimal(value).setScale(decimalLength, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    /**
     * 舍去多余小数
     *
     * @param value         需要计算的数值
     * @param decimalLength 保留的小数长度
     */
    private static double roundDown(double value, int decimalLength) {
        // ROUND_DOWN truncates toward zero, so -1.27 at one decimal gives -1.2.
        BigDecimal bigDecimal = new BigDecimal(value).setScale(decimalLength, BigDecimal.ROUND_DOWN);
        return bigDecimal.doubleValue();
    }


    public static double stringToDouble(String d) {
        double tmp = 0;
        BigDecimal e;
        try {
            // Null or unparsable input throws here and the method returns 0.
            e = new BigDecimal(d);
        } catch (Exception exception) {
            exception.printStackTrace();
            return tmp;
        }

        try {
            tmp = e.doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return tmp;
    }

    public static String getValid(float num) {
        int tmp = (int) num;
        if (num - tmp == 0) {
            return String.valueOf(tmp);
        } else {
            return String.valueOf(num);
        }
    }

    /**
     * 四舍五入取小数
     *
     * @param value         需要计算的数值
     * @param decimalLength 保留的小数长度
     */
    public static float round(float value, int decimalLength) {
        // The float is widened to its exact binary value before rounding, then narrowed back to
        // float.
        BigDecimal bigDecimal = new BigDecimal(value).setScale(decimalLength, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

}

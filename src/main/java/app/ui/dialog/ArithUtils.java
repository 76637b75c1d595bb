/*
 * Double arithmetic helpers that send each operation through BigDecimal.valueOf, so decimal inputs
 * combine as they are written, plus helpers that decide how many fraction digits to show when a
 * number is formatted for display.
 */
package app.ui.dialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

@SuppressWarnings({"BigDecimalMethodWithoutRoundingCalled", "unused"})
public class ArithUtils {
    // BigDecimal.valueOf(v) goes through Double.toString, so a value such as 2.675 stays 2.675
    // and rounds to 2.68.
    public static double round2(double v) {
        //保留2位小数
    	return BigDecimal.valueOf(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

	public static boolean isInt(float value) {
		// The float is scaled by ten and checked for a zero remainder, so 3.0f gives true and 3.5f
		// gives false.
		return (value * 10) % 10 == 0;
	}

	public static String parseMoneyDouble(double money) {
		int bit;
		// Whole values print with no fraction digits and others with up to two, so 3.0 gives "3"
		// and 3.456 gives "3.46".
		if (Math.round(money) == money) {
			bit = 0;
		} else if (((money * 10) % 10) == 0) {
			bit = 1;
		} else {
			bit = 2;
		}
		DecimalFormat decimalFormat = new DecimalFormat("0");
		decimalFormat.setMaximumFractionDigits(bit);
		return decimalFormat.format(money);
	}

	/**
	 * 提供（相对）精确的加法运算。
	 */
	public static double plus(double v1, double... values) {
    	// A null or empty varargs list returns v1 unchanged; otherwise the values are added from
    	// left to right.
    	if(values == null || values.length <= 0) return v1;
    	BigDecimal b1 = BigDecimal.valueOf(v1);
    	for(double item : values) b1 = b1.add(BigDecimal.valueOf(item));
    	return b1.doubleValue();
    }

    /**
     * 提供（相对）精确的减法运算。
     */
    public static double subtract(double v1, double... values) {
    	if(values == null || values.length <= 0) return v1;
		BigDecimal b1 = BigDecimal.valueOf(v1);
		for(double item : values) b1 = b1.subtract(BigDecimal.valueOf(item));
        return b1.doubleValue();
    }

    /**
     * 提供（相对）精确的乘法运算。
     */
    public static double multiply(double v1, double v2) {
      return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * 提供（相对）精确的除法运算，当发生除不尽的情况时，精确到
     * 小数点以后10位，以后的数字四舍五入。
     */
    public static double div(double v1, double v2){
        // A zero divisor makes BigDecimal throw ArithmeticException, and 1 divided by 3 gives
        // 0.3333333333.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
    public static double add(double v1, double... values) {
        return plus(v1, values);
    }

    public static double divide(double v1, double v2) {
        return div(v1, v2);
    }

    /**
     * 默认除法运算精度
     */
    private static final int DEF_DIV_SCALE = 10;

	public static int getLengthOfNumber(double f) {
    	// The value is always formatted with two decimals, so 12.5 becomes "12.50" and the result
    	// is 5.
    	return new DecimalFormat("0.00").format(f).length();
	}
}

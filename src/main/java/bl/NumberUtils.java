/*
 * Rounds doubles half up through BigDecimal, to 4 places by default or to a given scale.
 */
package bl;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    private static final int DEFAULT_SCALE = 4;

    /**
     * Rounds half up to the default number of decimal places.
     */
    public static double parseLongDouble(double value) {
        return parseLongDouble(value, DEFAULT_SCALE);
    }

    public static double parseLongDouble(double value, int scale) {
        // valueOf goes through the double's shortest decimal text, so 2.00005 rounds to 2.0001
        // instead of being pushed down by binary error.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}

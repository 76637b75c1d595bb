/*
 * Maps each saving plan deposit mode to and from its lowercase wire string.
 */
package depositmode;

/**
 * How a saving plan asks for its deposits; the string form is the "mode" of the plan's rule as
 * the server stores it.
 */
public enum DepositMode {
    CUSTOM("custom"),
    DAILY_365("daily_365"),
    WEEKLY_52("weekly_52"),
    REVERSE_WEEKLY_52("reverse_weekly_52"),
    FIXED_AMOUNT("fixed_amount"),
    FIXED_AMOUNT12("fixed_amount12"),
    FIXED_AMOUNT36("fixed_amount36");

    private final String value;

    DepositMode(String value) {
        this.value = value;
    }

    /**
     * Null for a string that names no mode.
     */
    public static DepositMode fromString(String value) {
        // Exact, case-sensitive match, so null or "Daily_365" give null.
        for (DepositMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return value;
    }
}

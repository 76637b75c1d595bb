/*
 * Gives a fixed help page address for the currency feature.
 */
package config;

/**
 * Help pages of features the remote config carries no address for.
 */
public final class UrlConfig {

    private UrlConfig() {
    }

    public static String getCurrencyGuideUrl() {
        return "http://docs.bookkeeping.example/currency.html";
    }
}

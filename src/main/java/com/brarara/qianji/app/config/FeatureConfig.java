/*
 * Builds the preference key of the flag that marks the first-run feature pages as seen.
 */
package com.brarara.qianji.app.config;

/**
 * The first-run feature pages: the key of the flag that marks them seen (1 = seen).
 */
public class FeatureConfig {

    /**
     * Raised when a release brings new feature pages, so they show once more.
     */
    private static final int FEATURE_VERSION = 1;

    public static String getFeaturePrefKey() {
        // The version is part of the key, so raising FEATURE_VERSION yields a new key with no flag
        // set. With version 1 the key is feature_shown_v1.
        return "feature_shown_v" + FEATURE_VERSION;
    }
}

/*
 * Immutable record for one selectable theme: its preference key, the string id for its name, the
 * style id to apply, and the drawable id used as its preview.
 */
package com.brarara.qianji.theme;

public final class ThemeConfig {
    private final int colorResId;
    private final String key;
    private final int nameResId;
    private final int themeId;

    public ThemeConfig(String key, int nameResId, int themeId, int colorResId) {
        this.key = key;
        this.nameResId = nameResId;
        this.themeId = themeId;
        this.colorResId = colorResId;
    }

    public final int getColorResId() {
        return this.colorResId;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getNameResId() {
        return this.nameResId;
    }

    public final int getThemeId() {
        return this.themeId;
    }
}

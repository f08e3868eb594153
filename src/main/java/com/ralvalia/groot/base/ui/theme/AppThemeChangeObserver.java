package com.ralvalia.groot.base.ui.theme;

/**
 * Called by ThemeHelper for every registered observer when the stored theme changes.
 */
public interface AppThemeChangeObserver {

    void onChangedTheme();

}

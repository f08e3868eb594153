package com.ralvalia.groot.base.ui.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of an activity's window and picks its icon colour.
 */
public class StatusBar {

    /**
     * @param activity    the activity whose window is styled
     * @param lightMode   dark status bar icons are wanted, used only while the page is light
     * @param transparent the page's own header is drawn beneath a transparent status bar
     * @param color       the status bar colour when it isn't transparent
     * @param manualTheme the window has the manual (light) theme, BaseThemeManual; false is the
     *                    default dark theme, BaseThemeFollowSystem, which always gets light icons
     */
    public static void setStatusBar(Activity activity, boolean lightMode, boolean transparent, int color, boolean manualTheme) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (transparent) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.setStatusBarColor(color);
        }
        if (lightMode && manualTheme) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}

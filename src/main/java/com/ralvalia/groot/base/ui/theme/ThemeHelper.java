package com.ralvalia.groot.base.ui.theme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Answers which theme is stored (BaseuiSharedPrefs: -1 is the default, dark theme, 1 the light
 * one) and tells the registered observers when it changes.
 */
public class ThemeHelper {

    /**
     * Shared static list; entries stay until unregistered or until a later registration of the
     * same class name replaces them.
     */
    public static final List<AppThemeChangeObserver> observers = new ArrayList<>();

    private static final ThemeHelper INSTANCE = new ThemeHelper();

    public static ThemeHelper getInstance() {
        return INSTANCE;
    }

    public static boolean isDarkTheme() {
        return BaseuiSharedPrefs.getThemeMode() == -1;
    }

    public static boolean isDarkMode() {
        return isDarkTheme();
    }

    public static boolean isDefaultTheme() {
        return isDarkTheme();
    }

    public static boolean isDayTheme() {
        return !isDarkTheme();
    }

    public static boolean isLightMode() {
        return !isDarkTheme();
    }

    public static synchronized void registerObserver(AppThemeChangeObserver observer) {
        Iterator<AppThemeChangeObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            // Each class name keeps at most one observer, the newest (a recreated activity
            // replaces its old instance).
            if (iterator.next().getClass().getSimpleName().equalsIgnoreCase(observer.getClass().getSimpleName())) {
                iterator.remove();
            }
        }
        observers.add(observer);
    }

    public static synchronized void unregister(AppThemeChangeObserver observer) {
        observers.remove(observer);
    }

    /**
     * With true, every registered observer is told that the stored theme changed.
     */
    public static void setThemeChanged(boolean changed) {
        if (changed) {
            notifyObservers();
        }
    }

    /**
     * Re-applies the stored theme. Unless silent, every registered observer is told now;
     * silent leaves it to the screens created from here on.
     */
    public static void refreshTheme(boolean silent) {
        if (!silent) {
            notifyObservers();
        }
    }

    private static void notifyObservers() {
        List<AppThemeChangeObserver> targets;
        synchronized (ThemeHelper.class) {
            // A copy: an observer may register or unregister (recreate) while being told.
            targets = new ArrayList<>(observers);
        }
        for (AppThemeChangeObserver observer : targets) {
            observer.onChangedTheme();
        }
    }
}

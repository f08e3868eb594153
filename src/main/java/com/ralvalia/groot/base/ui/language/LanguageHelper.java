/*
 * Keeps a static, shared list of language-change observers and calls each non-null one in
 * registration order when notifyLanguageChanged runs. Registering replaces any older observers of
 * the same class name.
 */
package com.ralvalia.groot.base.ui.language;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LanguageHelper {

    public static final List<AppLanguageChangeObserver> observers = new ArrayList<>();

    public static void notifyLanguageChanged() {
        for (AppLanguageChangeObserver observer : observers) {
            if (observer != null) {
                observer.onLanguageChanged();
            }
        }
    }

    public static void registerObserver(AppLanguageChangeObserver observer) {
        Iterator<AppLanguageChangeObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            AppLanguageChangeObserver item = iterator.next();
            // Matching is by simple class name, ignoring case, so a new instance of, say,
            // MainActivity replaces the old one and the list holds at most one entry per name; the
            // observer passed in must not be null.
            if (item.getClass().getSimpleName().equalsIgnoreCase(observer.getClass().getSimpleName())) {
                iterator.remove();
            }
        }
        observers.add(observer);
    }
}

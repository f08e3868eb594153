/*
 * Callback contract that LanguageHelper invokes when the app language changes.
 */
package com.ralvalia.groot.base.ui.language;

public interface AppLanguageChangeObserver {

    void onLanguageChanged();

}

/*
 * Content provider that serves no data: queries and inserts return null, and updates and deletes
 * report zero rows. Its only work is initializing CacheManager when the provider is created.
 */
package com.ralvalia.groot.global;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ralvalia.groot.lib.component.cache.CacheManager;
import com.ralvalia.groot.lib.log.Logger;

public class GlobalProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Android creates providers at process start, before Application.onCreate runs, so
     * CacheManager is set up before application code uses it. If there is no context,
     * initialization is skipped.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            Logger.logInfo("groot-provider", "GlobalProvider.onCreate");
            CacheManager.init(context);
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;

    }

}

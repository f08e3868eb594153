/*
 * Stand-in for the app's modified copy of Matisse 0.5.x (not served by Maven Central): opens the
 * picker for a result. Here that is the system's document picker, limited to the creator's media
 * kinds, offering several items when more than one may be picked; the result comes back to the
 * activity's onActivityResult under the request code, for Matisse.obtainResult.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {

    public static void open(SelectionCreator creator, int maxSelectable, int requestCode) {
        open(creator, maxSelectable, false, requestCode);
    }

    public static void open(SelectionCreator creator, int maxSelectable, boolean originalEnable, int requestCode) {
        Activity activity = creator.mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        String[] types = new String[creator.mMimeTypes.size()];
        int i = 0;
        for (MimeType type : creator.mMimeTypes) {
            types[i++] = type.mimeTypeName;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(types.length == 1 ? types[0] : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}

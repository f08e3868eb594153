/*
 * Stand-in for the app's modified copy of Matisse 0.5.x (not served by Maven Central): a picker
 * about to be opened, with the media kinds it offers.
 */
package com.zhihu.matisse;

import java.util.Set;

public final class SelectionCreator {
    final Matisse mMatisse;
    final Set<MimeType> mMimeTypes;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        mMatisse = matisse;
        mMimeTypes = mimeTypes;
    }
}

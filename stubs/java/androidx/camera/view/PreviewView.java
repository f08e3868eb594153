/*
 * Stand-in for CameraX (androidx.camera, not served by any registry here): the view a camera
 * preview is shown in, a plain frame the app's camera page lays its own preview surface into.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

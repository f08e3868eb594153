/*
 * Stand-in for EpMedia (VideoHandle, an ffmpeg wrapper with native code, not served by Maven
 * Central): the outcome of an edit.
 */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}

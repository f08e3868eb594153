/*
 * Stand-in for EpMedia (VideoHandle, not served by Maven Central): runs ffmpeg commands through
 * native code that this build doesn't have, so every command reports onFailure (on a thread of
 * its own, as the real one reports).
 */
package VideoHandle;

public class EpEditor {

    public static void execCmd(String cmd, long duration, OnEditorListener listener) {
        new Thread(listener::onFailure, "EpEditor").start();
    }
}

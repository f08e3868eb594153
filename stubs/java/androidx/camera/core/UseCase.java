/*
 * Stand-in for CameraX (androidx.camera, not served by any registry here): a camera use case, with
 * the type of the callback it reports its events to.
 */
package androidx.camera.core;

public abstract class UseCase {

    public interface EventCallback {
    }
}

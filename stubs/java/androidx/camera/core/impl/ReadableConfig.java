/*
 * Stand-in for CameraX (androidx.camera, not served by any registry here): a configuration that
 * answers an option with its value, or with the given default when it holds none.
 */
package androidx.camera.core.impl;

public interface ReadableConfig {

    <ValueT> ValueT retrieveOption(Config.Option<ValueT> id, ValueT valueIfMissing);
}

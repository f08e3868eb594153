/*
 * Stand-in for CameraX (androidx.camera, not served by any registry here): the configuration part
 * that names a use case's target.
 */
package androidx.camera.core.internal;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

public interface TargetConfig extends ReadableConfig {

    Config.Option<String> OPTION_TARGET_NAME = Config.Option.create("camerax.core.target.name", String.class);
}

package camera.config;

import androidx.camera.core.internal.TargetConfig;

/**
 * Resolves a target's name, falling back to the given default.
 */
public final class TargetConfigAccessor {
    public static String getTargetName(TargetConfig targetConfig, String defaultValue) {
        // retrieveOption returns defaultValue when the target name option is unset.
        return targetConfig.retrieveOption(TargetConfig.OPTION_TARGET_NAME, defaultValue);
    }
}

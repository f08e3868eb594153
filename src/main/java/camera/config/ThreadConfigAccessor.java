package camera.config;

import androidx.camera.core.internal.ThreadConfig;

import java.util.concurrent.Executor;

/**
 * Resolves the background executor, falling back to the given default.
 */
public final class ThreadConfigAccessor {
    public static Executor getExecutor(ThreadConfig threadConfig, Executor defaultValue) {
        // retrieveOption returns defaultValue when no background executor option has been set.
        return threadConfig.retrieveOption(ThreadConfig.OPTION_BACKGROUND_EXECUTOR, defaultValue);
    }
}

package camera.config;

import androidx.camera.core.UseCase;
import androidx.camera.core.internal.UseCaseEventConfig;

/**
 * Resolves the use case event callback, falling back to the given default.
 */
public final class UseCaseEventConfigAccessor {
    public static UseCase.EventCallback getEventCallback(
            UseCaseEventConfig eventConfig,
            UseCase.EventCallback defaultValue) {
        // retrieveOption returns defaultValue, which may itself be null, when no event callback
        // option is set.
        return eventConfig.retrieveOption(UseCaseEventConfig.OPTION_USE_CASE_EVENT_CALLBACK, defaultValue);
    }
}

package groot.module;

import com.ralvalia.groot.global.service.IModuleService;

/**
 * No-op default implementations.
 */
public final class ModuleServiceHelper {
    /**
     * Neither call touches the service, so enabling or initialising has no effect.
     */
    public static void setModuleEnabled(IModuleService service, boolean enabled) {
    }

    public static void initModule(IModuleService service) {
    }
}

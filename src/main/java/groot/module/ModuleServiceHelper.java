package groot.module;

import com.ralvalia.groot.global.service.IModuleService;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.SportService;
import com.ralvalia.groot.global.service.module.UserService;

/**
 * The module services' work on login and on network changes, done through their interfaces: the
 * user module loads the account (push registration and its auth listeners), the sport module
 * uploads the records it kept; the main and device modules are started by their screens.
 */
public final class ModuleServiceHelper {
    /**
     * Runs the module's work while the network is there and the user logged in, so work that
     * waited for the network is done when it returns; losing the network stops nothing.
     */
    public static void setModuleEnabled(IModuleService service, boolean enabled) {
        UserService userService = ModuleManager.getInstance().getUserService();
        if (enabled && userService != null && userService.isLoggedIn()) {
            initModule(service);
        }
    }

    public static void initModule(IModuleService service) {
        switch (service.getType()) {
            case USER:
                ((UserService) service).refreshAccount();
                break;
            case SPORT:
                ((SportService) service).uploadSportData(null);
                break;
            default:
                break;
        }
    }
}

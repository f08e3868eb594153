package com.caltenex.dispatch;

import com.caltenex.bluetooth.GattManager;
import com.caltenex.conn.CallbackRegistry;
import com.caltenex.conn.StateManager;
import com.caltenex.standin.CRPWatch;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: routes the
 * watch's answers to the session attached last. Attaching a session is where the link to the watch
 * opens (the watch answers the GATT connection).
 */
public class ResponseDispatcher {
    private static final ResponseDispatcher INSTANCE = new ResponseDispatcher();
    private StateManager stateManager;

    public static ResponseDispatcher getInstance() {
        return INSTANCE;
    }

    public void setStateManager(StateManager stateManager) {
        this.stateManager = stateManager;
        CRPWatch.get().onLinkOpened(GattManager.getInstance().getGatt(), stateManager.getSession());
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    public CallbackRegistry getCallbackRegistry() {
        return stateManager != null ? stateManager.getSession().getCallbackRegistry() : null;
    }
}

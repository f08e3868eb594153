/*
 * Holds an activation reply: a list of APDU strings, empty by default, and a session id.
 */
package com.ralvalia.groot.device.band.model.entity;

import java.util.ArrayList;
import java.util.List;

public class StartActivateResult {
    //响应
    public List<String> mApduList = new ArrayList<>();
    //session id
    public String mSessionId;
}

/*
 * An Error subclass with a null message, constructible only from this package or from subclasses.
 */
package com.ralvalia.groot.device.manager;

import com.ralvalia.groot.lib.common.error.Error;

public class TransitRetryRechargeOrderRawError extends Error {
    protected TransitRetryRechargeOrderRawError() {
        super((String) null);
    }
}

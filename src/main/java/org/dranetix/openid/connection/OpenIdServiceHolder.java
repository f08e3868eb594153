package org.dranetix.openid.connection;

import org.dranetix.openid.OpenIdService;

/**
 * What an OpenIdServiceConnection fills in: the bound OpenID service (null until connected or
 * after a disconnect) and the lock a caller waits on until the binding completes.
 */
public class OpenIdServiceHolder {
    public final Object lock = new Object();
    public volatile OpenIdService openIdService;
}

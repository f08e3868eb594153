/*
 * Stand-in for the MiPush SDK's logger hook (the SDK is not served): the app hands one in to route
 * the push stand-in's log lines into its own log.
 */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}

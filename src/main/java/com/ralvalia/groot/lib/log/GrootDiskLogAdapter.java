/*
 * Acts as an orhanobut logger adapter that accepts every priority and tag. It hands each message
 * to a format strategy built once, from GrootDiskFormatStrategy's builder, with the given context.
 */
package com.ralvalia.groot.lib.log;

import android.content.Context;

import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.LogAdapter;

public class GrootDiskLogAdapter implements LogAdapter {
    public final FormatStrategy formatStrategy;

    public GrootDiskLogAdapter(Context context) {
        formatStrategy = GrootDiskFormatStrategy.newBuilder().build(context);
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}

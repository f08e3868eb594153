/*
 * Callback for the command sent by BandDeviceServiceImpl$38, and the same as
 * BandDeviceServiceImpl$37$1. It stores the reply bytes in the task's shared wrapper, then wakes
 * one thread waiting on the task's lock.
 */
package com.ralvalia.groot.device.band.service;

import com.google.protobuf.ByteString;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;

public class BandDeviceServiceImpl$38$1 extends AsyncCallback<ByteString, Error> {
    public final BandDeviceServiceImpl$38 task;

    public BandDeviceServiceImpl$38$1(BandDeviceServiceImpl$38 task) {
        this.task = task;
    }

    @Override // com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
    public void onSuccess(ByteString data) {
        // The wrapper is written before notify, so the woken thread sees the result.
        task.wrapper.data = data;
        synchronized (task.lock) {
            task.lock.notify();
        }
    }

    @Override // com.ralvalia.groot.lib.common.asynccallback.AsyncCallback
    public void onFailure(Error error) {
        // The Error is discarded; the waiter only sees data set to null.
        task.wrapper.data = null;
        synchronized (task.lock) {
            task.lock.notify();
        }
    }
}

/*
 * Sends a file to the device as command 116, using the transfer machinery it inherits. sendFile
 * prepares the data and starts sending packets. The inherited transfer code then reports back
 * through the onTrans callbacks. notifyState maps those callbacks to a state code for the
 * listener: 1 for failed, 2 for completed, 3 for canceled and 4 for timeout. One shared instance
 * is used through getInstance.
 */
package com.caltenex.filetrans;

import com.caltenex.ble.conn.listener.CRPFileTransListener;
import com.caltenex.bluetooth.GattManager;
import com.caltenex.transfer.BaseFileTransfer;

import java.io.File;

public class FileTransferSender extends BaseFileTransfer {
    public CRPFileTransListener listener;

    public FileTransferSender() {
    }

    public static FileTransferSender getInstance() {
        return InstanceHolder.getInstance();
    }

    public void setListener(CRPFileTransListener listener) {
        this.listener = listener;
    }

    public void sendFile(File file) {
        // Uses the custom packet size from GattManager when one is set, otherwise 256.
        prepare(file,
                GattManager.getInstance().hasCustomPacketSize() ?
                        GattManager.getInstance().getCustomPacketSize() : 256,
                0);
        if (null != fileData) {
            beginTransfer();
            sendNextPacket();
        } else {
            // If prepare left no file data, failure code 1 is reported with isFinish false, so
            // setTransferring is not called.
            notifyState(1, false);
        }
    }

    public void cancel() {
        // Cancel resets state but does not call the listener.
        setTransferring(false);
        reset();
    }

    /**
     * The listener is told first, the transferring flag is cleared only for finishing states, and
     * reset runs in every case.
     */
    public final void notifyState(int transStateChanged, boolean isFinish) {
        if (null != listener) {
            listener.onTransStateChanged(transStateChanged);
        }

        if (isFinish) {
            setTransferring(false);
        }
        reset();
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    @Override
    public int getCommandId() {
        return 116;
    }

    @Override
    public void onTransCanceled() {
        notifyState(3, false);
    }

    @Override
    public void onTransCompleted() {
        notifyState(2, true);
    }

    @Override
    public void onTransProgress(int progress) {
        if (null != listener) {
            listener.onTransProgressChanged(progress);
        }
    }

    @Override
    public void onTransStarted() {
        if (null != listener) {
            listener.onTransStart();
        }
    }

    @Override
    public void onTransTimeout() {
        notifyState(4, true);
    }

    @Override
    public void onTransFailed() {
        notifyState(1, true);
    }

    public static class InstanceHolder {
        /**
         * Created eagerly when the holder class is loaded.
         */
        public static FileTransferSender instance = new FileTransferSender();

        public static FileTransferSender getInstance() {
            return instance;
        }
    }
}

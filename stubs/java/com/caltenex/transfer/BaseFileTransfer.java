package com.caltenex.transfer;

import com.caltenex.command.PacketFramer;
import com.caltenex.conn.CommandWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: sends a file to
 * the watch under the subclass's command, an empty frame first (the watch starts a new file) and
 * then the data in packets of packetSize bytes, reporting progress in percent after each.
 */
public abstract class BaseFileTransfer {
    protected byte[] fileData;
    protected int packetSize = 256;
    protected int offset;
    private boolean transferring;

    public void prepare(File file, int packetSize, int offset) {
        this.packetSize = packetSize;
        this.offset = offset;
        fileData = null;
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            fileData = data.length > 0 ? data : null;
        } catch (IOException e) {
            fileData = null;
        }
    }

    public void beginTransfer() {
        setTransferring(true);
        onTransStarted();
        CommandWriter.getInstance().write(PacketFramer.frame(getCommandId(), null));
    }

    public void sendNextPacket() {
        while (transferring && fileData != null && offset < fileData.length) {
            int length = Math.min(packetSize, fileData.length - offset);
            byte[] packet = new byte[length];
            System.arraycopy(fileData, offset, packet, 0, length);
            CommandWriter.getInstance().write(PacketFramer.frame(getCommandId(), packet));
            offset += length;
            onTransProgress(offset * 100 / fileData.length);
        }
        if (transferring && fileData != null && offset >= fileData.length) {
            onTransCompleted();
        }
    }

    public void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public boolean isTransferring() {
        return transferring;
    }

    public void reset() {
        fileData = null;
        offset = 0;
    }

    public abstract int getCommandId();

    public abstract void onTransCanceled();

    public abstract void onTransCompleted();

    public abstract void onTransFailed();

    public abstract void onTransProgress(int progress);

    public abstract void onTransStarted();

    public abstract void onTransTimeout();
}

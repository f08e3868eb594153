package com.caltenex.conn;

import com.caltenex.standin.CRPWatch;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: writes framed
 * commands to the watch on the link (here the stand-in watch, CRPWatch). A null command is dropped.
 */
public class CommandWriter {
    private static final CommandWriter INSTANCE = new CommandWriter();

    public static CommandWriter getInstance() {
        return INSTANCE;
    }

    public void write(byte[] command) {
        if (command != null) {
            CRPWatch.get().receive(command);
        }
    }

    public void writeMessage(byte[] command) {
        write(command);
    }
}

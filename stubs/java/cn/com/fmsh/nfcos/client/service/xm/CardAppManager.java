/*
 * Stand-in for the FMSH NFC service's card application interface (an NFC service on the phone, not
 * served); vendored ticket pieces call it when a phone offers the service.
 */
package cn.com.fmsh.nfcos.client.service.xm;

import android.os.RemoteException;

import java.util.List;

public interface CardAppManager {
    void switchMode2OMA(int mode, int cardAppType) throws RemoteException;

    int applyBusiness(String cpNo, byte[] seid, String deviceModel) throws RemoteException;

    int getTicketInfoBySlot(int slot, STTicketInfo info) throws RemoteException;

    int getTicketRecordsBySlot(int slot, List<STTicketRecord> records) throws RemoteException;

    int getMaxSlotNumber() throws RemoteException;

    int queryLastOperate(String deviceModel, byte[] seid, TicketOperateResult result) throws RemoteException;

    int writeTicket(byte[] ticketStub) throws RemoteException;

    int buyTicket(byte[] token, TicketOperateResult result) throws RemoteException, InterruptedException;
}

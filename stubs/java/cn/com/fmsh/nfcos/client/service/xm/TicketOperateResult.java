/*
 * Stand-in for the FMSH NFC service's last ticket operation (not served).
 */
package cn.com.fmsh.nfcos.client.service.xm;

public class TicketOperateResult {
    public int operateResult;
    public byte[] ticketStub;
}

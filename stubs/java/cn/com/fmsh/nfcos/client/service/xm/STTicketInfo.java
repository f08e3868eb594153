/*
 * Stand-in for the FMSH NFC service's day ticket record (not served).
 */
package cn.com.fmsh.nfcos.client.service.xm;

public class STTicketInfo {
    public byte[] appNo;
    public String startUsageTime;
    public String validationDate;
    public int inOutFlag;
    public int ticketType;
}

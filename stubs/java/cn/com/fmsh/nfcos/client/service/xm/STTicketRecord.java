/*
 * Stand-in for the FMSH NFC service's day ticket ride record (not served).
 */
package cn.com.fmsh.nfcos.client.service.xm;

public class STTicketRecord {
    public int inOutFlag;
    public String date;
    public String time;
    public String stationName;
}

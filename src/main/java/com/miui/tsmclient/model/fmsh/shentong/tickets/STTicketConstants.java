package com.miui.tsmclient.model.fmsh.shentong.tickets;

/**
 * Values of TicketOperateResult.operateResult. issueTicket sorts these values into a rewrite group
 * and a buy group.
 */
public class STTicketConstants {

    private STTicketConstants() {}

    /**
     * Passed as the first argument of applyBusiness.
     */
    public static final String SHENTONG_CP_NO = "003";

    // No records
    public static final int TICKET_OPERATE_RESULT_NO_RECORDS = 0;
    // Successful application
    public static final int TICKET_OPERATE_RESULT_APPLY_SUCCESS = 1;
    // Payment is complete
    public static final int TICKET_OPERATE_RESULT_PAY_COMPLETE = 2;
    // Write success
    public static final int TICKET_OPERATE_RESULT_WRITE_SUCCESS = 3;
    // Write failure (need to rewrite)
    public static final int TICKET_OPERATE_RESULT_WRITE_FAILED = 4;
    // Refund completion
    public static final int TICKET_OPERATE_RESULT_REFUND_SUCCESS = 13;
}

/*
 * Stand-in for the FMSH NFC service's card application types (not served).
 */
package cn.com.fmsh.tsm.business.enums;

public enum EnumCardAppType {
    CARD_APP_TYPE_SH_TOUR(1);

    private final int id;

    EnumCardAppType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

/*
 * Plain holder: f(), i(), l(), m() and n() store fields for the getters, and unset fields read
 * null or zero.
 */
package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the layout of the photo watch face.
 */
public class CRPWatchFaceLayoutInfo {
    private int timePosition;
    private int timeTopContent;
    private int timeBottomContent;
    private int textColor;
    private String backgroundPictureMd5;

    public int getTimePosition() {
        return timePosition;
    }

    public int getTimeTopContent() {
        return timeTopContent;
    }

    public int getTimeBottomContent() {
        return timeBottomContent;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getBackgroundPictureMd5() {
        return backgroundPictureMd5;
    }

    public void f(String backgroundPictureMd5) {
        this.backgroundPictureMd5 = backgroundPictureMd5;
    }

    public void i(int textColor) {
        this.textColor = textColor;
    }

    public void l(int timeBottomContent) {
        this.timeBottomContent = timeBottomContent;
    }

    public void m(int timePosition) {
        this.timePosition = timePosition;
    }

    public void n(int timeTopContent) {
        this.timeTopContent = timeTopContent;
    }

    public enum CompressionType {
        LZO
    }
}

/*
 * Maps a notification type code to a fixed notification id and channel id, and keeps the caller's
 * channel name alongside them. The constructor picks the id pair once, and the getters only read
 * it back, turning null strings into empty ones.
 */
package com.ralvalia.groot.global.model.entity;

public class NotificationInfo {
    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_ONGOING = 1;

    public static final int TYPE_SPORT = 2;

    /**
     * These ids and channel ids are the defaults the fields start with, and they are kept unless
     * the constructor's switch replaces them.
     */
    private final int NOTIFICATION_ID_DEFAULT = 1000;

    private final int NOTIFICATION_ID_ONGOING = 1001;

    private final int NOTIFICATION_ID_SPORT = 1002;

    private final String CHANNEL_ID_DEFAULT = "com.ralvalia.groot.default";

    private final String CHANNEL_ID_ONGOING = "com.ralvalia.groot.ongoing";

    private final String CHANNEL_ID_SPORT = "com.ralvalia.groot.sport";

    private int type;
    private String channelName;
    private int notificationId = NOTIFICATION_ID_DEFAULT;
    private String channelId = CHANNEL_ID_DEFAULT;

    public NotificationInfo(int type, String channelName) {
        this.type = type;
        this.channelName = channelName;
        // Any type other than TYPE_ONGOING or TYPE_SPORT keeps id 1000 and the default channel id.
        // That includes TYPE_DEFAULT and an unknown code such as 7.
        switch (type) {
            case TYPE_ONGOING:
                notificationId = NOTIFICATION_ID_ONGOING;
                channelId = CHANNEL_ID_ONGOING;
                break;
            case TYPE_SPORT:
                notificationId = NOTIFICATION_ID_SPORT;
                channelId = CHANNEL_ID_SPORT;
                break;
            default:
                break;
        }
    }

    public String getChannelId() {
        return channelId == null ? "" : channelId;
    }

    public String getChannelName() {
        return channelName == null ? "" : channelName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getType() {
        return type;
    }
}

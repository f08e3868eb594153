/*
 * Lists the commands that Device.sendDeviceMessage hands to every registered command listener,
 * together with an untyped argument and a callback. Blank lines group related constants. No
 * constant carries data of its own; listeners decide what each command means.
 */
package com.ralvalia.groot.global.device;

public enum DeviceCmd {
    CMD_PHONE_GPS_STATUS,
    APP_BIND_ACK_RESULT,
    APP_UNBIND,

    APP_NOTIFICATION_ANSWER_CALL,
    APP_NOTIFICATION_REJECT_CALL,

    APP_SPORT_USE_LOCAL_DATA,
    APP_SPORT_START,
    APP_SPORT_UPDATE,
    APP_SPORT_PAUSE,
    APP_SPORT_RESUME,
    APP_SPORT_STOP,

    APP_GATE_CHECK_RESULT,


    APP_LOG_RAW_ONLINE_DATA,
    APP_LOG_RAW_ONLINE_AUDIO_RAW_DATA,

    APP_AUDIO_ENCODE_DATA_UPLOAD,
    APP_AUDIO_ENCODE_DATA_UPLOAD_FINISHED,
    APP_AUDIO_KWS_RESULT,
    APP_AUDIO_AUDIO_CLOUD_CHECK,


    APP_LOG_DATA,

    CMD_HEARTBEAT_DATA,
    CMD_SYNC_DATA,
    CMD_DEVICE_LOADING_TYPE,
    REFRESH_UI,
    UPLOAD_HEALTH_DATA,
    UPLOAD_SPORT_RECORD,
    FETCH_WEATHER,
    MUSIC_CONTROL,
    REMOTE_CAMERA,


}

/*
 * Notification forwarded from the phone, holding three optional payloads, one for each Type value:
 * telephony, SMS and app message. Type is meant to say which payload to read, but the setters are
 * independent, so nothing keeps type and payload in step. The outer getters return null for unset
 * payloads, while the string getters inside each payload return "" instead of null.
 */
package com.ralvalia.groot.global.device.model;

public class AppNotification {
    /**
     * Selects which of the three payload objects applies.
     */
    public static enum Type {
        TELEPHONY,
        SMS,
        APP_MESSAGE
    }

    /**
     * Call notification payload: caller contact, number and call state.
     */
    public static class Telephony {
        /**
         * Ringing states come in answerable and unanswerable pairs, and two further variants carry
         * the UNREJECTABLE suffix. CONNECTED and DISCONNECTED cover the call after ringing.
         */
        public static enum Status {
            RINGING_ANSWERABLE,
            RINGING_UNANSWERABLE,

            CONNECTED,
            DISCONNECTED,

            RINGING_ANSWERABLE_UNREJECTABLE,
            RINGING_UNANSWERABLE_UNREJECTABLE,
        }

        private String contact;
        private String number;
        private Status status;

        public String getContact() {
            // Null becomes "", so callers can skip null checks on every string here.
            return contact == null ? "" : contact;
        }

        public String getNumber() {
            return number == null ? "" : number;
        }

        public Status getStatus() {
            // Unlike the string getters, this can return null when no status was set.
            return status;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setStatus(Status status) {
            this.status = status;
        }
    }

    /**
     * Text message payload; each getter maps a null field to "".
     */
    public static class Sms {
        private String contact;
        private String content;
        private String sender;

        public String getContact() {
            return contact == null ? "" : contact;
        }

        public String getContent() {
            return content == null ? "" : content;
        }

        public String getSender() {
            return sender == null ? "" : sender;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }
    }

    /**
     * App message payload with id, title, text and subtext; each getter maps null to "".
     */
    public static class AppMessage {
        private String appId;
        private String subText;
        private String text;
        private String title;

        public String getAppId() {
            return appId == null ? "" : appId;
        }

        public String getSubText() {
            return subText == null ? "" : subText;
        }

        public String getText() {
            return text == null ? "" : text;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * These stay null until set, and their getters return them unchanged.
     */
    private AppMessage appMessage;
    private Sms sms;
    private Telephony telephony;
    private Type type;

    public AppMessage getAppMessage() {
        return appMessage;
    }

    public Sms getSms() {
        return sms;
    }

    public Telephony getTelephony() {
        return telephony;
    }

    public Type getType() {
        return type;
    }

    public void setAppMessage(AppMessage appMessage) {
        this.appMessage = appMessage;
    }

    public void setSms(Sms sms) {
        this.sms = sms;
    }

    public void setTelephony(Telephony telephony) {
        this.telephony = telephony;
    }

    public void setType(Type type) {
        this.type = type;
    }
}

/*
 * Carries one phone notification: a type tag plus three optional parts, a phone call, a text
 * message or an app message. Nothing in the class ties type to the part that is set. A reader
 * should check type, then use the matching getter, which can still return null. Every field is
 * plain mutable state with no validation.
 */
package com.ralvalia.ble.common.model.entity;

public class AppNotification {
    /**
     * Null until setType is called, since no default type is assigned.
     */
    private Type type;
    private Telephony telephony;
    private Sms sms;
    private AppMessage appMessage;

    /**
     * Tells a reader which of telephony, sms or appMessage to use.
     */
    public enum Type {
        TELEPHONY,
        SMS,
        APP_MESSAGE
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Telephony getTelephony() {
        return telephony;
    }

    public void setTelephony(Telephony telephony) {
        this.telephony = telephony;
    }

    public Sms getSms() {
        return sms;
    }

    public void setSms(Sms sms) {
        this.sms = sms;
    }

    public AppMessage getAppMessage() {
        return appMessage;
    }

    public void setAppMessage(AppMessage appMessage) {
        this.appMessage = appMessage;
    }

    /**
     * A phone call: the contact name, the number and the call state. All three are null until set.
     */
    public static class Telephony {
        private String contact;
        private String number;
        private Status status;

        /**
         * A call's state. Each change of state arrives as its own notification carrying one of
         * these values.
         */
        public enum Status {
            INCOMING,
            CONNECTED,
            DISCONNECTED,
            MISSED
        }

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }
    }

    /**
     * A text message. Contact, content and sender are separate strings, and nothing here links
     * contact to sender.
     */
    public static class Sms {
        private String contact;
        private String content;
        private String sender;

        public String getContact() {
            return contact;
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSender() {
            return sender;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }
    }

    /**
     * A notification from another app, named by appId and packageName. Title, subText and text are
     * separate strings, and each may be null.
     */
    public static class AppMessage {
        private String appId;
        private String packageName;
        private String title;
        private String subText;
        private String text;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubText() {
            return subText;
        }

        public void setSubText(String subText) {
            this.subText = subText;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}

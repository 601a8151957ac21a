/*
 * Carries one push notification's fields between the push layer and its callers: text, payload,
 * request ID, event kind, source, the raw vendor object, extras and notification ID. Messages come
 * from builder(), whose chained setters collect values and whose build() copies them into a new
 * message, or from a Parcel that carries only title and content. Setters let code fill in or
 * change fields after building.
 */
package im.zego.zpns.entity;

import android.os.Parcel;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsType;

import java.io.Serializable;

/**
 * Serializable, so Java serialization of a message throws NotSerializableException when
 * pushMessage holds an object that does not implement Serializable.
 */
public class ZPNsMessage implements Serializable {
    private String title;
    private String content;
    private String payload;
    private String requestID;
    private ZPNsType pushType;
    private ZPNsConstants.PushSource pushSource;
    private Object pushMessage;
    private String extras;
    /**
     * Stays 0 when the builder never sets it, as for any unset int field.
     */
    private int notifyId;

    /**
     * Reads two strings, title then content, so the parcel must hold them in that order; every
     * other field keeps its default of null or 0.
     */
    protected ZPNsMessage(Parcel parcelIn) {
        this.title = parcelIn.readString();
        this.content = parcelIn.readString();
    }

    /**
     * Copies the nine builder fields once, so later calls on the same Builder do not change this
     * message, though pushMessage is shared by reference.
     */
    private ZPNsMessage(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.pushType = builder.pushType;
        this.pushSource = builder.pushSource;
        this.pushMessage = builder.pushMessage;
        this.extras = builder.extras;
        this.notifyId = builder.notifyId;
        this.requestID = builder.requestID;
        this.payload = builder.payload;
    }

    public String getRequestID() {
        return requestID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ZPNsType getPushType() {
        return pushType;
    }

    public void setPushType(ZPNsType pushType) {
        this.pushType = pushType;
    }

    public ZPNsConstants.PushSource getPushSource() {
        return pushSource;
    }

    public void setPushSource(ZPNsConstants.PushSource pushSource) {
        this.pushSource = pushSource;
    }

    public Object getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(Object pushMessage) {
        this.pushMessage = pushMessage;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Omits requestID, so two messages differing only there print alike.
        return "{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", payload='" + payload + '\'' +
                ", notifyId='" + notifyId + '\'' +
                ", extras='" + extras + '\'' +
                ", pushType='" + pushType + '\'' +
                ", pushSource='" + pushSource + '\'' +
                ", pushMessage='" + pushMessage + '\'' +
                '}';
    }

    /**
     * Every setter returns the same Builder for chaining, and build() can be called again to get a
     * separate message with the current values.
     */
    public static class Builder {
        private String title;
        private String content;
        private String payload;
        private String requestID;
        private ZPNsType pushType;
        private ZPNsConstants.PushSource pushSource;
        private Object pushMessage;
        private String extras;
        private int notifyId;

        public Builder requestID(String requestID) {
            this.requestID = requestID;
            return this;
        }

        public Builder payload(String payload) {
            this.payload = payload;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder pushType(ZPNsType pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder pushSource(ZPNsConstants.PushSource pushSource) {
            this.pushSource = pushSource;
            return this;
        }

        public Builder pushMessage(Object pushMessage) {
            this.pushMessage = pushMessage;
            return this;
        }

        public Builder extras(String extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Any int is kept as given; no range is checked.
         */
        public Builder notifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public ZPNsMessage build() {
            return new ZPNsMessage(this);
        }
    }
}

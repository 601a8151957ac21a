/*
 * Holds the outcome of a push register or unregister command as a value that Builder fills in.
 * Builder's setters collect each field, and build copies them into a new message through the
 * private constructor. Once built, a message has only getters, so its fields stay as the builder
 * had them.
 */
package im.zego.zpns.entity;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;

import java.io.Serializable;

/**
 * The result of a register or unregister command. commandResult holds the vendor token.
 * Serializable, as it travels as an Intent extra.
 */
public class ZPNsRegisterMessage implements Serializable {
    /**
     * Set once from the builder; no setter changes them afterwards, and any field the builder
     * never set stays null.
     */
    private ZPNsErrorCode errorCode;
    private ZPNsConstants.PushSource pushSource;
    private ZPNsConstants.PushCmdType pushCmdType;
    private String commandResult;
    private String msg;
    private Object pushMessage;

    /**
     * Only Builder.build calls this, so every message comes from a builder.
     */
    private ZPNsRegisterMessage(Builder builder) {
        this.errorCode = builder.errorCode;
        this.pushSource = builder.pushSource;
        this.pushCmdType = builder.pushCmdType;
        this.commandResult = builder.commandResult;
        this.msg = builder.msg;
        this.pushMessage = builder.pushMessage;
    }

    public ZPNsErrorCode getErrorCode() {
        return errorCode;
    }

    public ZPNsConstants.PushSource getPushSource() {
        return pushSource;
    }

    public ZPNsConstants.PushCmdType getPushCmdType() {
        return pushCmdType;
    }

    public String getCommandResult() {
        return commandResult;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Starts a fresh builder with every field null.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Quotes each field for log lines, and a null field prints as 'null'; for example, a
        // successful FCM register prints errorCode='SUCCESS', pushSource='FCM',
        // commandResult='<token>', msg='null'.
        return "{" +
                "errorCode='" + errorCode + '\'' +
                ", pushSource='" + pushSource + '\'' +
                ", pushCmdType='" + pushCmdType + '\'' +
                ", commandResult='" + commandResult + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Each setter returns this for chaining, as in ZPNsMessage.Builder.
     */
    public static class Builder {
        private ZPNsErrorCode errorCode;
        private ZPNsConstants.PushSource pushSource;
        private ZPNsConstants.PushCmdType pushCmdType;
        private String commandResult;
        private String msg;
        private Object pushMessage;

        public Builder errorCode(ZPNsErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder pushSource(ZPNsConstants.PushSource pushSource) {
            this.pushSource = pushSource;
            return this;
        }

        public Builder pushCmdType(ZPNsConstants.PushCmdType pushCmdType) {
            this.pushCmdType = pushCmdType;
            return this;
        }

        public Builder commandResult(String commandResult) {
            this.commandResult = commandResult;
            return this;
        }

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public Builder pushMessage(Object pushMessage) {
            this.pushMessage = pushMessage;
            return this;
        }

        /**
         * Each call makes a new message from the builder's current values, so one builder can
         * produce several messages and later setter calls leave messages already built unchanged.
         */
        public ZPNsRegisterMessage build() {
            return new ZPNsRegisterMessage(this);
        }
    }
}

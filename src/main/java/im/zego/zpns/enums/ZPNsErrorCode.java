package im.zego.zpns.enums;

/**
 * The uni-app events carry these as their ordinal, so SUCCESS is 0.
 */
public enum ZPNsErrorCode {
    SUCCESS,
    REGISTER_FAILS,
    OBTAIN_PUSH_ID_FAILS,
    APPID_KEY_ERROR
}

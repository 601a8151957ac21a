package im.zego.zpns.callback;

import im.zego.zpns.enums.ZPNsConstants;
import im.zego.zpns.enums.ZPNsErrorCode;
import im.zego.zpns.internal.ZPNsBridge;

/**
 * Receives the errors of ZPNsManager. Subclasses override onError and call super, which logs it.
 */
public abstract class ZPNsPushEventHandler {

    private static final String TAG = "ZPNsPushEventHandler";

    public void onError(ZPNsConstants.PushSource source, ZPNsErrorCode errorCode) {
        ZPNsBridge.zpnsLogError(TAG, "onError. source: " + source + ", errorCode: " + errorCode);
    }
}

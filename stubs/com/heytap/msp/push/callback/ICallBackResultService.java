// Stand-in for OPPO HeyTap push's result callback.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {

    void onRegister(int code, String regid, String packageName, String miniPackageName);

    void onUnRegister(int code, String packageName, String miniPackageName);

    void onSetPushTime(int code, String result);

    void onError(int errCode, String msg, String packageName, String miniPackageName);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);
}

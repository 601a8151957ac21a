// Stand-in for Huawei HMS push's token service. The token is computed from the app id, the scope
// and the app's package; deleting it makes the next getToken give a new one.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HmsInstanceId {

    private static int deletedTokens = 0;
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("getToken failed: the app id is empty");
        }
        String source = appId + "/" + scope + "/" + context.getPackageName() + "/" + deletedTokens;
        return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        if (TextUtils.isEmpty(appId)) {
            throw new ApiException("deleteToken failed: the app id is empty");
        }
        synchronized (HmsInstanceId.class) {
            deletedTokens++;
        }
    }
}

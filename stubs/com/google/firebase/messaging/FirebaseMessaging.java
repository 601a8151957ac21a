// Stand-in for Firebase Cloud Messaging. getToken gives a token computed from the app's package;
// deleteToken drops it, and the next getToken gives a new one.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {

    private static int deletedTokens = 0;
    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(FirebaseApp.getInstance());
    }

    public Task<String> getToken() {
        String source = app.getApplicationContext().getPackageName() + "/" + deletedTokens;
        return new Task<>(UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString(), null);
    }

    public Task<Void> deleteToken() {
        synchronized (FirebaseMessaging.class) {
            deletedTokens++;
        }
        return new Task<>(null, null);
    }
}

// Stand-in for Firebase's FirebaseInstanceId: one device token, made on first use and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance = null;

    private final String mToken = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    /**
     * Never null here, unlike Firebase, whose token is null until one has been generated.
     */
    public String getToken() {
        return mToken;
    }
}

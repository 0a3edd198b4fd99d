/*
 * Stands in for Firebase Instance ID (com.google.firebase:firebase-iid), whose client needs
 * Google's servers and Play services. It gives out a token for this install, made once from a
 * random UUID and kept in the app's SharedPreferences, as an already completed Task of the real
 * play-services-tasks.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import jp.evrabex.cardgame.core.adr.common.CommonConfig;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    /**
     * A completed task with this install's token; a failed one while the app has no context yet.
     */
    public Task<InstanceIdResult> getInstanceId() {
        Context context = CommonConfig.getApplicationContext();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("No application context"));
        }
        final String token = getToken(context);
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}

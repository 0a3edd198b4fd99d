/*
 * Stands in for Firebase Instance ID (com.google.firebase:firebase-iid), whose client needs
 * Google's servers and Play services: the result of FirebaseInstanceId.getInstanceId(), as in the
 * real API, only what the app reads.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    /**
     * The push token of this install.
     */
    String getToken();
}

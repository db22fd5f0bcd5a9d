/*
 * Stand-in for Firebase's app object (com.google.firebase.FirebaseApp): initializeApp creates the
 * default app once (later calls return it); getApps lists the apps created. No Google
 * configuration is read and nothing goes to the network.
 */
package com.google.firebase;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseApp {
    private static final List<FirebaseApp> APPS = new CopyOnWriteArrayList<>();

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (APPS.isEmpty()) APPS.add(new FirebaseApp());
        return APPS.get(0);
    }

    public static List<FirebaseApp> getApps(Context context) {
        return new java.util.ArrayList<>(APPS);
    }
}

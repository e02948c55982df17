package com.dalretor.browser.message;

import android.content.Context;

/**
 * Usage events for the app server's events path. The call only queues the event; it is sent on a
 * worker thread and the caller never hears back.
 */
public class RequestEvent {

    public static void event(Context context, String category, String action, String label) {
        Context app = context.getApplicationContext();
        PackageHandler.getInstance(app).addPackage(new PackageBuilder(app).buildEventPackage(category, action, label));
    }
}

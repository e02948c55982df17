/*
 * Lets the Google Analytics campaign receiver handle the install referrer broadcast first. It then
 * splits the referrer extra on "=" and logs the first two parts as tag and campaign.
 */
package com.dalretor.browser.homepage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class MyReceiver extends CampaignTrackingReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        String referringString = intent.getStringExtra("referrer");
        if (referringString == null) {
            return;
        }
        String[] referringParts = referringString.split("=");
        // A referrer without "=" yields one part, so nothing is logged.
        if (referringParts.length < 2) {
            return;
        }
        String referringTag = referringParts[0];
        String referringCampaign = referringParts[1];

        Log.d("******Broadcast******: "+referringTag, referringCampaign);
    }
}

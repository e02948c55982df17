/*
 * Checks two stored or received values: a home grid page written and read back through Configure,
 * and an install-referrer broadcast reaching the app's receiver.
 */
package com.dalretor.browser.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.dalretor.browser.manager.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigureAndReferrerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeGridSurvivesAStoreAndLoad() {
        // A fresh store yields an empty page, not null, so getItemCount can be called at once.
        assertEquals(0, Configure.getHomeGridPage(context).getItemCount());
        HomeGridPage page = new HomeGridPage();
        HomeGridItem item = new HomeGridItem();
        item.setType(HomeGridItem.T_APP_USR);
        item.setLabel("Example");
        item.setClick("http://example.com/");
        item.setImage(HomeGridItem.IMAGE_DEF);
        page.addItem(item);
        // The item's type, label and click must all come back through the store for the read below
        // to match.
        Configure.setHomeGridPage(context, page);

        HomeGridPage loaded = Configure.getHomeGridPage(context);
        assertEquals(1, loaded.getItemCount());
        assertEquals("Example", loaded.getItem(0).getLabel());
        assertEquals("http://example.com/", loaded.getItem(0).getClick());
        assertEquals(HomeGridItem.T_APP_USR, loaded.getItem(0).getType());
    }

    @Test
    public void installReferrerBroadcastReachesMyReceiver() {
        ShadowLog.clear();
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=store"));
        // The receiver runs on the main looper, so idling it comes before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The value of utm_source is logged under a tag that ends with the key, so
        // utm_source=store logs store.
        assertEquals("store", ShadowLog.getLogsForTag("******Broadcast******: utm_source").get(0).msg);
    }
}

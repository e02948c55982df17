package com.dalretor.browser.message;

import android.content.Context;

import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.utilitys.DeviceInfo;

import java.net.URLEncoder;

/**
 * Builds the packages for the app server. GET parameters go in as they are, since the sender
 * URL-encodes the whole string; the event is a POST form body, so its values are encoded here.
 */
public class PackageBuilder {
    private static final int TYPE_GET = 1;
    private static final int TYPE_POST = 2;

    private Context mContext;

    public PackageBuilder(Context ctx) {
        mContext = ctx;
    }

    public Package buildHomePackage() {
        return new Package(TYPE_GET, Constants.INF_HOME, clientParameters());
    }

    public Package buildSearchPackage(String key) {
        return new Package(TYPE_GET, Constants.INF_SEARCH, "key=" + key + "&" + clientParameters());
    }

    public Package buildEventPackage(String category, String action, String label) {
        return new Package(TYPE_POST, Constants.INF_EVENT, "category=" + URLEncoder.encode("" + category)
                + "&action=" + URLEncoder.encode("" + action) + "&label=" + URLEncoder.encode("" + label)
                + "&" + clientParameters());
    }

    private String clientParameters() {
        return "lang=" + DeviceInfo.getLanguageStr(mContext) + "&version=" + DeviceInfo.getAppVer(mContext) + "&";
    }
}

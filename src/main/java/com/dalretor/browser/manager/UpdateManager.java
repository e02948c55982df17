package com.dalretor.browser.manager;

import android.content.Context;

import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.DeviceInfo;
import com.dalretor.browser.utilitys.FileUtil;

/**
 * The app's own update: where to ask for it, and whether it has been downloaded already.
 */
public class UpdateManager {
    private static UpdateManager mInstance;

    private Context mContext;

    private UpdateManager(Context ctx) {
        mContext = ctx.getApplicationContext();
    }

    public static UpdateManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new UpdateManager(ctx);
        }
        return mInstance;
    }

    /** True when the APK saved by the last update download (Configure.getUpdateNewVersion) exists. */
    public boolean checkFileExist() {
        String path = Configure.getUpdateNewVersion(mContext);
        return path != null && FileUtil.checkFileExist(path);
    }

    /** The update query with the installed version; the server answers {"flag":…,"url":…}. */
    public String getEventualUpdateUrl() {
        return Constants.getBaseUrl(1) + Constants.INF_UPDATE + "?version_code=" + AppUtility.getAppVersionCode(mContext)
                + "&version_name=" + DeviceInfo.getAppVer(mContext);
    }
}

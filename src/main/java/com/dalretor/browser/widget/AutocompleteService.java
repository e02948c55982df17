package com.dalretor.browser.widget;

import android.content.Context;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.LogUtil;
import com.qk.search.browser.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Completes a typed prefix to a common site address from res/raw/default_completion (one address
 * a line), read once through the settings store's Context.
 */
public class AutocompleteService {

    private static AutocompleteService mInstance;

    private final List<String> mAddresses = new ArrayList<>();

    private AutocompleteService(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.default_completion), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    mAddresses.add(line.trim());
                }
            }
        } catch (IOException e) {
            LogUtil.e("AutocompleteService " + e);
        }
    }

    public static synchronized AutocompleteService getInstance() {
        if (mInstance == null) {
            mInstance = new AutocompleteService(BrowserSettings.getInstance().getContext());
        }
        return mInstance;
    }

    /**
     * The first listed address that starts with the prefix, case ignored ("goo" gives
     * "google.com"); null for an empty prefix or when none does.
     */
    public String prefixGet(String prefix) {
        if (prefix == null || prefix.isEmpty()) {
            return null;
        }
        String lower = prefix.toLowerCase();
        for (String address : mAddresses) {
            if (address.startsWith(lower)) {
                return address;
            }
        }
        return null;
    }
}

/*
 * Holds per-store lookup tables: AdMob ad unit ids, and URI prefixes that turn an app id into a
 * store link.
 */
package com.beltarex.gsmfieldtestlib.util;

import java.util.HashMap;

public class AdUnits {
    /**
     * AdMob ad unit IDs per store.
     */
    private static final HashMap<AppStore, String> adUnitIds = new HashMap<AppStore, String>();
    static {
        adUnitIds.put(AppStore.EGooglePlay, "YOUR_AD_UNIT_ID");
        adUnitIds.put(AppStore.ESlideMe, "YOUR_AD_UNIT_ID");
        adUnitIds.put(AppStore.ESamsungApps, "YOUR_SAMSUNG_APPS_AD_UNIT_ID");
    }

    /**
     * Only Google Play and Samsung Apps have a prefix; ESlideMe has none, so buildStoreUrl returns
     * null for it.
     */
    private static final HashMap<AppStore, String> storeUrlPrefixes = new HashMap<AppStore, String>();
    static {
        storeUrlPrefixes.put(AppStore.EGooglePlay, "market://details?id=");
        storeUrlPrefixes.put(AppStore.ESamsungApps, "samsungapps://ProductDetail/");
    }

    public enum AppStore {
        EGooglePlay,
        ESamsungApps,

        ESlideMe
    }

    public static String buildStoreUrl(AppStore appStore, String appId) {
        String prefix = storeUrlPrefixes.get(appStore);
        if (prefix == null) return null;
        return prefix + appId;
    }
}

package com.beltarex.gsmfieldtestlib;

import com.beltarex.gsmfieldtestlib.util.AdUnits.AppStore;

/**
 * Контейнер с константами для конфигурации приложения, завязанной на магазин.
 */
public final class StoreConfig {

    /**
     * Магазин приложения.
     */
    public static final AppStore store = AppStore.EGooglePlay;
}

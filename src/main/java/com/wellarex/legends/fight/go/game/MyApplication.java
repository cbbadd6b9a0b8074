/*
 * Application entry that passes AppServices an assets JSON file name before the base onCreate
 * runs, then calls AppInitializer.init once the base setup has finished.
 */
package com.wellarex.legends.fight.go.game;

import com.qualavik.base.SKMApplicationBase;
import bootstrap.AppInitializer;
import services.AppServices;

public class MyApplication extends SKMApplicationBase {

    @Override
    public void onCreate() {
        AppServices.getInstance().onCreate(this, "stickman2026_gp_assets.json");
        super.onCreate();
        AppInitializer.init(this);
    }

}

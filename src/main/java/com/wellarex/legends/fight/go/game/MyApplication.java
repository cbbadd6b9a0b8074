package com.wellarex.legends.fight.go.game;

import app.BaseApplication;
import bootstrap.AppInitializer;
import core.AppServices;

public class MyApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // AppServices gets its asset config before the base application onCreate runs.
        AppServices.getInstance().onCreate(this, "stickman2026_gp_assets.json");
        super.onCreate();
        AppInitializer.init(this);
    }

}

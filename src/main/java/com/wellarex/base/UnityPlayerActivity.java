/*
 * renderView builds the game's player view, makes it the whole content and gives it focus, then
 * has the core lay the splash image over it, so the splash ends up above the player.
 */
package com.wellarex.base;

import com.qualavik.base.SKMAppCompatActivityBase;
import com.unity3d.player.UnityPlayer;

import services.AppServices;

/**
 * Holds the game's view; renderView makes it the content and lays the splash overlay over it.
 */
public class UnityPlayerActivity extends SKMAppCompatActivityBase {
    protected UnityPlayer mUnityPlayer;

    public void renderView() {
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        AppServices.getCore().initSplashImage();
    }
}

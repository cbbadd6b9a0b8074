/*
 * Android activity base that hands each lifecycle callback, new intent and activity result on to
 * the core service from AppServices. onCreate initializes AppServices and then starts the core's
 * launch with two callbacks. Messages go to handleMessage and launch completion goes to
 * onUnityReady, and subclasses override both. Every forward except onDestroy runs after the super
 * call.
 */
package com.qualavik.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qualavik.util.debug.SKMDebug;

import java.lang.reflect.Method;

import callback.MessageHandler;
import callback.PageCallback;

import services.AppServices;

public class SKMAppCompatActivityBase extends AppCompatActivity{
    Method unityPushMethod = null;
    String unityPushClassName = "com.qualavik.service.SKMPushMessageToUnity";
    String enterForegroundEvent = "EnterForeground";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppServices.getCore().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppServices.initialize();
        // The anonymous handlers route core callbacks to this activity's overridable methods; the
        // completion data is dropped when onUnityReady is called.
        AppServices.getCore().initLaunch(this, new MessageHandler(){
            @Override
            public void handleMessage(Message msg){
                SKMAppCompatActivityBase.this.handleMessage(msg);
            }
        }, new PageCallback(){
            @Override
            public void onComplete(Object data){
                onUnityReady();
            }
        });
    }

    @Override
    protected void onDestroy() {
        SKMDebug.LogD("app onDestroy");
        // The core is torn down before super.onDestroy, so it still sees an activity that is not
        // yet destroyed.
        AppServices.getCore().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppServices.getCore().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppServices.getCore().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppServices.getCore().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppServices.getCore().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppServices.getCore().onStop();
    }
    /**
     * Empty hook that runs once the core reports launch completion; subclasses override it to
     * react.
     */
    protected void onUnityReady() {}

    public void showAdInspector(View view) {
    }

    public void handleMessage(Message msg){
        SKMDebug.LogD("myHandleMessage");

    }
}

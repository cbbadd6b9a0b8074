/*
 * Base Unity activity that, on creation, hides the title bar, saves the application context in a
 * static field, registers itself with JniService and calls renderView. It also copies text to the
 * clipboard and offers empty initSdk and hideLogo hooks for subclasses.
 */
package com.wellarex.base;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;

import com.qualavik.util.debug.SKMDebug;
import com.wellarex.service.JniService;

public class BaseAppActivity extends UnityPlayerActivity {
	/**
	 * Set only in onCreate, so copyToClipboard called before that would dereference null here.
	 */
	public static Context applicationContext;

	private ClipboardManager clipboardManager;

	public void copyToClipboard(String text)
	{
		// A calling thread without a Looper gets one prepared before the clipboard service is
		// fetched.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		clipboardManager = (ClipboardManager) applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("data", text);
		clipboardManager.setPrimaryClip(clip);
	}

    public void initSdk(){};
    public void hideLogo() {
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate, since Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		applicationContext = getApplicationContext();
		JniService.init(this);
		renderView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		SKMDebug.LogI(">>>>>>>>>>>>>>>>>>>>>>>>>>onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		SKMDebug.LogI(">>>>>>>>>>>>>>>>>>>>>>>>>>onResume");
	}

	@Override
	public void onStop() {
		SKMDebug.LogI(">>>>>>>>>>>>>>>>>>>>>>>>>>onStop");
		super.onStop();
	}

}

package com.bratalix.englishbook;

import android.app.Application;

/**
 * The app's Application; getInstance() gives the running instance to code that has no Context.
 */
public class MyApplication extends Application {
	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

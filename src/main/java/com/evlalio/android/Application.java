package com.evlalio.android;

public class Application extends android.app.Application {
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		// Statics are set before super.onCreate(), so they exist before anything else runs.
		Aniqroid.create(getApplicationContext());
		super.onCreate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onLowMemory()
	 */
	@Override
	public void onLowMemory() {
		// Drops the cached drawables in AppResources.
		AppResources.clearDrawableCache();
		super.onLowMemory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Application#onTerminate()
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Releases the stored context after the framework call.
		Aniqroid.destroy();

	}

}

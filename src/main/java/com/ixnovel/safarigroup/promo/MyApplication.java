/*
 * Application subclass whose onCreate fills the shared DataManager with the device ID, screen
 * size, density and files directory. It then sets up the navigation singleton, the database helper
 * and shared preferences, so these exist before later callers use them. One analytics Tracker is
 * built lazily on first request and reused by sendEvent. Accessors expose the data manager and
 * image loader.
 */
package com.ixnovel.safarigroup.promo;

import android.app.Application;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.appcore.util.ui.UIUtilities;
import com.ixnovel.safarigroup.promo.data.DBManager;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;
import com.ixnovel.safarigroup.promo.ui.fragments.FragmentController;

public class MyApplication extends Application {
	private ImageLoader imageLoader;
	private Tracker mTracker;
	private DataManager dataManager;

	@Override
	public void onCreate() {
		super.onCreate();
		dataManager = DataManager.getDataManager();
		imageLoader = new ImageLoader(this);

		Display d = UIUtilities.getDisplay(this);
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		dataManager.deviceID = Settings.Secure
				.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	
		dataManager.displayWidth = dm.widthPixels;
		dataManager.displayHeight = dm.heightPixels;
		// Shorter side regardless of orientation; 1080 by 1920 and 1920 by 1080 both give 1080.
		dataManager.minDisplaySize = dm.widthPixels < dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		dataManager.logicalDensity = dm.density;
		dataManager.defaultImageDir = getFilesDir();

		// Must run here so UIUtilities.getInstance is non-null for later navigation.
		UIUtilities.newInstance(new FragmentController());
		DBHelper.createInstance(this, new DBManager());
		SharedPreferencemanager.createSharedPreference(this);
		
	}

	/**
	 * Synchronized so concurrent first calls create only one tracker.
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			// To enable debug logging use: adb shell setprop
			// log.tag.GAv4 DEBUG
			analytics.setLocalDispatchPeriod(60);
			mTracker = analytics.newTracker("UA-00000000-0");
			mTracker.enableExceptionReporting(true);
			mTracker.enableAutoActivityTracking(true);
			mTracker.setAppId("com.ixnovel.safarigroup.promo");
			mTracker.setAppName("Safari Promo");

		}
		return mTracker;
	}

	public void sendEvent(String Category, String Action, String Label,
			long value) {
		// Creates the tracker on first use.
		getDefaultTracker()
				.send(new HitBuilders.EventBuilder().setCategory(Category)
						.setAction(Action).setLabel(Label).setValue(value)
						.build());
	}

	public DataManager getDataManager() {
		return dataManager;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

}

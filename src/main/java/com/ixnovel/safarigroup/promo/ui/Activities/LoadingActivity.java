/*
 * Runs the start-up steps in onCreate and then waits for a LOADING_COMPLETED event, which it
 * receives itself. An unregistered device first waits for the REGISTER_REQUEST event. On success
 * that event saves the registered flag, and in either case it sends LOADING_COMPLETED. A
 * registered device sends LOADING_COMPLETED at once. On LOADING_COMPLETED the activity leaves the
 * event bus, opens MainActivity and finishes.
 */
package com.ixnovel.safarigroup.promo.ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.Utilities;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.TimerManger;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;

import java.util.List;

/**
 * The launcher: shows the loading screen while it schedules the daily alarms, creates the
 * home-screen shortcut once and registers the device, then opens MainActivity.
 */
public class LoadingActivity extends FragmentActivity implements EventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_page_layout);
        // Registered before anything can send an event, because the registered path sends
        // LOADING_COMPLETED synchronously further down in onCreate.
        EventManager.getInstance().registerListener(this);

        TimerManger.getInstance(getApplicationContext()).setTimer();
        // Flags are kept as the strings TRUE and FALSE; saving TRUE right after the broadcast
        // makes later starts skip the shortcut.
        if (SharedPreferencemanager.isShortcutCreated("FALSE").equals("FALSE")) {
            createShortcut();
            SharedPreferencemanager.saveShortcutCreated("TRUE");
        }

        // Opening the database creates the tables on a new install, which clears the registered
        // flag, so it runs before the flag is read.
        DBHelper.getInstance().getWritableDatabase();
        if (SharedPreferencemanager.isRegistered("FALSE").equals("FALSE")) {
            List<String> accounts = Utilities.getAccounts(this);
            // With no accounts on the device an empty address is sent, and the same address fills
            // both email arguments.
            String email = accounts.isEmpty() ? "" : accounts.get(0);
            WebServiceManager.getInstance().registerDevice("", DataManager.getDataManager().deviceID,
                    email, email, Utilities.getDeviceName());
        } else {
            // Delivered on this thread to this activity, so MainActivity opens and this activity
            // finishes from within onCreate.
            EventManager.getInstance().sendEvent(new Event(Constants.Events.LOADING_COMPLETED, 1));
        }
    }

    private void createShortcut() {
        // The shortcut reopens this activity with ACTION_MAIN, so the start-up steps run again
        // from it.
        Intent shortcutIntent = new Intent(getApplicationContext(), LoadingActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
        sendBroadcast(addIntent);
    }

    @Override
    protected void onDestroy() {
        // Covers an activity destroyed before LOADING_COMPLETED arrives; removing a listener that
        // is already gone does nothing.
        EventManager.getInstance().unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(Event event) {
        switch (event.getEventName()) {
            case Constants.Events.REGISTER_REQUEST:
                // A failed registration is tried again at the next start.
                if (event.getEventType() == 1) {
                    SharedPreferencemanager.saveRegistered("TRUE");
                }
                EventManager.getInstance().sendEvent(new Event(Constants.Events.LOADING_COMPLETED, 1));
                break;
            case Constants.Events.LOADING_COMPLETED:
                // Posted to the UI thread because EventManager delivers on the sender's thread,
                // which may be a background one. Unregistering first keeps a later
                // LOADING_COMPLETED from starting MainActivity again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventManager.getInstance().unregisterListener(LoadingActivity.this);
                        startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                        finish();
                    }
                });
                break;
        }
    }
}

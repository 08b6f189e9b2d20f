/*
 * Shows the first page and asks the service for the latest version on a fresh start. It then
 * switches pages in R.id.main_container through UIUtilities in response to menu choices,
 * PROMO_CLICKED events and Back. It listens to the event bus only while resumed, so events sent
 * while it is paused or stopped are not seen. Work for PROMO_CLICKED and CONNECTION_LOST is posted
 * to the UI thread, since events arrive on the sender's thread.
 */
package com.ixnovel.safarigroup.promo.ui.Activities;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.util.ui.Toaster;
import com.ixnovel.appcore.util.ui.UIUtilities;
import com.ixnovel.safarigroup.promo.R;
import com.ixnovel.safarigroup.promo.WebServiceManager;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;

/**
 * Holds the pages in R.id.main_container and moves between them: the options menu, a click on a
 * promotion, and Back.
 */
public class MainActivity extends FragmentActivity implements EventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A restored activity gets its pages back from the fragment manager, so neither the first
        // page nor the version query repeats after, for example, a rotation.
        if (savedInstanceState == null) {
            UIUtilities.getInstance().showDefaultPage(getSupportFragmentManager());
            WebServiceManager.getInstance().getLatestVersion(DataManager.getDataManager().deviceID);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause: a LATEST_VERSION_RECEIVED reply that arrives while the activity is
        // paused is dropped, and no dialog shows.
        EventManager.getInstance().registerListener(this);
    }

    @Override
    protected void onPause() {
        EventManager.getInstance().unregisterListener(this);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String page;
        switch (item.getItemId()) {
            case R.id.menu_home:
                page = Constants.Fragments.HOME_SCREEN;
                break;
            case R.id.menu_find:
                page = Constants.Fragments.FIND_SCREEN;
                break;
            case R.id.menu_locate_us:
                page = Constants.Fragments.LOCATE_US_SCREEN;
                break;
            case R.id.menu_contact_us:
                page = Constants.Fragments.CONTACT_US_SCREEN;
                break;
            case R.id.menu_feedback:
                page = Constants.Fragments.FEEDBACK_SCREEN;
                break;
            default:
                // Items without a page go to the superclass; the listed ones open their page and
                // report the item as handled.
                return super.onOptionsItemSelected(item);
        }
        UIUtilities.getInstance().showNewPage(getSupportFragmentManager(), page);
        return true;
    }

    /**
     * Back shows the page before and leaves from the first one; the page that shows becomes
     * UIUtilities' current page.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            // popBackStackImmediate runs the pop at once, so the count and top entry read next
            // already reflect it. Example: with [home, find] on the stack, Back pops find and home
            // becomes the current page; with one entry left, Back finishes the activity.
            fm.popBackStackImmediate();
            UIUtilities.getInstance().setDefaultPage(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
        } else {
            finish();
        }
    }

    @Override
    public void onEvent(final Event event) {
        switch (event.getEventName()) {
            case Constants.Events.PROMO_CLICKED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Items open their item page; every other promotion opens its pager.
                        String id = (String) event.getData();
                        // The promotion is loaded from the database here, on the UI thread. An id
                        // with no stored row leaves promoType null, which also opens
                        // PROMO_DETAIL_SCREEN.
                        String page = "S".equals(new PromotionModel(id).getPromoType())
                                ? Constants.Fragments.ITEM_DETAIL_SCREEN : Constants.Fragments.PROMO_DETAIL_SCREEN;
                        Bundle bundle = new Bundle();
                        // The id travels to the page under the key "ID".
                        bundle.putString("ID", id);
                        UIUtilities.getInstance().reloadFragment(getSupportFragmentManager(), page, bundle, true);
                    }
                });
                break;
            case Constants.Events.CONNECTION_LOST:
                // Sent from the failing call's background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toaster.makeShortToast(MainActivity.this, getString(R.string.connection_lost));
                    }
                });
                break;
            case Constants.Events.LATEST_VERSION_RECEIVED:
                final String latest = (String) event.getData();
                // Versions compare as plain strings, so "1.2" and "1.2.0" count as different.
                // Installed "1.0" with reply "1.1" shows the dialog, while a null or empty reply
                // shows nothing. The OK button has no listener and only closes the dialog.
                if (latest != null && !latest.isEmpty() && !latest.equals(installedVersion())) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.new_version_title)
                            .setMessage(getString(R.string.new_version_message, latest))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
                break;
        }
    }

    private String installedVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives "", so any non-empty reply then differs from it and shows
            // the dialog.
            return "";
        }
    }
}

/*
 * Robolectric tests of the work done with the promotions service: registration at launch, the
 * promotions sync and how it merges into the database, image downloads for list rows, relation
 * writes, the version check, the alarm-driven fetch with its notification, and the app's behaviour
 * when the service is down. Most tests call the app's own classes directly, edit the service's
 * data files between calls, and read results back from the database, the event stream or
 * Robolectric shadows. Event types are compared with 1 after a reply and with 2 when the service
 * has been stopped.
 */
package com.ixnovel.safarigroup.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnovel.appcore.util.ui.UIUtilities;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.data.models.RelationModel;
import com.ixnovel.safarigroup.promo.ui.Activities.LoadingActivity;
import com.ixnovel.safarigroup.promo.ui.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * The jobs that talk to the promotions service, each from the app's own classes.
 */
public class ServiceJobsTest extends AppTestBase {

    @Test
    public void startRegistersTheDeviceAndOpensHome() {
        MainActivity main = StartApp.launch().get();
        // Launching alone is enough to set both flags to TRUE.
        assertEquals("TRUE", SharedPreferencemanager.isRegistered("FALSE"));
        assertEquals("TRUE", SharedPreferencemanager.isShortcutCreated("FALSE"));
        assertTrue(UIUtilities.getInstance().isVisible(main.getSupportFragmentManager(), "HOME_SCREEN"));
        waitFor(() -> rowOf(main, "Winter Festival") != null);
    }

    @Test
    public void syncInsertsUpdatesKeepingViewedDeletesInactiveAndConfirms() throws Exception {
        // No activity runs in this test, so the device ID is set directly and passed to the sync.
        DataManager.getDataManager().deviceID = "device-1";
        WebServiceManager.getInstance().getAllPromotions("device-1");
        assertEquals(1, awaitEvent("NEW_PROMOS_RECEIVED").getEventType());
        assertEquals("Winter Festival", new PromotionModel("PR1001").getTitle());
        // After the first sync, all 10 service promotions are stored as not viewed.
        assertEquals(10, PromotionModel.countOfNotViewed());
        // The first sync's background work finishes before the local changes below are made.
        awaitBackgroundWork();

        PromotionModel viewed = new PromotionModel("PR1001");
        viewed.setViewed(true);
        viewed.update();
        // PR1002 is removed only from the local database, and the service file still lists it.
        new PromotionModel("PR1002").delete();
        edit("promotions.tsv", "Winter Festival\t", "Winter Festival 2\t");
        // The row whose text ends 'on offer.' has its last field switched from true to false,
        // which makes that promotion inactive.
        edit("promotions.tsv", "on offer.\t\t\t\t01-01-2026\t31-12-2099\t28-12-2025\t0\t0\t\t\ttrue",
                "on offer.\t\t\t\t01-01-2026\t31-12-2099\t28-12-2025\t0\t0\t\t\tfalse");
        events.clear();
        WebServiceManager.getInstance().getAllPromotions("device-1");
        assertEquals(1, awaitEvent("NEW_PROMOS_RECEIVED").getEventType());

        PromotionModel changed = new PromotionModel("PR1001");
        assertEquals("Winter Festival 2", changed.getTitle());
        // The resync replaces the changed title but keeps the local viewed flag.
        assertTrue(changed.isViewed());
        // The promotion made inactive, PR1004, is deleted by the sync.
        assertFalse(new PromotionModel("PR1004").isExists());
        // confirmed and unchanged, so not sent again
        assertFalse(new PromotionModel("PR1002").isExists());
    }

    @Test
    public void rowComingIntoViewKeepsWhatASyncStoredSinceTheListWasLoaded() throws Exception {
        MainActivity main = StartApp.launch().get();
        waitFor(() -> rowOf(main, "Winter Festival") != null);
        awaitBackgroundWork();
        // The service price for one row drops from 9.50 to 8.00 after the home list has already
        // loaded it.
        edit("promotions.tsv", "12.00\t9.50", "12.00\t8.00");
        events.clear();
        WebServiceManager.getInstance().getAllPromotions(DataManager.getDataManager().deviceID);
        awaitEvent("NEW_PROMOS_RECEIVED");
        assertEquals(8.0f, new PromotionModel("PR1006").getNewPrice(), 0);

        // Scrolling this row into view marks it viewed, and the saved row must then keep 8.0
        // rather than the 9.5 the list read earlier.
        View row = rowOf(main, "Olive Oil 1L");
        ((RecyclerView) main.findViewById(R.id.my_recycler_view)).scrollToPosition(((ViewGroup) row.getParent()).indexOfChild(row));
        StartApp.idle(300);
        assertTrue(new PromotionModel("PR1006").isViewed());
        assertEquals(8.0f, new PromotionModel("PR1006").getNewPrice(), 0);
    }

    @Test
    public void rowWithoutCachedImageDownloadsItAndShowsIt() {
        MainActivity main = StartApp.launch().get();
        // A row with no cached image downloads it into defaultImageDir under the promotion id.
        File image = new File(DataManager.getDataManager().defaultImageDir, "PR1001");
        waitFor(() -> image.length() > 50);
        // The image event has type 1, and the row then gets a drawable.
        assertEquals(1, awaitEvent("NEW_IMAGE_RECEIVED").getEventType());
        ImageView row = (ImageView) rowOf(main, "Winter Festival").findViewById(R.id.imageView1);
        waitFor(() -> row.getDrawable() != null);
    }

    @Test
    public void rowComingBackIntoViewWhileItsImageDownloadsStartsNoSecondDownload() throws Exception {
        MainActivity main = StartApp.launch().get();
        waitFor(() -> rowOf(main, "Winter Festival") != null);
        awaitBackgroundWork();
        View row = rowOf(main, "Winter Festival");
        int position = ((ViewGroup) row.getParent()).indexOfChild(row);
        // Deleting the cached file forces a download, and holding the calls keeps that download
        // pending while the row leaves and re-enters view twice.
        new File(DataManager.getDataManager().defaultImageDir, "PR1001").delete();
        CountDownLatch downloads = holdSerialCalls();
        StartApp.idle(300);
        events.clear();
        RecyclerView list = main.findViewById(R.id.my_recycler_view);
        try {
            for (int i = 0; i < 2; i++) {
                list.scrollToPosition(20);
                StartApp.idle(300);
                list.scrollToPosition(0);
                StartApp.idle(300);
            }
        } finally {
            downloads.countDown();
        }
        awaitBackgroundWork();
        StartApp.idle(300);
        // Exactly one image event carries the row's position as its data, so re-entering view
        // started no second download.
        assertEquals(1, events.stream().filter(e -> e.getEventName().equals("NEW_IMAGE_RECEIVED")
                && Integer.valueOf(position).equals(e.getData())).count());
    }

    @Test
    public void relationThatIsNotStoredIsRefusedAndNotThrown() {
        RelationModel missing = new RelationModel("R9");
        // R9 is not in the database, so each write returns false and none of them throws.
        assertFalse(missing.insert());
        assertFalse(missing.update());
        assertFalse(missing.delete());
    }

    @Test
    public void newerVersionIsToldInADialogAndNoneTellsNothing() throws Exception {
        StartApp.launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The service reports a version whose text contains 1.1, and the launch shows it in a
        // dialog.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1.1"));

        ShadowAlertDialog.reset();
        events.clear();
        // An empty version file means no newer version, so after the event arrives and the app
        // idles, no dialog exists.
        Files.writeString(new File(data, "version.txt").toPath(), "");
        StartApp.launch();
        awaitEvent("LATEST_VERSION_RECEIVED");
        StartApp.idle(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void alarmBroadcastFetchesPromotionsAndNotifiesOnlyWhenSomeAreNotViewed() {
        Application app = RuntimeEnvironment.getApplication();
        TimerManger.getInstance(app).setTimer();
        // setTimer schedules four alarms.
        assertEquals(4, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver is called directly with activate set to true, in the form an alarm would
        // deliver.
        Intent alarm = new Intent(app, SimpleBroadcastReceiver.class).putExtra("activate", true);
        new SimpleBroadcastReceiver().onReceive(app, alarm);
        waitFor(() -> shadowOf(nm).size() == 1);
        // The notification's content intent opens LoadingActivity.
        Intent opens = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntents()[0];
        assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());

        nm.cancelAll();
        // Every promotion returned by these two queries is marked viewed, so the next fetch finds
        // none unviewed and posts no notification.
        for (PromotionModel p : PromotionModel.getAllViewed(false, true)) {
            p.setViewed(true);
            p.update();
        }
        for (PromotionModel p : PromotionModel.getAllViewed(false, false)) {
            p.setViewed(true);
            p.update();
        }
        events.clear();
        new SimpleBroadcastReceiver().onReceive(app, alarm);
        awaitEvent("NEW_PROMOS_RECEIVED");
        StartApp.idle(200);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void lostConnectionIsToldAndHomeShowsTheDatabase() {
        // A stored promotion gives home something to show from the database once the service is
        // gone.
        new PromotionModel("PR1001", "G", "", "01-01-2020", "31-12-2099", "Stored Festival", "PR1001", 0, 0,
                "", "", "", "", "", "", true, true).insert();
        service.stop();
        MainActivity main = StartApp.launch().get();
        // With the service stopped, registration fails with type 2 and the flag stays FALSE.
        assertEquals(2, awaitEvent("REGISTER_REQUEST").getEventType());
        assertEquals("FALSE", SharedPreferencemanager.isRegistered("FALSE"));
        // The connection_lost toast appears, and the promotions event also comes with type 2.
        waitFor(() -> main.getString(R.string.connection_lost).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, awaitEvent("NEW_PROMOS_RECEIVED").getEventType());
        assertNotNull(rowOf(main, "Stored Festival"));
    }
}

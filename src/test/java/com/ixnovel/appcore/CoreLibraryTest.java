/*
 * Checks the shared core library through its public calls: the SQLite helper, the event bus, the
 * SOAP client, fragment navigation, the queued progress dialog, toasts, image decoding, account
 * and date utilities, location tracking, unit conversion and alarm cancelling. AppTestBase's
 * set-up resets the app's singletons and starts the promotions service with its URL saved, so
 * activities built here reach it. Fragment transactions and dialogs only take effect once the main
 * looper runs, hence the many StartApp.idle calls. Static settings a test changes are put back in
 * a finally block so later tests see the app's own values.
 */
package com.ixnovel.appcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnovel.appcore.common.Converter;
import com.ixnovel.appcore.db.DBHelper;
import com.ixnovel.appcore.db.DBLinker;
import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventListener;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.location.LocationTracker;
import com.ixnovel.appcore.util.Utilities;
import com.ixnovel.appcore.util.imageLib.ImageLoader;
import com.ixnovel.appcore.util.ui.ProgressDialog;
import com.ixnovel.appcore.util.ui.Toaster;
import com.ixnovel.appcore.util.ui.UIUtilities;
import com.ixnovel.appcore.webservice.WebService;
import com.ixnovel.appcore.webservice.WebServiceHelper;
import com.ixnovel.safarigroup.promo.AppTestBase;
import com.ixnovel.safarigroup.promo.SimpleBroadcastReceiver;
import com.ixnovel.safarigroup.promo.StartApp;
import com.ixnovel.safarigroup.promo.TimerManger;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.Activities.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The core library's jobs, each through its own public calls.
 */
public class CoreLibraryTest extends AppTestBase {
    /**
     * JUnit makes a new object per test, so each test reads the application of its own Robolectric
     * sandbox.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a row for table T, whose ID column is the primary key.
     */
    private static ContentValues row(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("NAME", name);
        return values;
    }

    @Test
    public void dbHelperRunsItsCallsAndANewVersionRebuildsTheTables() {
        DBLinker linker = new DBLinker() {
            @Override
            public String[] getCreateQueries() {
                return new String[]{"create table T (ID text primary key, NAME text)"};
            }

            @Override
            public String[] getDeleteQueries() {
                return new String[]{"DROP TABLE IF EXISTS T"};
            }
        };
        // The real database name and version are kept so the finally block can restore them for
        // the other tests.
        String name = DBLinker.DB_NAME;
        int version = DBLinker.VERSION;
        try {
            DBLinker.DB_NAME = "CORE_TEST_DB";
            DBLinker.VERSION = 1;
            // With version 1 the helper runs the linker's create query, making table T.
            DBHelper.createInstance(app, linker);
            DBHelper db = DBHelper.getInstance();
            assertTrue(db.insert("T", row("1", "a")));
            assertTrue(db.insert("T", row("2", "b")));
            // A second row with ID "1" breaks the primary key; insert reports that with false
            // rather than throwing.
            assertFalse(db.insert("T", row("1", "c")));
            // getData("T", "2") finds the row inserted with ID "2"; column 1 is NAME because the
            // create query lists ID first.
            Cursor c = db.getData("T", "2");
            assertTrue(c.moveToFirst());
            assertEquals("b", c.getString(1));
            assertTrue(db.update("T", "2", row("2", "bb")));
            // Updating an ID that has no row returns false and adds nothing, as the count of 2
            // below shows.
            assertFalse(db.update("T", "9", row("9", "x")));
            // getAll takes a raw where clause, here matching the row just renamed to "bb".
            assertEquals(1, db.getAll("T", "NAME='bb'").getCount());
            assertEquals(2, db.numberOfRows("T"));
            assertEquals(1, db.numberOfRows("T", "NAME='a'"));
            assertEquals(2, db.runQuery("select * from T").getCount());
            assertTrue(db.delete("T", "1"));
            // Deleting the same ID twice gives false the second time, since no row is left to
            // remove.
            assertFalse(db.delete("T", "1"));
            // clearAllData leaves T in place and queryable, only with no rows.
            db.clearAllData();
            assertEquals(0, db.numberOfRows("T"));

            // Row "3" is left behind before the version goes up to 2, so the empty table after the
            // second createInstance shows the upgrade dropped and recreated T rather than keeping
            // its rows.
            db.insert("T", row("3", "c"));
            db.close();
            DBLinker.VERSION = 2;
            DBHelper.createInstance(app, linker);
            assertEquals(0, DBHelper.getInstance().numberOfRows("T"));
            // ID "3" can be inserted again only because the rebuilt table no longer holds it.
            assertTrue(DBHelper.getInstance().insert("T", row("3", "c")));
        } finally {
            DBLinker.DB_NAME = name;
            DBLinker.VERSION = version;
        }
    }

    @Test
    public void eventsReachEachRegisteredListenerOnceEvenWhenOneUnregistersItself() {
        List<String> got = new ArrayList<>();
        EventListener a = e -> got.add("a " + e.getEventName() + " " + e.getEventType() + " " + e.getData());
        EventListener once = new EventListener() {
            @Override
            public void onEvent(Event event) {
                got.add("once");
                EventManager.getInstance().unregisterListener(this);
            }
        };
        EventListener b = e -> got.add("b");
        EventManager events = EventManager.getInstance();
        events.registerListener(a);
        events.registerListener(once);
        events.registerListener(b);
        // a is registered twice, yet the expected list has one line from it, so a duplicate
        // registration does not make a listener hear an event twice.
        events.registerListener(a);
        // The three arguments are the name, type and data, as the "a X 1 7" line shows.
        events.sendEvent(new Event("X", 1, 7));
        // once unregisters itself while X is being delivered, and b, registered after it, still
        // receives X.
        assertEquals(Arrays.asList("a X 1 7", "once", "b"), got);

        // One unregister call removes a completely, and once is already gone, so Y reaches only b.
        events.unregisterListener(a);
        events.sendEvent(new Event("Y", 2));
        assertEquals(Arrays.asList("a X 1 7", "once", "b", "b"), got);
    }

    @Test
    public void webServiceSendsTheCallWithTheHelpersAdditionsAndReturnsTheReply() throws Exception {
        // Port 0 makes the system choose a free port, read back below with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] request = new String[2];
        // The handler stores the SOAPAction header and the request body for the checks, then
        // answers with a fixed envelope whose EchoResult is "pong".
        server.createContext("/ws", exchange -> {
            request[0] = exchange.getRequestHeaders().getFirst("SOAPAction");
            request[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<EchoResponse xmlns=\"http://tempuri.org/\"><EchoResult>pong</EchoResult></EchoResponse>"
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        WebServiceHelper helper = new WebServiceHelper() {
            @Override
            public void extraCodeOnRequest(SoapObject request) {
                // The helper's request hook adds a property to each call, which must then appear
                // as a token element in the sent XML.
                request.addProperty("token", "t-1");
            }

            @Override
            public void extraCodeOnEnvelope(SoapSerializationEnvelope envelope) {
                envelope.dotNet = false;
            }
        };
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("msg", "ping");
            String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws";
            SoapSerializationEnvelope envelope = new WebService("http://tempuri.org/", address, 5000, helper)
                    .callWebService("Echo", params);
            // The action is the namespace followed by the method name, sent inside double quotes.
            assertEquals("\"http://tempuri.org/Echo\"", request[0]);
            assertTrue(request[1], request[1].contains("<n0:Echo xmlns:n0=\"http://tempuri.org/\">")
                    && request[1].contains("<msg>ping</msg>") && request[1].contains("<token>t-1</token>"));
            // getResponse yields the EchoResult text parsed from the reply envelope.
            assertEquals("pong", envelope.getResponse().toString());
        } finally {
            server.stop(0);
        }

        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // call must fail with ConnectException; this constructor takes no helper and the
        // parameters are null.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertThrows(ConnectException.class, () -> new WebService("http://tempuri.org/",
                "http://127.0.0.1:" + closedPort + "/ws", 5000).callWebService("Echo", null));
    }

    @Test
    public void uiUtilitiesShowsPagesWithTheAppsFragmentController() {
        // Promotion PR1 is stored first, with an end date far ahead, so the detail page opened
        // below has a row to show.
        new PromotionModel("PR1", "S", "", "01-01-2020", "31-12-2099", "One", "PR1", 0, 0, "", "", "", "", "", "", true, true).insert();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        UIUtilities ui = UIUtilities.getInstance();
        // Fragment transactions are posted to the main looper, so it runs before each visibility
        // check.
        StartApp.idle(50);
        assertTrue(ui.isVisible(fm, "HOME_SCREEN"));
        ui.showNewPage(fm, "FIND_SCREEN");
        ui.showNewPage(fm, "CONTACT_US_SCREEN");
        StartApp.idle(50);
        // FIND_SCREEN is shown again after CONTACT_US_SCREEN; the checks expect it visible, the
        // CONTACT_US_SCREEN fragment gone and 2 back-stack entries.
        ui.showNewPage(fm, "FIND_SCREEN");
        StartApp.idle(50);
        assertTrue(ui.isVisible(fm, "FIND_SCREEN"));
        assertNull(fm.findFragmentByTag("CONTACT_US_SCREEN"));
        assertEquals(2, fm.getBackStackEntryCount());

        Bundle one = new Bundle();
        one.putString("ID", "PR1");
        ui.showPage(fm, "ITEM_DETAIL_SCREEN", one, true);
        StartApp.idle(50);
        assertEquals("PR1", fm.findFragmentByTag("ITEM_DETAIL_SCREEN").getArguments().getString("ID"));
        Bundle two = new Bundle();
        two.putString("ID", "PR1");
        // reloadFragment puts in a fragment holding the new Bundle itself, as assertSame checks;
        // showPage and this call add one entry each, so the 2 entries become 4.
        ui.reloadFragment(fm, "ITEM_DETAIL_SCREEN", two, true);
        StartApp.idle(50);
        assertSame(two, fm.findFragmentByTag("ITEM_DETAIL_SCREEN").getArguments());
        assertEquals(4, fm.getBackStackEntryCount());
        ui.removeFragment(fm, "ITEM_DETAIL_SCREEN");
        StartApp.idle(50);
        assertFalse(ui.isVisible(fm, "ITEM_DETAIL_SCREEN"));

        // The tag is written with a space, as the app's own page tag has it.
        ui.showNewPage(fm, "FEEDBACK SCREEN");
        StartApp.idle(50);
        EditText name = main.findViewById(com.ixnovel.safarigroup.promo.R.id.txtName_Feedback);
        // The field is focused and the keyboard shown first, so the check after hideKeyboard sees
        // a change from visible to hidden.
        shadowOf(main).setCurrentFocus(name);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(name, 0);
        UIUtilities.hideKeyboard(main);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(UIUtilities.getDisplay(app).getWidth() > 0);
    }

    @Test
    public void progressDialogShowsOneQueuedRequestAtATime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressDialog dialog = ProgressDialog.getInstance();
        dialog.setFM(main.getSupportFragmentManager());
        // Both requests are queued before the looper runs, and only the first one's title is
        // shown.
        dialog.show("a", "Loading A");
        dialog.show("b", "Loading B");
        StartApp.idle(50);
        Dialog shown = dialog.getDialog();
        assertTrue(shown.isShowing());
        assertEquals("Loading A", shadowOf(shown).getTitle());
        assertNotNull(shown.findViewById(R.id.progressBar1));

        // Dismissing a closes that dialog and b then shows in a different dialog object, since the
        // old one is no longer showing while getDialog's is.
        dialog.dismiss("a", "Loading A");
        StartApp.idle(50);
        assertFalse(shown.isShowing());
        assertEquals("Loading B", shadowOf(dialog.getDialog()).getTitle());
        assertTrue(dialog.getDialog().isShowing());
        dialog.dismiss("b", "Loading B");
        StartApp.idle(50);
        // With no request left the dialog fragment is removed from the fragment manager.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aNewToastCancelsTheOneBefore() {
        Toaster.makeShortToast(app, "one");
        // The first toast is kept so its cancelled flag can be read after the second one is made.
        Toast first = ShadowToast.getLatestToast();
        Toaster.makeShortToast(app, "two");
        assertTrue(shadowOf(first).isCancelled());
        assertEquals("two", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageLoaderSamplesDownTowardsTheRequiredSize() {
        File png = new File("stubs/promo-service/data/images/PR1001.png");
        ImageLoader loader = new ImageLoader(app);
        loader.setRequiredSize(20);
        // Without scaling the image keeps its own width of 96 whatever the required size.
        assertEquals(96, loader.decodeFile(png, false, 0, 0).getWidth());
        loader.setNeedScaling(true);
        // With scaling on and required size 20, the 96 by 64 image decodes at half size, 48 by 32.
        Bitmap half = loader.decodeFile(png, false, 0, 0);
        assertEquals(48, half.getWidth());
        assertEquals(32, half.getHeight());
        // With the true flag and a 60 by 30 target the decode keeps the full width of 96.
        assertEquals(96, loader.decodeFile(png, true, 60, 30).getWidth());
        loader.setRequiredSize(40);
        assertEquals(96, loader.decodeFile(app.getResources(), com.ixnovel.safarigroup.promo.R.drawable.logo, false, 0, 0).getWidth());
        // A missing file gives null rather than an exception.
        assertNull(loader.decodeFile(new File("no-such.png"), false, 0, 0));
    }

    /**
     * Calendar months start at 0, hence month - 1; minutes and seconds are zeroed but milliseconds
     * keep the current clock's value.
     */
    private static Date day(int year, int month, int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, dayOfMonth, hour, 0, 0);
        return c.getTime();
    }

    @Test
    public void utilitiesAccountsDeviceNameAndDates() {
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.google"));
        shadowOf(accounts).addAccount(new Account("not an email", "com.other"));
        shadowOf(accounts).addAccount(new Account("ann@example.com", "com.other"));
        shadowOf(accounts).addAccount(new Account("bob@example.com", "com.google"));
        // Of the four accounts only the two com.google ones come back, in the order added; the
        // com.other entries are left out.
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), Utilities.getAccounts(app));

        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G960F");
        // The manufacturer is capitalised and put before the model; when the model already starts
        // with it, as in "samsung Galaxy", only the capitalised model is returned.
        assertEquals("Samsung SM-G960F", Utilities.getDeviceName());
        ShadowBuild.setModel("samsung Galaxy");
        assertEquals("Samsung Galaxy", Utilities.getDeviceName());

        // The pairs show a comparison by calendar day: 23:00 and 01:00 on 1 March count as neither
        // greater nor lesser, while a one-day gap counts either way, also across a month or year
        // end.
        assertTrue(Utilities.isFirstDateGreater(day(2026, 3, 2, 1), day(2026, 3, 1, 23)));
        assertTrue(Utilities.isFirstDateGreater(day(2027, 1, 1, 0), day(2026, 12, 31, 0)));
        assertFalse(Utilities.isFirstDateGreater(day(2026, 3, 1, 23), day(2026, 3, 1, 1)));
        assertFalse(Utilities.isFirstDateGreater(day(2026, 2, 28, 0), day(2026, 3, 1, 0)));
        assertTrue(Utilities.isFirstDateLesser(day(2026, 2, 28, 23), day(2026, 3, 1, 0)));
        assertFalse(Utilities.isFirstDateLesser(day(2026, 3, 1, 1), day(2026, 3, 1, 23)));
        assertFalse(Utilities.isFirstDateLesser(day(2027, 1, 1, 0), day(2026, 12, 31, 0)));

        Date christmas = day(2026, 12, 25, 0);
        // Both "25-12-2026" and "25/12/2026" are read as the same day as christmas, so neither
        // compares past it.
        assertFalse(Utilities.isFirstDateGreater(Utilities.getDateFromString("25-12-2026"), christmas));
        assertFalse(Utilities.isFirstDateLesser(Utilities.getDateFromString("25/12/2026"), christmas));
        // read as day/month first: month 25 rolls over into 2028
        assertFalse(Utilities.isFirstDateLesser(Utilities.getDateFromString("12/25/2026"), day(2028, 1, 12, 0)));
        // Text that is not a date gives null.
        assertNull(Utilities.getDateFromString("Christmas"));
    }

    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void locationTrackerGivesFixesAndJudgesWhichIsBetter() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location last = fix(LocationManager.NETWORK_PROVIDER, 1000, 50);
        // The network provider's last fix, at time 1000, is what getLastKnownLocation must return.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
        List<Location> got = new ArrayList<>();
        LocationListener listener = got::add;
        LocationTracker tracker = new LocationTracker(app, listener);
        assertEquals(1000, tracker.getLastKnownLocation().getTime());
        // Both kinds of updates are requested, so the network fix and the gps fix each reach the
        // listener.
        tracker.getLocationUpdates();
        tracker.getFineLocationUpdates();
        shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 2000, 30));
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 3000, 5));
        StartApp.idle(10);
        assertEquals(2, got.size());
        // After stopLocationUpdates the later gps fix is not delivered, so the count stays at 2.
        tracker.stopLocationUpdates();
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 4000, 5));
        StartApp.idle(10);
        assertEquals(2, got.size());

        long now = 10_000_000;
        Location current = fix("gps", now, 20);
        long minute = 60_000;
        // current is a gps fix of accuracy 20 at now; with no current fix any fix counts as
        // better, three minutes newer wins even at accuracy 500, and three minutes older loses
        // even at accuracy 1.
        assertTrue(tracker.isBetterLocation(current, null));
        assertTrue(tracker.isBetterLocation(fix("network", now + 3 * minute, 500), current));
        assertFalse(tracker.isBetterLocation(fix("gps", now - 3 * minute, 1), current));
        // Within a minute either way, a more accurate fix wins (10 against 20), and a newer one of
        // equal accuracy wins.
        assertTrue(tracker.isBetterLocation(fix("network", now - minute, 10), current));
        assertTrue(tracker.isBetterLocation(fix("network", now + minute, 20), current));
        // A newer but less accurate fix wins only from the same provider and with a small gap: 60
        // from gps wins, 60 from network loses, 80 from gps loses, and an older, less accurate one
        // loses.
        assertTrue(tracker.isBetterLocation(fix("gps", now + minute, 60), current));
        assertFalse(tracker.isBetterLocation(fix("network", now + minute, 60), current));
        assertFalse(tracker.isBetterLocation(fix("gps", now + minute, 80), current));
        assertFalse(tracker.isBetterLocation(fix("gps", now - minute, 30), current));
    }

    @Test
    public void converterAndAlarmCancel() {
        // 2.5 becomes 2500.0, compared with no tolerance.
        assertEquals(2500.0, Converter.toMeters(2.5), 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(app, SimpleBroadcastReceiver.class);
        // The alarm uses request code 7 and this intent, so a cancel with the same code and an
        // equal intent matches its PendingIntent.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60_000, PendingIntent.getBroadcast(app, 7, intent, 0));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        TimerManger.getInstance(app).cancelAlarmIfExists(app, 7, intent);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}

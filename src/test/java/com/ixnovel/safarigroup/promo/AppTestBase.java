package com.ixnovel.safarigroup.promo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import promoservice.PromoService;

/**
 * Starts each test as a new process would (the app's singletons outlive a test in Robolectric's
 * sandbox), with the service stand-in running on a copy of its data that the test may edit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PromoService service;
    protected File data;
    /**
     * The list is copy-on-write, so awaitEvent can read it while events arrive without a
     * ConcurrentModificationException.
     */
    protected final List<Event> events = new CopyOnWriteArrayList<>();

    /**
     * Clears every field of each class whose type is that class, plus any field named
     * "preferences". getInstance and createSharedPreference then build new ones.
     */
    private static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SharedPreferencemanager.class, TimerManger.class, EventManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c || f.getName().equals("preferences")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void startService() throws Exception {
        // Resets first so that the listener and settings below go into new instances.
        resetSingletons();
        SharedPreferencemanager.createSharedPreference(RuntimeEnvironment.getApplication());
        EventManager.getInstance().registerListener(events::add);
        // The test works on a copy, so edit never touches the files under stubs.
        data = Files.createTempDirectory("promo-data").toFile();
        Path from = new File("stubs/promo-service/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so the directory exists before
            // its files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 picks a free port. Feedback is written into the copy.
        service = PromoService.start(0, data, new File(data, "feedback.txt"));
        SharedPreferencemanager.saveURL(service.url());
    }

    /**
     * Lets the background calls of this test end, with no listener left to hear them, before the
     * next test starts.
     */
    @After
    public void stopService() throws Exception {
        // Resets before waiting, so results that arrive late find no listener from this test.
        resetSingletons();
        awaitBackgroundWork();
        service.stop();
    }

    /** Waits until the app's background calls have ended. */
    protected static void awaitBackgroundWork() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10000;
        // Needs three idle checks in a row, about 90 ms, because a finishing task may queue
        // another. Gives up silently after 10 s.
        for (int idle = 0; idle < 3 && System.currentTimeMillis() < deadline; Thread.sleep(30))
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
    }

    /** Holds the app's serial background calls, the image downloads among them, until released. */
    protected static CountDownLatch holdSerialCalls() {
        CountDownLatch release = new CountDownLatch(1);
        // This task takes the serial executor's only slot, so later serial tasks wait behind it.
        // The caller must count down the latch, or those tasks never run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // Fails after 15 s. Between checks the main looper runs, so posted results can land.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            StartApp.idle(20);
        }
    }

    /** Waits for the first event of that name since the last clear of events. */
    protected Event awaitEvent(String name) {
        waitFor(() -> events.stream().anyMatch(e -> e.getEventName().equals(name)));
        // Returns the earliest recorded match.
        return events.stream().filter(e -> e.getEventName().equals(name)).findFirst().get();
    }

    /** The shown view with that text, or null. */
    protected static View findText(View v, String text) {
        // A hidden view hides its whole subtree. The match is exact, and the first hit in
        // depth-first order is returned.
        if (!v.isShown())
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The list row (its card) that shows that text, or null. */
    protected static View rowOf(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        // Climbs the parents until it reaches the card with id cv.
        while (v != null && v.getId() != R.id.cv)
            v = (View) v.getParent();
        return v;
    }

    /** Replaces text in a file of the service's data. */
    protected void edit(String file, String from, String to) throws Exception {
        Path p = new File(data, file).toPath();
        // Replaces every occurrence. The file is unchanged when the text is not found.
        Files.writeString(p, Files.readString(p).replace(from, to));
    }
}

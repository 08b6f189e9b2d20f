package com.ixnovel.safarigroup.promo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;
import com.ixnovel.safarigroup.promo.ui.Activities.LoadingActivity;
import com.ixnovel.safarigroup.promo.ui.Activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import promoservice.PromoService;

/**
 * Starts the app as Android would, with Robolectric as the host: the promotions service stand-in
 * runs on this machine, the service address setting points at it, LoadingActivity is launched and
 * the activity it starts is launched in turn. Prints the home screen's visible texts and saves a
 * screenshot of it (target/screenshots/home.png).
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The service starts before anything else, and the finally block stops it even when launch
        // fails.
        PromoService service = startService();
        try {
            // This must run before launch, so that the one-time set-up is done before the app's
            // image tasks start.
            prepareGraphics();
            MainActivity main = launch().get();
            // This gives the home screen's downloads time to land before its texts are read.
            idle(3000);
            System.out.println("The home screen shows:");
            for (String text : visibleTexts(main.getWindow().getDecorView()))
                System.out.println("  " + text);
            System.out.println("Screenshot: " + screenshot(main, "home").getAbsolutePath());
        } finally {
            service.stop();
        }
    }

    /**
     * The first decode in Robolectric's native graphics runs a one-time set-up that aborts or
     * hangs now and then when several of the app's image tasks reach it at once, so one decode
     * runs here first.
     */
    private static void prepareGraphics() {
        Bitmap image = BitmapFactory.decodeFile("stubs/promo-service/data/images/PR1001.png");
        ThumbnailUtils.extractThumbnail(image, 10, 10, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Starts the promotions service stand-in on a free port and points the app's setting at it.
     */
    public static PromoService startService() throws IOException {
        // Port 0 lets the system pick a free port. Feedback sent to the service is written to
        // target/feedback.txt.
        PromoService service = PromoService.start(0, new File("stubs/promo-service/data"),
                new File("target/feedback.txt"));
        // The address is saved before launch so that the app reads it at start-up.
        SharedPreferencemanager.saveURL(service.url());
        return service;
    }

    /**
     * The host's part: launches LoadingActivity, then the activity that it starts once its
     * start-up work is done.
     */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            // A device has an id, which Robolectric leaves unset; the application, created before
            // this, is created again so that it reads the id.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a9e1b7d4c60");
            app.onCreate();
        }
        Robolectric.buildActivity(LoadingActivity.class).setup();
        Intent next = null;
        // Polls every 50 ms for up to 20 s while LoadingActivity does its start-up work.
        long deadline = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < deadline) {
            idle(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        // Fails when nothing was started, or when the started activity is not MainActivity. The
        // message may then read "null".
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName()))
            throw new IllegalStateException("LoadingActivity started " + next);
        // The started Intent is passed on so that MainActivity gets whatever LoadingActivity put
        // in it.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * Runs the main looper for about the given time, so background calls finish and post their
     * results.
     */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles the looper at least once, even for 0 ms.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. The loop still runs until the end time.
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        // A last pass runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the views that are shown on the screen, in screen order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or off-screen view is skipped together with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth-first: a parent's text comes before its children's, and children follow child
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Draws the window at its current size. The window must be laid out, because createBitmap
     * throws on a width or height of 0.
     */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

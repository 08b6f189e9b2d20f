/*
 * Robolectric tests that drive MainActivity the way a user would, through menu items, row clicks,
 * typed text, swipes and the back key, then check what each screen shows against the service data
 * and database that the base class prepares. Each test calls start() first. start() launches the
 * app, waits for the startup promotions and version events, and clears any alert dialog, so later
 * dialog checks see only their own. menu() and click() each idle after acting, so the next read
 * sees the screen that the action led to. rows() reads the home list's titles, stored() seeds the
 * database directly, and hits() reads the analytics hits that the app sent.
 */
package com.ixnovel.safarigroup.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.ixnovel.appcore.util.ui.UIUtilities;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.ui.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Each screen reached as a user reaches it, and the rules it rests on.
 */
public class ScreensTest extends AppTestBase {
    /**
     * This is the activity of the current test, and only start() sets it, so every helper below
     * needs start() to have run first.
     */
    private MainActivity main;

    private void start() {
        main = StartApp.launch().get();
        // The test acts only after both startup events have arrived, so their effects cannot
        // change the screen partway through a test.
        awaitEvent("NEW_PROMOS_RECEIVED");
        awaitEvent("LATEST_VERSION_RECEIVED");
        StartApp.idle(300);
        // Launch can show the newer-version dialog, and clearing it here stops
        // getLatestAlertDialog() from returning that dialog in the feedback test.
        ShadowAlertDialog.reset();
    }

    private void menu(int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
        StartApp.idle(300);
    }

    private void click(String text) {
        // A list row holding the text is preferred; otherwise any view in the window showing that
        // text is clicked, and a text found nowhere ends in a NullPointerException.
        View row = rowOf(main, text);
        (row != null ? row : findText(main.getWindow().getDecorView(), text)).performClick();
        StartApp.idle(500);
    }

    private boolean showing(String page) {
        return UIUtilities.getInstance().isVisible(main.getSupportFragmentManager(), page);
    }

    /** The title of each row of the home list, in order ("" for the SAFARI row). */
    private List<String> rows() {
        // The RecyclerView's first child is a container whose own first child holds one view per
        // row, so only rows already laid out are read; this is why the home test scrolls before
        // reading more.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getChildAt(0)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without textView111 must have footer_itemName, or getText() throws a
            // NullPointerException.
            TextView title = list.getChildAt(i).findViewById(R.id.textView111);
            rows.add((title != null ? title : (TextView) list.getChildAt(i).findViewById(R.id.footer_itemName)).getText().toString());
        }
        return rows;
    }

    private static void stored(String id, String type, String from, String upto, float newPrice) {
        // The id is passed again as the title and as the next field, so rows() lists each seeded
        // row by its id; dates are day-month-year.
        new PromotionModel(id, type, "", from, upto, id, id, 0, newPrice, "", "", "", "", "", "", true, true).insert();
    }

    private List<Map<String, String>> hits() {
        // Hits are read in the order they were sent, so the last element is the most recent hit.
        return ((MyApplication) main.getApplication()).getDefaultTracker().getHits();
    }

    @Test
    public void homeOrdersTheRowsByKindAndValidityAndPagesThem() throws Exception {
        // A promotions file with only a header row makes the service return nothing, so home holds
        // just the rows stored below.
        Files.writeString(new File(data, "promotions.tsv").toPath(), "docNo\n");
        SharedPreferencemanager.setFirstRun("TRUE");
        // G rows go under RUNNING PROMOTIONS, P rows under DEAL OF THE DAY, and S rows after
        // those; rows whose end date has passed (E1, E2) go under PREVIOUS PROMOTIONS, and F1,
        // which starts in the future, is never listed.
        stored("E1", "P", "01-01-2020", "31-12-2020", 0);
        stored("G1", "G", "01-01-2020", "31-12-2099", 0);
        stored("P1", "P", "01-01-2020", "31-12-2099", 0);
        stored("S1", "S", "01-01-2020", "31-12-2099", 9.5f);
        stored("F1", "G", "01-01-2099", "31-12-2099", 0);
        stored("S2", "S", "01-01-2020", "31-12-2099", 0);
        stored("G2", "G", "01-01-2020", "31-12-2099", 0);
        stored("E2", "S", "01-01-2020", "31-12-2020", 5);
        start();
        // The first page holds five rows: the header, both G rows in stored order, then the P
        // header and P1.
        assertEquals(Arrays.asList("RUNNING PROMOTIONS", "G1", "G2", "DEAL OF THE DAY", "P1"), rows());
        assertEquals(View.GONE, rowOf(main, "RUNNING PROMOTIONS").findViewById(R.id.progressBarImageLoading).getVisibility());
        // Starting the app marks the expired E1 as inactive but viewed.
        assertFalse(new PromotionModel("E1").isActive());
        assertTrue(new PromotionModel("E1").isViewed());

        ((RecyclerView) main.findViewById(R.id.my_recycler_view)).scrollToPosition(4);
        StartApp.idle(300);
        // Scrolling to position 4 loads the next page, which adds S1, S2, the empty-titled row,
        // the PREVIOUS PROMOTIONS header and E1.
        assertEquals(Arrays.asList("RUNNING PROMOTIONS", "G1", "G2", "DEAL OF THE DAY", "P1",
                "S1", "S2", "", "PREVIOUS PROMOTIONS", "E1"), rows());
        View s1 = rowOf(main, "S1");
        // An S row shows its new price as 'QR. ' plus the float, so 9.5f gives 'QR. 9.5', while
        // S2's price of 0 hides the field.
        assertEquals("QR. 9.5", ((TextView) s1.findViewById(R.id.footer_itemPrice)).getText().toString());
        assertEquals(View.GONE, rowOf(main, "S2").findViewById(R.id.footer_itemPrice).getVisibility());
        // Counting from 0 (RUNNING PROMOTIONS, G1, G2, DEAL OF THE DAY, P1, S1, S2), child 7 is
        // the empty-titled row, and its imageView1 must receive an image.
        ImageView safari = (ImageView) ((ViewGroup) s1.getParent()).getChildAt(7).findViewById(R.id.imageView1);
        waitFor(() -> safari.getDrawable() != null);

        ((RecyclerView) main.findViewById(R.id.my_recycler_view)).scrollToPosition(9);
        StartApp.idle(300);
        // Scrolling to the end adds only E2, giving 11 rows, and F1 is still absent.
        assertEquals(11, rows().size());
        // E2 has a new price of 5, but it is an expired row, so its price is hidden.
        assertEquals(View.GONE, rowOf(main, "E2").findViewById(R.id.footer_itemPrice).getVisibility());
    }

    @Test
    public void latestIconPutsNotViewedPromotionsOnTopAndShownRowsAreMarkedViewed() {
        // With first run set, home starts with only the empty-titled row and with the latest icon
        // visible.
        SharedPreferencemanager.setFirstRun("TRUE");
        start();
        View latest = main.findViewById(R.id.view_latest_icon);
        assertEquals(View.VISIBLE, latest.getVisibility());
        assertEquals(Arrays.asList(""), rows());
        latest.performClick();
        StartApp.idle(500);
        assertEquals(View.GONE, latest.getVisibility());
        assertEquals(Arrays.asList("RUNNING PROMOTIONS", "Winter Festival", "Family Weekend", "DEAL OF THE DAY",
                "Deal of the day: Fresh Fruit", "Deal of the day: Bakery", "Basmati Rice 5kg", "Olive Oil 1L",
                "Dates Gift Box", ""), rows());
        // PR1001's row was shown and is now viewed, while PR1007 and PR1009 stay not viewed
        // because rows that were not laid out are not marked.
        assertTrue(new PromotionModel("PR1001").isViewed());
        assertFalse(new PromotionModel("PR1007").isViewed());
        assertFalse(new PromotionModel("PR1009").isViewed());
    }

    @Test
    public void promotionPagesShowTheirImagesAndTheFacebookIconOnTheFirst() {
        start();
        click("Winter Festival");
        assertTrue(showing("PROMO_DETAIL_SCREEN"));
        ViewPager pager = main.findViewById(R.id.pager);
        // Winter Festival's promotion has three image pages.
        assertEquals(3, pager.getAdapter().getCount());
        waitFor(() -> ((ImageView) pager.findViewById(R.id.zoomableImageView)).getDrawable() != null);
        // Robolectric records the browser intent that the fb icon fires instead of starting it.
        pager.findViewById(R.id.fbIcon).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 60 in 150 ms, 240 pixels to the left, makes the pager settle on
        // page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 60, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 60, 200, 0));
        StartApp.idle(300);
        assertEquals(1, pager.getCurrentItem());
        // The fb icon is visible only on the first page, so on page 1 it is INVISIBLE.
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.fbIcon).getVisibility());
        waitFor(() -> ((ImageView) pager.findViewById(R.id.zoomableImageView)).getDrawable() != null);
        // Page 1's image is cached in the files dir under the promotion id plus '_1'.
        assertTrue(new File(main.getFilesDir(), "PR1001_1").length() > 50);
        // The newest analytics hit has event category ('&ec') PageViewed and the page index 1 as
        // its event label ('&el').
        Map<String, String> pageView = hits().get(hits().size() - 1);
        assertEquals("PageViewed", pageView.get("&ec"));
        assertEquals("1", pageView.get("&el"));
    }

    @Test
    public void itemPageShowsItsDetailsAndTheRelativesThatArrive() throws Exception {
        start();
        click("Basmati Rice 5kg");
        assertTrue(showing("ITEM_DETAIL_SCREEN"));
        // The price is shown as 'QR. ' plus the new price, and the description begins with the
        // validity line followed by the item text.
        assertEquals("QR. 29.75", ((TextView) main.findViewById(R.id.item_price_textview)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.item_desc_textview)).getText().toString()
                .startsWith("Valid from 01-01-2026 to 31-12-2099\nPremium"));
        assertEquals("https://example.com/rice", ((TextView) main.findViewById(R.id.item_link_textview)).getText().toString());
        // The divider's colour is read through a cast to ColorDrawable, so any other background
        // drawable type fails the test.
        assertEquals(Color.GREEN, ((ColorDrawable) main.findViewById(R.id.divider1).getBackground()).getColor());

        // Relatives arrive only after the page opens, so the strip is read once
        // NEW_RELATION_RECEIVED has come.
        awaitEvent("NEW_RELATION_RECEIVED");
        StartApp.idle(300);
        RecyclerView strip = main.findViewById(R.id.relatives_recycler_view);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewGroup relatives = (ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0);
        assertEquals(2, relatives.getChildCount());
        relatives.getChildAt(0).performClick();
        StartApp.idle(500);
        assertEquals("Olive Oil 1L", ((TextView) main.findViewById(R.id.item_name_textview)).getText().toString());
        // Olive Oil 1L has no link, so the link field is GONE rather than empty.
        assertEquals(View.GONE, main.findViewById(R.id.item_link_textview).getVisibility());

        // a relative that arrives later goes first, and the rows shown before still open their own
        edit("relations.tsv", "R3\t", "R4\tPR1005\tPR1007\nR3\t");
        // Clearing events makes the next awaitEvent wait for a fresh relation event, not the one
        // already received.
        events.clear();
        // Back returns to the rice item, which asks for its relatives again and so reads the
        // edited file.
        main.onBackPressed();
        StartApp.idle(300);
        assertEquals("Basmati Rice 5kg", ((TextView) main.findViewById(R.id.item_name_textview)).getText().toString());
        awaitEvent("NEW_RELATION_RECEIVED");
        StartApp.idle(300);
        relatives = (ViewGroup) ((ViewGroup) ((RecyclerView) main.findViewById(R.id.relatives_recycler_view)).getChildAt(0)).getChildAt(0);
        assertEquals(3, relatives.getChildCount());
        // Index 1 now holds the row that was at index 0 before, and it must still open Olive Oil
        // 1L.
        relatives.getChildAt(1).performClick();
        StartApp.idle(500);
        assertEquals("Olive Oil 1L", ((TextView) main.findViewById(R.id.item_name_textview)).getText().toString());
    }

    @Test
    public void findListsTheTitlesThatMatchTheTypedTextAndOpensAResult() {
        start();
        menu(R.id.menu_find);
        ListView list = main.findViewById(R.id.search_list);
        // With no text typed, all 10 promotion titles are listed.
        assertEquals(10, list.getAdapter().getCount());
        EditText search = main.findViewById(R.id.search_text);
        // Text containing an apostrophe must give an empty list rather than an exception.
        search.setText("it's");
        assertEquals(0, list.getAdapter().getCount());
        // Matching ignores case, so 'oil' finds only 'Olive Oil 1L'.
        search.setText("oil");
        assertEquals(1, list.getAdapter().getCount());
        StartApp.idle(300);
        click("Olive Oil 1L");
        assertTrue(showing("ITEM_DETAIL_SCREEN"));
        assertEquals("Olive Oil 1L", ((TextView) main.findViewById(R.id.item_name_textview)).getText().toString());
    }

    @Test
    public void searchRowsShowNoImageOfARowTheirViewShowedBefore() throws Exception {
        start();
        // Background work finishes first, so nothing from startup writes into the files dir after
        // it is emptied below.
        awaitBackgroundWork();
        // Calls are held until the latch counts down, and the finally block releases them even
        // when an assertion fails.
        CountDownLatch downloads = holdSerialCalls();
        try {
            // no image is cached and the downloads wait; then the first result's image comes
            for (File cached : main.getFilesDir().listFiles())
                cached.delete();
            menu(R.id.menu_find);
            ListView list = main.findViewById(R.id.search_list);
            Cursor results = ((CursorAdapter) list.getAdapter()).getCursor();
            results.moveToFirst();
            // The first result's ID names its cache file, so copying the png there makes an image
            // available for that row alone.
            String first = results.getString(results.getColumnIndex("ID"));
            Files.copy(new File(data, "images/" + first + ".png").toPath(), new File(main.getFilesDir(), first).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            // the first row is bound again, then its view is reused for a row further down at once
            list.scrollListBy(2000);
            list.scrollListBy(-2000);
            list.scrollListBy(2000);
            StartApp.idle(500);
            // Every visible row must show no bitmap, because an image loaded for the first result
            // may not appear in a view now bound to another row.
            for (int i = 0; i < list.getChildCount(); i++) {
                Drawable shown = ((ImageView) list.getChildAt(i).findViewById(R.id.imageView1)).getDrawable();
                assertTrue(shown == null || ((BitmapDrawable) shown).getBitmap() == null);
            }
        } finally {
            downloads.countDown();
        }
    }

    @Test
    public void aPromotionOpensFromAnyPageEvenWhenItsPageIsFurtherBack() {
        start();
        click("Winter Festival");
        // Find is opened from a promotion page, then one of its results is opened in turn.
        menu(R.id.menu_find);
        ((EditText) main.findViewById(R.id.search_text)).setText("Fresh Fruit");
        StartApp.idle(300);
        click("Deal of the day: Fresh Fruit");
        assertTrue(showing("PROMO_DETAIL_SCREEN"));
        ViewPager pager = main.findViewById(R.id.pager);
        // Fresh Fruit's promotion has two pages rather than Winter Festival's three, so the pager
        // was rebuilt for the newly opened promotion.
        assertEquals(2, pager.getAdapter().getCount());
        main.onBackPressed();
        StartApp.idle(300);
        assertTrue(showing("HOME_SCREEN"));
    }

    @Test
    public void feedbackChecksTheRequiredFieldsSendsAndClears() throws Exception {
        start();
        menu(R.id.menu_feedback);
        EditText name = main.findViewById(R.id.txtName_Feedback);
        EditText email = main.findViewById(R.id.txtEmail_Feedback);
        EditText mobile = main.findViewById(R.id.txtMobile_Feedback);
        EditText feedback = main.findViewById(R.id.txtFeedback_Feedback);
        // Submitting empty fields gives name, email and feedback one background and mobile
        // another, which sets the three required fields apart.
        main.findViewById(R.id.btnSubmit_Feedback).performClick();
        for (EditText required : Arrays.asList(name, email, feedback))
            assertEquals(R.drawable.appthemeholo1_edit_text_holo_light, shadowOf(required.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.appthemeholo1_edit_text_holo_light1, shadowOf(mobile.getBackground()).getCreatedFromResId());

        name.setText("Ann");
        // IME_ACTION_NEXT moves focus in the order name, email, mobile, feedback.
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(email.isFocused());
        email.setText("ann@example.com");
        email.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        mobile.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(feedback.isFocused());
        feedback.setText("More dates, please");
        // With the service stopped, DONE on the last field submits and the send fails; the test
        // then expects an 'Are you connected?' dialog and fields that keep their text.
        service.stop();
        feedback.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Are you connected?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Ann", name.getText().toString());

        ShadowAlertDialog.reset();
        // A new service is started and its URL is saved, so the next submit goes to it instead of
        // the stopped one.
        service = promoservice.PromoService.start(0, data, new File(data, "feedback.txt"));
        SharedPreferencemanager.saveURL(service.url());
        main.findViewById(R.id.btnSubmit_Feedback).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A successful send shows 'Sent!', writes the text into feedback.txt and clears the
        // fields.
        assertEquals("Sent!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(Files.readString(new File(data, "feedback.txt").toPath()).contains("More dates, please"));
        assertEquals("", name.getText().toString());

        name.setText("Bo");
        // Reset clears the fields without sending anything.
        main.findViewById(R.id.btnReset_Feedback).performClick();
        assertEquals("", name.getText().toString());
    }

    @Test
    public void locateUsOpensOnTheMallAndEachButtonMovesToItsStore() {
        start();
        menu(R.id.menu_locate_us);
        Fragment page = main.getFragmentManager().findFragmentByTag("LOCATE_US_SCREEN");
        String map = ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map)).getMap().toString();
        // The map prints its camera and markers as text; passing that text as the assertion
        // message shows what was drawn when the check fails.
        assertTrue(map, map.contains("camera: lat/lng: (25.219266,51.496449) zoom 15.0\nmarker: NORTHGATE CENTRE"));
        main.findViewById(R.id.btnSafariHyper).performClick();
        // Both buttons are pressed, so the camera must end on the second button's store.
        main.findViewById(R.id.btnSafariShopping).performClick();
        // Here the map fragment's view is a TextView, and its text lists the camera and markers in
        // order.
        String shown = ((TextView) page.getChildFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        assertTrue(shown, shown.contains("camera: lat/lng: (25.41184,51.407606)"));
        assertTrue(shown, shown.contains("marker: NORTHGATE STORE at lat/lng: (25.225874,51.434074)\nmarker: NORTHGATE PLAZA"));
    }

    @Test
    public void contactUsShowsTheContactTextAndSendsItsScreenView() {
        start();
        menu(R.id.menu_contact_us);
        // The contact text is found as a view whose text equals the contact_us_text string.
        assertNotNull(findText(main.getWindow().getDecorView(), main.getString(R.string.contact_us_text)));
        Map<String, String> hit = hits().get(hits().size() - 1);
        // '&t' is the hit type and '&cd' is the screen name, which ends with the fragment's class
        // name.
        assertEquals("screenview", hit.get("&t"));
        assertTrue(hit.get("&cd").endsWith("ContactusPageFragment"));
    }

    @Test
    public void theMenuReachesEachPageAndBackReturnsToThePageBefore() {
        start();
        // Page tags pair with menu items by index, and the feedback tag contains a space, not an
        // underscore, which must match exactly.
        int[] items = {R.id.menu_find, R.id.menu_locate_us, R.id.menu_contact_us, R.id.menu_feedback};
        String[] pages = {"FIND_SCREEN", "LOCATE_US_SCREEN", "CONTACT_US_SCREEN", "FEEDBACK SCREEN"};
        for (int i = 0; i < items.length; i++) {
            menu(items[i]);
            assertTrue(pages[i], showing(pages[i]));
        }
        // Back from the feedback page returns to the contact page, the one opened before it.
        main.onBackPressed();
        StartApp.idle(300);
        assertTrue(showing("CONTACT_US_SCREEN"));
        menu(R.id.menu_home);
        assertTrue(showing("HOME_SCREEN"));
        // Back from home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}

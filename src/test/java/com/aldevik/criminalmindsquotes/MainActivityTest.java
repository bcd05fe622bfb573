/*
 * Robolectric tests that start MainActivity through its full lifecycle against the bundled quote
 * assets, then drive its drawer and pager the way a user would. The static helpers start, choose,
 * page, text and prefs are also used by NotificationsTest. Pages are compared through shownQuote,
 * which turns the displayed quote and author back into the stored "quote_author" line so expected
 * values can come straight from QUOTES or the preferences.
 */
package com.aldevik.criminalmindsquotes;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The pages, favorites, sharing and rating, run from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Lines the tests expect at known places in the assets: index 1 is season 1's third line, and
     * indexes 2 and 3 are season 2's first two lines.
     */
    static final List<String> QUOTES = Arrays.asList(
            "Knowledge is power._Francis Bacon",
            "I think, therefore I am._René Descartes",
            "Veni, vidi, vici._Julius Caesar",
            "The die is cast._Julius Caesar");

    /**
     * The same store MainActivity writes through PreferenceManager; Robolectric resets application
     * state between tests, so each test begins with empty preferences.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so onCreate's loading, alarm
        // setting and rate check all happen before the test goes on.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a drawer group (child -1) or a child of it, as a tap on that row does. */
    static void choose(MainActivity activity, int group, int child) {
        ExpandableListView drawer = activity.findViewById(R.id.drawer);
        // A group is clicked by its packed position turned into the flat row the list uses.
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        if (child >= 0) {
            // The group must be expanded first, or the child has no flat row to click.
            drawer.expandGroup(group);
            packed = ExpandableListView.getPackedPositionForChild(group, child);
        }
        drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
        // Runs whatever the click posted to the main looper before the test asserts on it.
        shadowOf(getMainLooper()).idle();
    }

    static ViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.pager);
    }

    static View page(MainActivity activity, int position) {
        ViewPager pager = pager(activity);
        // instantiateItem returns the fragment already made for that position or makes one, so the
        // view can be read without scrolling to it.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The quote as the page shows it, in the data's "quote_author" form. */
    static String shownQuote(View page) {
        String quote = text(page, R.id.txt_quote_page);
        // Example: "\"Veni, vidi, vici.\"" loses its first and last characters and "- Julius
        // Caesar" its two-character prefix, giving "Veni, vidi, vici._Julius Caesar".
        return quote.substring(1, quote.length() - 1) + "_" + text(page, R.id.txt_author_page).substring(2);
    }

    @Test
    public void startShowsTheStoredDailyQuote() {
        View page = page(start(), 0);
        String daily = prefs().getString("dailyquote", null);
        // Assumes five lines in quotes1.txt and three season files.
        assertEquals(5, prefs().getInt("quotes1.txt_nbr", 0));
        assertEquals(3, prefs().getInt("nbr_saison", 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.txt_quote_of_day).getVisibility());
        assertEquals(daily, shownQuote(page));
        int season = prefs().getInt("dailysaison", 0);
        // The episode is 0-based in the preferences and shown 1-based over the season's count.
        assertEquals("Season " + season + "\n" + (prefs().getInt("dailyepisode", 0) + 1) + "/"
                + prefs().getInt("quotes" + season + ".txt_nbr", 0), text(page, R.id.txt_id));
        // The next start shows the same daily quote.
        assertEquals(daily, shownQuote(page(start(), 0)));
    }

    @Test
    public void seasonListsItsQuotesAndTheFirstSwipeHidesTheHint() {
        MainActivity activity = start();
        choose(activity, 1, 1);
        // Child 1 is season 2, which has four lines and so four pages.
        assertEquals(4, pager(activity).getAdapter().getCount());
        View first = page(activity, 0);
        assertEquals(QUOTES.get(2), shownQuote(first));
        assertEquals("Season 2\n1/4", text(first, R.id.txt_id));
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_hint).getVisibility());

        // Moving to page 1 fires onPageSelected, which stores has_swiped and hides the hint on
        // every attached page, including page 0 built before.
        pager(activity).setCurrentItem(1);
        assertEquals(QUOTES.get(3), shownQuote(page(activity, 1)));
        assertTrue(prefs().getBoolean("has_swiped", false));
        assertEquals(View.GONE, first.findViewById(R.id.img_hint).getVisibility());
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.img_hint).getVisibility());
    }

    @Test
    public void randomShowsAQuoteOfTheData() {
        MainActivity activity = start();
        // Leaves one season of two lines, the second set to QUOTES.get(1), and removes the rest,
        // narrowing what random mode can pick from.
        prefs().edit().putInt("nbr_saison", 1).putInt("quotes1.txt_nbr", 2)
                .putString("quotes1.txt_1", QUOTES.get(1)).remove("quotes1.txt_2").remove("quotes1.txt_3")
                .remove("quotes1.txt_4").commit();
        choose(activity, 2, -1);
        assertEquals(QUOTES.get(1), shownQuote(page(activity, 0)));
    }

    @Test
    public void starAddsAndRemovesTheFavorite() {
        MainActivity activity = start();
        // Favorites are "season,episode_" entries; an unrelated entry checks that only season 2's
        // first quote is added and removed.
        prefs().edit().putString("favorites", "12,0_").commit();
        choose(activity, 1, 1);
        ToggleButton star = page(activity, 0).findViewById(R.id.togglebutton);
        assertFalse(star.isChecked());
        star.performClick();
        // The star appends "2,0_" after the existing entry, and the second click removes only that
        // entry.
        assertEquals("12,0_2,0_", prefs().getString("favorites", null));
        star.performClick();
        assertEquals("12,0_", prefs().getString("favorites", null));
    }

    @Test
    public void favoritesListsThemOrSaysThereAreNone() {
        MainActivity activity = start();
        choose(activity, 3, -1);
        // With no favorites the pager still keeps one page, and a toast says there are none.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.no_favorites), ShadowToast.getTextOfLatestToast());

        prefs().edit().putString("favorites", "2,1_1,2_").commit();
        choose(activity, 3, -1);
        assertEquals(2, pager(activity).getAdapter().getCount());
        // Pages follow the stored order: "2,1" is season 2's second line and "1,2" season 1's
        // third.
        assertEquals(QUOTES.get(3), shownQuote(page(activity, 0)));
        assertEquals(QUOTES.get(1), shownQuote(page(activity, 1)));
        assertTrue(((ToggleButton) page(activity, 1).findViewById(R.id.togglebutton)).isChecked());
    }

    @Test
    public void unstarringInFavoritesTakesEffectOnLeavingThem() {
        prefs().edit().putString("favorites", "2,1_12,1_").commit();
        MainActivity activity = start();
        choose(activity, 3, -1);
        // Unstarring the first favorite while in favorites mode goes to tempfav, so the stored
        // list and the page count stay unchanged for now.
        page(activity, 0).findViewById(R.id.togglebutton).performClick();
        assertEquals("2,1_12,1_", prefs().getString("favorites", null));
        assertEquals(2, pager(activity).getAdapter().getCount());

        // Any drawer choice calls showMode, which moves tempfav into favorites and removes it.
        choose(activity, 0, -1);
        assertEquals("12,1_", prefs().getString("favorites", null));
        assertFalse(prefs().contains("tempfav"));
    }

    @Test
    public void copyShareAndWikiUseTheQuoteShown() {
        MainActivity activity = start();
        // Season 1, whose third page holds the Descartes quote.
        choose(activity, 1, 0);
        pager(activity).setCurrentItem(2);
        View page = page(activity, 2);

        page.findViewById(R.id.btn_paste).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("\"I think, therefore I am.\"- René Descartes"));
        assertEquals(activity.getString(R.string.quote_saved), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("\"I think, therefore I am.\" - René Descartes"));

        page.findViewById(R.id.btn_wiki).performClick();
        Intent wiki = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wiki.getAction());
        // The search term is the author with the accent dropped and spaces turned into plus signs.
        assertEquals("http://en.wikipedia.org/w/index.php?search=Rene+Descartes", wiki.getDataString());
    }

    @Test
    public void theFiftiethStartAsksForARating() {
        // The rate prompt keeps its count in its own "apprater" file, apart from the default
        // preferences.
        SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // Button 1 opens the store page; buttons 2 and 3 start nothing.
        String[] expected = {"market://details?id=com.aldevik.criminalmindsquotes", null, null};
        for (int button = 1; button <= 3; button++) {
            // Each round starts from 48, so the first start makes 49 with no prompt and the second
            // makes 50 and shows it.
            rater.edit().clear().putLong("launch_count", 48).commit();
            MainActivity activity = start();
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            activity = start();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Child 0 of the dialog's first view is skipped; children 1 to 3 are taken as the
            // three buttons.
            ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            buttons.getChildAt(button).performClick();
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(expected[button - 1], started == null ? null : started.getDataString());
            // Later starts the count again; rating or declining stops it for good.
            assertEquals(button == 2 ? 0 : 50, rater.getLong("launch_count", -1));
            assertEquals(button != 2, rater.getBoolean("dontshowagain", false));
        }
    }
}

/*
 * Drives CompactSiteActivity under Robolectric against the stub server that setUp starts, checking
 * its pager of site items, tabs and drawer, the unread notification badge, which feeds survive
 * once it is destroyed, its menu entries, and its update, what's-new and rating dialogs. Each test
 * seeds the database through the TestSupport helpers before building the activity. Update checks
 * are turned off in setUp, and the update tests turn them back on through check() or their own
 * seeding. They then poll for the update dialog or for AsyncTask.DUAL_THREAD_EXECUTOR to go idle
 * before asserting.
 */
package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.util.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

import ru.nikartm.support.ImageBadgeView;

@RunWith(RobolectricTestRunner.class)
public class CompactSiteActivityTest {
    /**
     * Preferences written through this are the ones the activity under test reads, as the later
     * assertions on getFullLayout, getDatabaseVersion and getCheckUpdate rely on.
     */
    private final Settings settings = new Settings(context());

    @Before
    public void setUp() throws Exception {
        startServer();
        // With checks off, no update dialog appears over the screens in tests that don't ask for
        // one.
        settings.setCheckUpdate(false);
    }

    /**
     * Returns the adapter's page titles in page order, for example [A 0, B 0, B 1] when site A
     * with one item is at position 0 and site B with two items is at position 1.
     */
    private static List<String> titles(ViewPager pager) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) t.add(pager.getAdapter().getPageTitle(i).toString());
        return t;
    }

    // the drawer slides in computeScroll, which Robolectric draws no frame to call
    private static void toggle(CompactSiteActivity a, DrawerLayout layout) {
        a.findViewById(R.id.ic_menu).performClick();
        // Idling for a second runs the work the click posted; computeScroll then does the step a
        // drawn frame would, and the last idle runs whatever that step posts, so isDrawerOpen
        // reflects the toggle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pagesTabsDrawerBadgeAndPruning() {
        // B is added first but at position 1, while A is at position 0, so A's single item must
        // come first in the pager.
        Site b = addSite("B", 1, BASE + "none/1", BASE + "none/2");
        addSite("A", 0, BASE + "none/3");
        int b1 = b.getSiteItemList().get(1).getID();
        // Two unread feeds on B's second item, so only the third drawer row should count 2.
        addFeed(b.getID(), b1, "x", 1);
        addFeed(b.getID(), b1, "y", 1);
        // Feeds with site 0 on NOTIFICATION_FEED_ID feed the badge; there are two unread here.
        FeedData note = addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "note", 1);
        addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "note 2", 1);
        // Item 99 belongs to no site, and only its favourite feed should remain after the activity
        // is destroyed.
        addFeed(0, 99, "old", 1);
        FeedData fav = addFeed(0, 99, "old fav", 1);
        fav.setIsFavorite(1);
        db().UpdateFeedFavorite(fav);

        ActivityController<CompactSiteActivity> c = Robolectric.buildActivity(CompactSiteActivity.class).setup();
        CompactSiteActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals(List.of("A 0", "B 0", "B 1"), titles(pager));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // Clicking the third tab must move the pager and also check the matching drawer row.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView drawer = a.findViewById(R.id.list_slidermenu);
        assertEquals(2, drawer.getCheckedItemPosition());
        List<String> counts = new ArrayList<>();
        // Counter texts of the first three drawer rows, built through the adapter so no layout
        // pass is needed.
        for (int i = 0; i < 3; i++)
            counts.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.counter)).getText().toString());
        assertEquals(List.of("0", "0", "2"), counts);
        // The link also runs the other way: a drawer row click selects the matching page.
        drawer.performItemClick(null, 1, 1);
        assertEquals(1, pager.getCurrentItem());

        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        toggle(a, layout);
        assertTrue(layout.isDrawerOpen(Gravity.LEFT));
        toggle(a, layout);
        assertFalse(layout.isDrawerOpen(Gravity.LEFT));

        ImageBadgeView badge = a.findViewById(R.id.image_notification);
        assertEquals(2, badge.getBadgeValue());
        // Reading one notification and cycling through pause and resume must bring the badge from
        // 2 down to 1, so the count is taken again on resume.
        note.setIsRead(1);
        db().UpdateFeedRead(note);
        c.pause().resume();
        assertEquals(1, badge.getBadgeValue());
        badge.performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After a full teardown, item 99 keeps only its favourite feed.
        c.pause().stop().destroy();
        assertEquals("old fav", db().getFeedDatabySiteItemID(99).get(0).getTitle());
        assertEquals(1, db().getFeedDatabySiteItemID(99).size());
    }

    /**
     * Reduces a started intent to text the expected patterns can match. An explicit intent gives
     * its class name. Otherwise it gives the action with the data, or for a chooser the wrapped
     * intent's action, data and EXTRA_TEXT. null gives an empty string, which none of the patterns
     * match.
     */
    private static String describe(Intent i) {
        if (i == null) return "";
        if (i.getComponent() != null) return i.getComponent().getClassName();
        Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
        return i.getAction() + " " + (in == null ? i.getDataString() : in.getAction() + " " + in.getDataString() + " " + in.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Depth-first search for the first ListView under v, used to reach the rows of the popup the
     * settings icon opens.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) if (list(g.getChildAt(i)) != null) return list(g.getChildAt(i));
        return null;
    }

    @Test
    public void menuItemsOpenTheirScreensAndSearchStores() {
        CompactSiteActivity a = Robolectric.setupActivity(CompactSiteActivity.class);
        // ids and expected run in parallel, and the popup is clicked by row index n, so its rows
        // must be in this order. expected[n] is a regex over describe's output, or "dialog" for an
        // entry that only shows a dialog.
        int[] ids = {R.id.nav_addmore, R.id.action_settings, R.id.nav_favorite, R.id.nav_share, R.id.nav_contact,
                R.id.nav_about, R.id.action_switch, R.id.nav_rate};
        String[] expected = {"SelectCountryActivity", "UserSettingActivity", "FavoriteArticlesActivity",
                "CHOOSER.*SEND .*details\\?id=com.fenrivik.zanewspapers", "DIAL tel:\\+0000000000", "dialog",
                "MainActivity", "VIEW market://details\\?id=com.fenrivik.zanewspapers"};
        // Pass 0 goes through the settings popup and pass 1 through the options menu items, so
        // both routes must reach the same screens.
        for (int menu = 0; menu < 2; menu++) {
            for (int n = 0; n < ids.length; n++) {
                // Reset each round because the action_switch entry sets the layout to 1, which is
                // checked at the end of that round.
                settings.setFullLayout(0);
                // A dialog left over from an earlier round must not be taken for one this entry
                // opened.
                Dialog before = ShadowDialog.getLatestDialog();
                if (menu == 0) {
                    a.findViewById(R.id.ic_settings).performClick();
                    ListView items = list(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView());
                    items.performItemClick(null, n, n);
                } else {
                    shadowOf(a).clickMenuItem(ids[n]);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Dialog d = ShadowDialog.getLatestDialog();
                String got = describe(shadowOf(a).getNextStartedActivity());
                // A new dialog is either the contact dialog, whose email row must send a mailto
                // intent before its phone row's intent becomes the result, or any other dialog,
                // recorded as "dialog".
                if (d != before && d.isShowing()) {
                    View phone = d.findViewById(R.id.layout_phone);
                    if (phone != null) {
                        d.findViewById(R.id.layout_email).performClick();
                        assertTrue(describe(shadowOf(a).getNextStartedActivity()).contains("SENDTO mailto:"));
                        phone.performClick();
                    }
                    got = phone != null ? describe(shadowOf(a).getNextStartedActivity()) : "dialog";
                    d.dismiss();
                }
                // From the options menu the contact entry gives an email chooser instead of the
                // dialog, so the expectation changes for that pass only.
                if (menu == 1 && ids[n] == R.id.nav_contact) expected[n] = "CHOOSER.*SENDTO mailto:";
                assertTrue(got, Pattern.compile(expected[n], Pattern.DOTALL).matcher(got).find());
                if (ids[n] == R.id.action_switch) assertEquals(1, settings.getFullLayout());
            }
        }
        // One of the entries finishes the activity, yet Robolectric still lets the test use its
        // views below.
        assertTrue(a.isFinishing());

        ((SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("rain", true);
        // A submitted search must leave 0 stored under this key; -1 would mean nothing was
        // written.
        assertEquals(0, a.getPreferences(0).getInt("com.fenrivik.zanewspapers.PREFERENCE_FILE_KEY", -1));
    }

    /**
     * Makes the next launch check for updates by enabling checks and setting the last check date
     * to 0, then builds the activity.
     */
    private CompactSiteActivity check() {
        settings.setCheckUpdate(true);
        settings.setUpdateCheckDate(0);
        return Robolectric.setupActivity(CompactSiteActivity.class);
    }

    @Test
    public void updateCheckAppliesServerList() throws Exception {
        // The server's list does not have Old, so the dialog must offer to delete it.
        addSite("Old", 0, BASE + "veldpost/sport.xml");
        // Alters the server's list so that Veld Post differs from what is stored, which gives the
        // "Update" line below.
        changedVeldPost();
        CompactSiteActivity a = Robolectric.setupActivity(CompactSiteActivity.class);
        waitFor(() -> updateDialog() != null);
        Dialog d = updateDialog();
        assertEquals("\n - New: Karoo Courier,Highveld Herald,Cape Courrier \n - Update: Veld Post \n - Delete: Old \n",
                ((TextView) d.findViewById(R.id.txtMoreDetail)).getText().toString());
        d.findViewById(R.id.btnUpdateNow).performClick();
        ViewPager pager = a.findViewById(R.id.pager);
        // The new list is applied in the background, so the test polls until the page count is no
        // longer 3.
        waitFor(() -> pager.getAdapter().getCount() != 3);
        assertEquals(List.of("News", "Sports", "Karoo Courier", "Latest", "Cape Courrier"), titles(pager));
        // the pages shown (the first two) are those of the first two feeds, not the old list's
        Set<Integer> paged = new HashSet<>();
        // getFragments holds only the page fragments the pager has created, so this collects the
        // item IDs those pages were given.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DetailSitePageFragment) paged.add(f.getArguments().getInt("siteItemIDSelected"));
        List<SiteItem> items = db().GetAllSiteCompactItem();
        assertEquals(Set.of(items.get(0).getID(), items.get(1).getID()), paged);
        // Applying the list stores version 2 and switches further checks off.
        assertEquals(2, settings.getDatabaseVersion());
        assertFalse(settings.getCheckUpdate());
    }

    @Test
    public void declinedVersionIsNotOfferedAgain() {
        check();
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btnNoThanks).performClick();
        // Declining records the offered version, 1, as the one to skip.
        assertEquals(1, settings.getDatabaseVersionIgnoreKey());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.DUAL_THREAD_EXECUTOR;
        long done = pool.getCompletedTaskCount();
        check();
        // The second check runs on the pool. Waiting for one more completed task and an idle,
        // empty pool ensures a missing dialog means the check ran and chose not to show one.
        waitFor(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Runs whatever the finished check posted to the main thread before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    @Test
    public void whatsNewOnceThenRatingUntilDeclined() {
        // One entry per launch: the latest alert dialog's title, or "-" when no new alert dialog
        // was shown.
        List<String> shown = new ArrayList<>();
        AlertDialog last = null;
        for (int launch = 1; launch <= 4; launch++) {
            Robolectric.setupActivity(CompactSiteActivity.class);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            shown.add(d == last ? "-" : shadowOf(d).getTitle().toString());
            // Only the rating dialog on the third launch is declined, so the fourth launch must
            // offer nothing.
            if (d != last && launch == 3) d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            last = d;
        }
        assertEquals(List.of("What's new", "-", "Rate this app", "-"), shown);
    }
}

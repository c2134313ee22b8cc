package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.BASE;
import static com.fenrivik.zanewspapers.TestSupport.addSite;
import static com.fenrivik.zanewspapers.TestSupport.byText;
import static com.fenrivik.zanewspapers.TestSupport.db;
import static com.fenrivik.zanewspapers.TestSupport.updateDialog;
import static com.fenrivik.zanewspapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullLayoutTest {
    /**
     * a and b are the stored sites; main and list are built anew in setUp for each test.
     */
    private Site a, b;
    private ActivityController<MainActivity> main;
    private ListView list;

    @Before
    public void setUp() {
        // Update checking is switched off for every test. updateCheckKeepsEachFeedOnce turns it on
        // again through changedVeldPost.
        new Settings(TestSupport.context()).setCheckUpdate(false);
        b = addSite("B", 1, BASE + "none/b");
        // A gets two feeds, so its detail pager has two pages; B has one.
        a = addSite("A", 0, BASE + "none/a0", BASE + "none/a1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        list = main.get().findViewById(R.id.siteList);
    }

    private List<String> rows() {
        // Pending main-looper work runs first so the adapter's latest data is laid out.
        // getChildCount counts only rows that have a view.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtSiteName)).getText().toString());
        return names;
    }

    private Intent next() {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /**
     * Opens the row's popup menu and clicks each entry whose text equals title; a title that is
     * not in the menu clicks nothing.
     */
    private void popup(int row, String title) {
        list.getChildAt(row).findViewById(R.id.button_popup).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals(title)) menu.performItemClick(null, i, 0);
    }

    @Test
    public void listOpensSitesAndSetup() {
        assertEquals(List.of("A", "B"), rows());
        // Row 1 is B because A sorts first by position, so the detail intent must carry B's ID as
        // SITE_ID.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = next();
        assertEquals(DetailSiteActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(b.getID(), detail.getIntExtra("SITE_ID", 0));
        main.get().findViewById(R.id.fab).performClick();
        assertEquals(SelectCountryActivity.class.getName(), next().getComponent().getClassName());

        // The detail intent is reused with SITE_ID replaced by A's ID. Page 1's title is 'A 1'
        // because addSite names each item after its site plus its index.
        DetailSiteActivity site = Robolectric.buildActivity(DetailSiteActivity.class, detail.putExtra("SITE_ID", a.getID())).setup().get();
        assertEquals("A", site.getTitle().toString());
        ViewPager pager = site.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("A 1", pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void popupEditsDeletesAndTellsHowToReorder() {
        // Reorder only shows a hint toast; it does not move the row.
        popup(0, "Reorder");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reordering_newspaper), ShadowToast.getTextOfLatestToast());
        popup(1, "Edit");
        Intent edit = next();
        assertEquals(b.getID(), edit.getIntExtra("SITE_ID", 0));

        EditSiteActivity editor = Robolectric.buildActivity(EditSiteActivity.class, edit).setup().get();
        EditText name = editor.findViewById(R.id.editSiteName);
        // A blank name fails: an error is set on the field and the editor stays open until a real
        // name is saved.
        name.setText(" ");
        byText(editor.getWindow().getDecorView(), "Save").performClick();
        assertNotNull(name.getError());
        assertFalse(editor.isFinishing());
        name.setText("Bee");
        byText(editor.getWindow().getDecorView(), "Save").performClick();
        assertTrue(editor.isFinishing());
        // The main activity is cycled back to resumed, and the list view is looked up again before
        // the renamed row is expected.
        main.pause().stop().restart().start().resume();
        list = main.get().findViewById(R.id.siteList);
        assertEquals(List.of("A", "Bee"), rows());

        // Delete asks for confirmation first. Only the positive button removes A from both the
        // list and the database and shows the named toast.
        popup(0, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Bee"), rows());
        assertEquals(1, db().getAllSite().size());
        assertEquals("A was deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragStoresNewOrder() {
        View first = list.getChildAt(0);
        // down is both the gesture's start time and the first event's time; y is the middle of the
        // first row.
        int y = first.getHeight() / 2, down = (int) SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The finger stays down while the looper advances a second, before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finger moves down in quarter-row steps to two row heights below the start, past B's
        // row, and is released there.
        for (int dy = 0; dy <= first.getHeight() * 2; dy += first.getHeight() / 4)
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y + first.getHeight() * 2, 0));
        // The new order must show in the list and be stored, with B first in getAllSite.
        assertEquals(List.of("B", "A"), rows());
        assertEquals("B", db().getAllSite().get(0).GetSiteName());
    }

    @Test
    public void updateCheckKeepsEachFeedOnce() throws Exception {
        // changedVeldPost makes the check due and serves a version 2 list, as country UP, in which
        // Sport is renamed Sports. A fresh activity is then started so the check runs.
        TestSupport.startServer();
        Site veld = TestSupport.changedVeldPost();
        list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.siteList);
        waitFor(() -> updateDialog() != null);
        updateDialog().findViewById(R.id.btnUpdateNow).performClick();
        // After Update now, the list must hold the four served sites; A and B from setUp are not
        // among the expected rows.
        waitFor(() -> rows().size() == 4);
        assertEquals(List.of("Veld Post", "Karoo Courier", "Highveld Herald", "Cape Courrier"), rows());
        List<String> feeds = new ArrayList<>();
        // Veld Post must keep exactly two feeds, News and Sports, so the renamed feed replaced
        // Sport rather than being added as a third.
        for (SiteItem item : db().getSiteItemsBySiteID(veld.getID())) feeds.add(item.getSiteItemName());
        assertEquals(List.of("News", "Sports"), feeds);
    }

    @Test
    public void compactItemSwitchesBack() {
        // With the full layout set, the compact menu item must store layout 0, start the compact
        // screen and finish this one.
        new Settings(main.get()).setFullLayout(1);
        shadowOf(main.get()).clickMenuItem(R.id.action_compact);
        assertEquals(0, new Settings(main.get()).getFullLayout());
        assertEquals(CompactSiteActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }
}

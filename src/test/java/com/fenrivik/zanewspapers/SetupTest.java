package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.BASE;
import static com.fenrivik.zanewspapers.TestSupport.byText;
import static com.fenrivik.zanewspapers.TestSupport.db;
import static com.fenrivik.zanewspapers.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.fenrivik.zanewspapers.Model.Site;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    /**
     * Waits until activity starts another activity, and fails unless that intent targets the
     * expected class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Activity newspapers(Intent intent) {
        Activity screen = Robolectric.buildActivity(SelectNewspapersActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listViewNewspapers);
        // Returns once the adapter holds four newspapers, the size of the served ZA list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return screen;
    }

    private static void click(Activity activity, String text) {
        byText(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void firstSetupStoresChosenSitesAndTopics() throws Exception {
        TestSupport.startServer();
        Settings settings = new Settings(TestSupport.context());
        Activity country = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView countries = country.findViewById(R.id.listCountries);
        // Row 0 of the country list must be ZA, as the next assertion checks.
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        Intent choose = next(country, SelectNewspapersActivity.class);
        assertEquals("ZA", choose.getStringExtra("COUNTRY_CODE"));

        Activity screen = newspapers(choose);
        ListView list = screen.findViewById(R.id.listViewNewspapers);
        // Icons arrive after the rows, so the test waits until the first site's icon path is the
        // served red.png. It then expects every row checked.
        waitFor(() -> (BASE + "img/red.png").equals(((Site) list.getAdapter().getItem(0)).GetSiteIconPath()));
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++)
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.cbBox)).isChecked());
        // None unchecks the rows. Next then refuses with a 'No newspaper' alert and stores no
        // site.
        click(screen, "None");
        click(screen, "Next");
        assertEquals("No newspaper", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, db().getAllSite().size());

        click(screen, "All");
        click(screen, "Next");
        Intent topics = next(screen, NotificationTopicActivity.class);
        assertEquals("SelectNewsPaper", topics.getStringExtra("SelectNewsPaper"));
        // Four sites must give five compact items. Settings must record database version 1,
        // country ZA and a nonzero update-check date, and the hot trend URL arrives later from a
        // background request.
        assertEquals(4, db().getAllSite().size());
        assertEquals(5, db().GetAllSiteCompactItem().size());
        assertEquals(1, settings.getDatabaseVersion());
        assertEquals("ZA", settings.getCountryCodeSelected());
        assertNotEquals(0, settings.getUpdateCheckDate());
        waitFor(() -> settings.getHotTrendURLNew().equals(BASE + "trends/ZA.xml"));

        Activity topic = Robolectric.buildActivity(NotificationTopicActivity.class, topics).setup().get();
        ListView topicList = topic.findViewById(R.id.listTopics);
        // Rows 0 and 2 are chosen, so exactly two topics must be stored after Done.
        topicList.performItemClick(topicList.getChildAt(0), 0, 0);
        topicList.performItemClick(topicList.getChildAt(2), 2, 2);
        click(topic, "Done");
        next(topic, MainActivity.class);
        assertEquals(2, db().getAllFCMTopic().size());

        // with topics stored, setup goes straight to the main screen
        Activity again = newspapers(choose);
        click(again, "Next");
        next(again, MainActivity.class);
    }

    @Test
    public void failedListDownloadFreesTheScreen() throws Exception {
        TestSupport.startServer();
        Activity screen = Robolectric.buildActivity(SelectNewspapersActivity.class,
                new Intent().putExtra("COUNTRY_CODE", "XX")).setup().get();
        // The list request for XX fails, so the test waits for the loading dialog to close instead
        // of waiting for rows.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no rows loaded, All followed by Next must still give the no-newspaper alert rather
        // than move on.
        click(screen, "All");
        click(screen, "Next");
        assertEquals("No newspaper", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}

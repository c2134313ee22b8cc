/*
 * Checks the smaller screens: the notification list, the favourites list, and the settings screen
 * whose values the feed rows then use. Each activity is built under Robolectric over feeds seeded
 * through TestSupport. open keeps the activity in screen for intent checks and idles the main
 * looper so the list has laid out its rows before getChildAt reads them.
 */
package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.addFeed;
import static com.fenrivik.zanewspapers.TestSupport.db;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    private Activity screen;

    private ListView open(Class<? extends Activity> type) {
        screen = Robolectric.buildActivity(type).setup().get();
        ListView list = screen.findViewById(R.id.listArticles);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static TextView title(ListView list, int row) {
        return list.getChildAt(row).findViewById(R.id.txtFeedTitle);
    }

    @Test
    public void notificationsNewestFirstAndReadWhenOpened() {
        // Times 1 and 2, so "newer" must be the first row.
        addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "older", 1);
        addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "newer", 2);
        ListView list = open(NotificationActivity.class);
        assertEquals("newer", title(list, 0).getText().toString());
        assertEquals("older", title(list, 1).getText().toString());
        // Opening a row marks it read, leaving one unread, and starts a VIEW intent.
        list.getChildAt(0).performClick();
        assertEquals(1, db().CountFeedDataUnRead(DatabaseHelper.NOTIFICATION_FEED_ID));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void favouriteUnmarkedByLongPress() {
        FeedData feed = addFeed(1, 1, "kept", 1);
        feed.setIsFavorite(1);
        db().UpdateFeedFavorite(feed);
        ListView list = open(FavoriteArticlesActivity.class);
        // Favourite rows show the title with a star prefix.
        assertEquals("★ kept", title(list, 0).getText().toString());
        list.getChildAt(0).performLongClick();
        assertEquals(0, db().getFavoriteFeeds().size());
    }

    @Test
    public void settingsStoredAndReadByFeedRows() {
        screen = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        ((SeekBar) screen.findViewById(R.id.seekTextSize)).setProgress(8);
        screen.findViewById(R.id.radioFull).performClick();
        Settings settings = new Settings(screen);
        assertEquals(20, settings.getTextSize());
        assertEquals(1, settings.getFullLayout());

        addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "sized", 1);
        // The stored size is in sp, so the row title's pixel size must equal 20 sp under the
        // screen's display metrics.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, screen.getResources().getDisplayMetrics());
        assertEquals(px, title(open(NotificationActivity.class), 0).getTextSize(), 0.01);
    }
}

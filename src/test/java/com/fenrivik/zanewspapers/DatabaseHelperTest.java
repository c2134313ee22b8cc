/*
 * Exercises DatabaseHelper on Robolectric's SQLite: sites and compact items ordered by position,
 * lookups of unknown sites and URLs, deletes that reach items and feeds, feed order and unread
 * counts, and pruning of old feeds. Rows are seeded with TestSupport.addSite and addFeed. Judging
 * by the expected names, addSite names each item after its site and index.
 */
package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.addFeed;
import static com.fenrivik.zanewspapers.TestSupport.addSite;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper db = TestSupport.db();

    private static List<String> itemNames(List<SiteItem> items) {
        List<String> names = new ArrayList<>();
        for (SiteItem item : items) names.add(item.getSiteItemName());
        return names;
    }

    @Test
    public void sitesAndCompactItemsFollowPositions() {
        // B's item 0 is moved to position 5, so the compact list gives B 1 before B 0.
        SiteItem late = addSite("B", 2, "http://b/0", "http://b/1").getSiteItemList().get(0);
        addSite("A", 1, "http://a/0");
        late.setPosition(5);
        db.UpdateSiteItem(late);
        // Site positions are C 0, A 1 and B 2, so getAllSite starts C, A and the highest position
        // is 2.
        addSite("C", 0);

        List<Site> sites = db.getAllSite();
        assertEquals("C", sites.get(0).GetSiteName());
        assertEquals("A", sites.get(1).GetSiteName());
        assertEquals(2, db.GetMaxSitePosition());
        assertEquals(List.of("A 0", "B 1", "B 0"), itemNames(db.GetAllSiteCompactItem()));
    }

    @Test
    public void unknownSiteIsEmpty() {
        // Unknown keys give an empty Site object rather than null: a null name for an ID, and ID 0
        // for a URL.
        assertNull(db.getSiteByID(42).GetSiteName());
        assertEquals(0, db.getSiteByURL("http://none/").getID());
    }

    @Test
    public void deletesCascadeToItemsAndFeeds() {
        Site kept = addSite("Kept", 0, "http://k/0");
        Site gone = addSite("Gone", 1, "http://g/0", "http://g/1");
        long now = Utitlites.ConvertDateToLong(new Date());
        SiteItem keptItem = kept.getSiteItemList().get(0);
        addFeed(kept.getID(), keptItem.getID(), "kept feed", now);
        for (SiteItem item : gone.getSiteItemList()) addFeed(gone.getID(), item.getID(), "gone feed", now);

        // Deleting a site removes its items and their feeds but leaves the feeds of other sites.
        db.DeleteSite(gone);
        assertEquals(0, db.getSiteItemsBySiteID(gone.getID()).size());
        // Looks up the feed made for "gone feed" by the link addFeed gives that title; 0 means it
        // no longer exists.
        assertEquals(0, db.CheckFeedExists("http://news.example/gone-feed", gone.getSiteItemList().get(1).getID()));
        assertEquals(1, db.getFeedDatabySiteItemID(keptItem.getID()).size());

        // Deleting a single item removes its feeds but not its site.
        db.DeleteSiteItem(keptItem);
        assertEquals(0, db.getFeedDatabySiteItemID(keptItem.getID()).size());
        assertEquals("Kept", db.getSiteByID(kept.getID()).GetSiteName());
    }

    @Test
    public void feedsNewestFirstAndUnreadCounted() {
        Site site = addSite("S", 0, "http://s/0");
        int item = site.getSiteItemList().get(0).getID();
        FeedData first = addFeed(site.getID(), item, "first one", 1);
        addFeed(site.getID(), item, "second one", 1);
        addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "notification", 1);

        // Both feeds have time 1, and the one added last is listed first.
        assertEquals("second one", db.getFeedDatabySiteItemID(item).get(0).getTitle());
        assertEquals(1, db.CheckFeedExists(first.getLink(), item));
        // CheckFeedExists matches on both link and item, so the same link under the notification
        // item counts 0.
        assertEquals(0, db.CheckFeedExists(first.getLink(), DatabaseHelper.NOTIFICATION_FEED_ID));
        first.setIsRead(1);
        db.UpdateFeedRead(first);
        assertEquals(1, db.CountFeedDataUnRead(item));
        // After one of the two feeds is read, the status string is the unread count, "1".
        assertEquals("1", db.getFeedStatusBySiteItem(item));
        assertEquals(1, db.CountFeedDataUnRead(DatabaseHelper.NOTIFICATION_FEED_ID));
    }

    @Test
    public void pruningRemovesOldFeedsOfItsKindAndKeepsFavourites() {
        // Eight days back, past the 7-day limit used below.
        long old = Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000));
        long recent = Utitlites.ConvertDateToLong(new Date());
        addFeed(1, 1, "old", old);
        addFeed(1, 1, "recent", recent);
        FeedData favourite = addFeed(1, 1, "old favourite", old);
        favourite.setIsFavorite(1);
        db.UpdateFeedFavorite(favourite);
        addFeed(0, DatabaseHelper.NOTIFICATION_FEED_ID, "old notification", old);

        // Drops the old ordinary feed but keeps the recent one and the favourite. It also leaves
        // the old notification, which only DeleteNotificationFeedsAfterDay removes.
        db.DeleteFeedsAfterDay(7);
        assertEquals(2, db.getFeedDatabySiteItemID(1).size());
        assertEquals(1, db.getFavoriteFeeds().size());
        assertEquals(1, db.CountFeedDataUnRead(DatabaseHelper.NOTIFICATION_FEED_ID));

        db.DeleteNotificationFeedsAfterDay(7);
        assertEquals(0, db.CountFeedDataUnRead(DatabaseHelper.NOTIFICATION_FEED_ID));
    }
}

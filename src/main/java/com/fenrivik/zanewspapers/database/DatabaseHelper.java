/*
 * SQLite store over four tables: site, site_item (a site's feeds), feed (downloaded articles) and
 * fcm_topic. Site, item and feed reads go through querySites, querySiteItems and queryFeeds, which
 * read columns by index. Because of that, every SELECT must list its columns in the order of the
 * matching *_COLUMNS constant. Feeds that belong to no stored site item use reserved site_item_id
 * values. Age-based cleanup compares load_time with a yyyyMMddHHmmss number.
 */
package com.fenrivik.zanewspapers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrivik.zanewspapers.Model.FCMTopic;
import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.Utitlites;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sites, their items (feeds), the downloaded articles and the subscribed notification topics.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // Site item ids of the feeds that belong to no stored site item.
    public static final int NOTIFICATION_FEED_ID = 7777777;
    public static final int IMAGE_FEED_ID = 7777778;
    public static final int HOT_TRENDS_FEED_ID = 7777779;
    public static final int HOT_TOPICS_FEED_ID = 7777780;

    /**
     * Comma-separated list for the NOT IN clause in DeleteFeedsAfterDay, so general cleanup leaves
     * the four reserved kinds to their own delete methods.
     */
    private static final String SPECIAL_FEED_IDS = NOTIFICATION_FEED_ID + "," + IMAGE_FEED_ID + "," + HOT_TRENDS_FEED_ID + "," + HOT_TOPICS_FEED_ID;
    /**
     * querySites reads columns by this order, from index 0 to 8, so adding or moving a column
     * means changing both.
     */
    private static final String SITE_COLUMNS = "id, name, url, icon, description, country_code, is_default, position, modify";
    /**
     * querySiteItems reads columns by this order, from index 0 to 12. GetAllSiteCompactItem
     * repeats the same order with an i. prefix.
     */
    private static final String ITEM_COLUMNS = "id, site_id, name, url, name_backup, url_backup, encoding, is_favorite, is_sync, position, is_default, is_hide, loaded_time";
    /**
     * queryFeeds reads columns by this order, from index 0 to 10.
     */
    private static final String FEED_COLUMNS = "id, site_id, site_item_id, title, link, link_image, description, pub_date, load_time, is_read, is_favorite";

    public DatabaseHelper(Context context) {
        // The schema version is 1 and onUpgrade is empty, so raising this number would leave
        // existing tables unchanged.
        super(context, "newspapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No foreign keys are declared, so DeleteSite and DeleteSiteItem remove the child rows
        // themselves.
        db.execSQL("CREATE TABLE site (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT, icon TEXT, description TEXT, country_code TEXT, is_default INTEGER, position INTEGER, modify INTEGER)");
        db.execSQL("CREATE TABLE site_item (id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, name TEXT, url TEXT, name_backup TEXT, url_backup TEXT, encoding TEXT, is_favorite INTEGER, is_sync INTEGER, position INTEGER, is_default INTEGER, is_hide INTEGER, loaded_time INTEGER)");
        // is_read and is_favorite default to 0, but InsertFeedData writes both explicitly.
        db.execSQL("CREATE TABLE feed (id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER, site_item_id INTEGER, title TEXT, link TEXT, link_image TEXT, description TEXT, pub_date TEXT, load_time INTEGER, is_read INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE fcm_topic (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Sites

    public ArrayList<Site> getAllSite() {
        // Sorting by id after position keeps sites that share a position in insertion order.
        return querySites("SELECT " + SITE_COLUMNS + " FROM site ORDER BY position, id");
    }

    /**
     * An empty Site (no name, id 0) when no site has this id.
     */
    public Site getSiteByID(int id) {
        List<Site> sites = querySites("SELECT " + SITE_COLUMNS + " FROM site WHERE id = ?", String.valueOf(id));
        return sites.isEmpty() ? new Site() : sites.get(0);
    }

    public Site getSiteByURL(String url) {
        // Like getSiteByID, this returns an empty Site when nothing matches. If several rows share
        // the url, it returns the first row the query gives.
        List<Site> sites = querySites("SELECT " + SITE_COLUMNS + " FROM site WHERE url = ?", url);
        return sites.isEmpty() ? new Site() : sites.get(0);
    }

    public boolean checkSiteExist(Site site) {
        // Matches by url only, so a stored site with the same url under another name counts as
        // existing.
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM site WHERE url = ?", new String[]{site.GetSiteURL()}) > 0;
    }

    public int GetMaxSitePosition() {
        // IFNULL makes an empty table give 0 instead of null.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT IFNULL(MAX(position), 0) FROM site", null);
    }

    /**
     * Stores the site alone and gives it back with its new id; its items are inserted by the caller.
     */
    public Site InsertSite(Site site) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value then
        // becomes the site's id.
        site.setID((int) getWritableDatabase().insert("site", null, siteValues(site)));
        return site;
    }

    public void UpdateSite(Site site) {
        // siteValues writes every column from the object, so any field left unset on the Site
        // overwrites the stored value.
        getWritableDatabase().update("site", siteValues(site), "id = ?", new String[]{String.valueOf(site.getID())});
    }

    /**
     * Removes the site, its items and their feeds.
     */
    public void DeleteSite(Site site) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(site.getID())};
        // The transaction applies the three deletes together. Feeds go first because their
        // subquery still needs the site_item rows to find which feeds belong to the site.
        db.beginTransaction();
        try {
            db.delete("feed", "site_item_id IN (SELECT id FROM site_item WHERE site_id = ?)", args);
            db.delete("site_item", "site_id = ?", args);
            db.delete("site", "id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Site items

    /**
     * The items of every site: sites by position, then each site's items by position.
     */
    public List<SiteItem> GetAllSiteCompactItem() {
        // The i. prefixes are needed because site also has id, name and url columns. The inner
        // join drops items whose site_id has no site row.
        return querySiteItems("SELECT i.id, i.site_id, i.name, i.url, i.name_backup, i.url_backup, i.encoding, i.is_favorite, i.is_sync, i.position, i.is_default, i.is_hide, i.loaded_time"
                + " FROM site_item i JOIN site s ON s.id = i.site_id ORDER BY s.position, s.id, i.position, i.id");
    }

    public List<SiteItem> getSiteItemsBySiteID(int siteID) {
        return querySiteItems("SELECT " + ITEM_COLUMNS + " FROM site_item WHERE site_id = ? ORDER BY position, id", String.valueOf(siteID));
    }

    public SiteItem getSiteItemsByID(int id) {
        List<SiteItem> items = querySiteItems("SELECT " + ITEM_COLUMNS + " FROM site_item WHERE id = ?", String.valueOf(id));
        // Returns an empty SiteItem when no item has this id.
        return items.isEmpty() ? new SiteItem() : items.get(0);
    }

    public void InsertSiteItem(SiteItem siteItem) {
        // The new row id is set on the passed object, or -1 if the insert fails.
        siteItem.setID((int) getWritableDatabase().insert("site_item", null, siteItemValues(siteItem)));
    }

    public void UpdateSiteItem(SiteItem siteItem) {
        getWritableDatabase().update("site_item", siteItemValues(siteItem), "id = ?", new String[]{String.valueOf(siteItem.getID())});
    }

    /**
     * Removes the item and its feeds.
     */
    public void DeleteSiteItem(SiteItem siteItem) {
        String[] args = {String.valueOf(siteItem.getID())};
        // Feeds are deleted first, then the item, both keyed by the item's id. Unlike DeleteSite,
        // these run as two separate statements.
        getWritableDatabase().delete("feed", "site_item_id = ?", args);
        getWritableDatabase().delete("site_item", "id = ?", args);
    }

    // Feeds

    /**
     * 0 when this link is not stored for this site item.
     */
    public int CheckFeedExists(String link, int siteItemID) {
        // Returns a count, so it can exceed 1 when the same link was stored more than once.
        // String.valueOf turns a null link into the text "null".
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM feed WHERE link = ? AND site_item_id = ?",
                new String[]{String.valueOf(link), String.valueOf(siteItemID)});
    }

    public void InsertFeedData(FeedData feedData) {
        ContentValues values = new ContentValues();
        values.put("site_id", feedData.getSiteID());
        values.put("site_item_id", feedData.getSiteItemID());
        values.put("title", feedData.getTitle());
        values.put("link", feedData.getLink());
        values.put("link_image", feedData.getLinkImage());
        values.put("description", feedData.getDescription());
        // The publication date is stored as text, while load_time is a number that
        // deleteFeedsAfterDay compares.
        values.put("pub_date", feedData.getPubDateString());
        values.put("load_time", feedData.getLoadTime());
        values.put("is_read", feedData.getIsRead());
        values.put("is_favorite", feedData.getIsFavorite());
        // The new row id is set back on the object, so later UpdateFeedRead and UpdateFeedFavorite
        // calls can find the row.
        feedData.setID((int) getWritableDatabase().insert("feed", null, values));
    }

    /**
     * The item's feeds, the last stored first.
     */
    public ArrayList<FeedData> getFeedDatabySiteItemID(int siteItemID) {
        // Descending id puts the most recently inserted feed first, which is not necessarily the
        // latest pub_date.
        return queryFeeds("SELECT " + FEED_COLUMNS + " FROM feed WHERE site_item_id = ? ORDER BY id DESC", String.valueOf(siteItemID));
    }

    public ArrayList<FeedData> getFavoriteFeeds() {
        return queryFeeds("SELECT " + FEED_COLUMNS + " FROM feed WHERE is_favorite = 1 ORDER BY id DESC");
    }

    public List<FeedData> getFeedForSplashScreen() {
        // Returns at most 50 feeds of any site item, reserved ids included, with the most recently
        // inserted first.
        return queryFeeds("SELECT " + FEED_COLUMNS + " FROM feed ORDER BY id DESC LIMIT 50");
    }

    public void UpdateFeedRead(FeedData feedData) {
        // Writes only is_read from the object. Its id must already be set, either by
        // InsertFeedData or by a query.
        updateFeed(feedData.getID(), "is_read", feedData.getIsRead());
    }

    public void UpdateFeedFavorite(FeedData feedData) {
        updateFeed(feedData.getID(), "is_favorite", feedData.getIsFavorite());
    }

    public int CountFeedDataUnRead(int siteItemID) {
        // Rows with is_read = 0 are the unread ones.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM feed WHERE site_item_id = ? AND is_read = 0",
                new String[]{String.valueOf(siteItemID)});
    }

    /**
     * The drawer row's counter: the item's unread count.
     */
    public String getFeedStatusBySiteItem(int siteItemID) {
        return String.valueOf(CountFeedDataUnRead(siteItemID));
    }

    public void DeleteImageFeedsAfterDay(int days) {
        // The condition is a fragment built from a constant and concatenated into the SQL, while
        // the cutoff date stays a bound argument.
        deleteFeedsAfterDay("site_item_id = " + IMAGE_FEED_ID, days);
    }

    public void DeleteHotTrendsFeedsAfterDay(int days) {
        deleteFeedsAfterDay("site_item_id = " + HOT_TRENDS_FEED_ID, days);
    }

    public void DeleteHotTopicsFeedsAfterDay(int days) {
        deleteFeedsAfterDay("site_item_id = " + HOT_TOPICS_FEED_ID, days);
    }

    public void DeleteNotificationFeedsAfterDay(int days) {
        deleteFeedsAfterDay("site_item_id = " + NOTIFICATION_FEED_ID, days);
    }

    public void DeleteFeedsAfterDay(int days) {
        // Covers every feed outside the four reserved ids. Example: with days 2, a non-favourite
        // article loaded three days ago is deleted.
        deleteFeedsAfterDay("site_item_id NOT IN (" + SPECIAL_FEED_IDS + ")", days);
    }

    // Notification topics

    public List<FCMTopic> getAllFCMTopic() {
        List<FCMTopic> topics = new ArrayList<FCMTopic>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT name, code FROM fcm_topic ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                topics.add(new FCMTopic(cursor.getString(0), cursor.getString(1)));
            }
        }
        return topics;
    }

    public void InsertFCMTopic(FCMTopic topic) {
        ContentValues values = new ContentValues();
        values.put("name", topic.getTopicName());
        values.put("code", topic.getTopicCode());
        // Inserts without checking for an existing row. NotificationTopicActivity calls it only
        // for codes not already stored.
        getWritableDatabase().insert("fcm_topic", null, values);
    }

    public void DeleteFCMTopic(FCMTopic topic) {
        // Deletes by code only, so every row with that code goes and the topic's name is not used.
        getWritableDatabase().delete("fcm_topic", "code = ?", new String[]{topic.getTopicCode()});
    }

    // Helpers

    /**
     * Deletes the feeds of a kind stored more than the given number of days ago; favourites stay.
     */
    private void deleteFeedsAfterDay(String kind, int days) {
        // Multiplying by 24L makes the product a long, so large day counts do not overflow int.
        // Example: days 2 gives the yyyyMMddHHmmss number for exactly 48 hours ago. Each field has
        // a fixed width, so comparing these numbers orders them like the times.
        long before = Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
        // This relies on load_time having been stored in the same yyyyMMddHHmmss form. Favourites
        // are kept whatever their age.
        getWritableDatabase().delete("feed", kind + " AND is_favorite = 0 AND load_time < ?", new String[]{String.valueOf(before)});
    }

    private void updateFeed(int id, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // column is always one of the fixed names passed by UpdateFeedRead or UpdateFeedFavorite.
        getWritableDatabase().update("feed", values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * id is left out, so the same values serve both insert, where SQLite assigns the id, and
     * update, where the id selects the row.
     */
    private ContentValues siteValues(Site site) {
        ContentValues values = new ContentValues();
        values.put("name", site.GetSiteName());
        values.put("url", site.GetSiteURL());
        values.put("icon", site.GetSiteIconPath());
        values.put("description", site.getSiteDescription());
        values.put("country_code", site.getCountryCode());
        values.put("is_default", site.GetIsDefault());
        values.put("position", site.GetPosition());
        values.put("modify", site.getModify());
        return values;
    }

    private ContentValues siteItemValues(SiteItem item) {
        ContentValues values = new ContentValues();
        values.put("site_id", item.getSiteID());
        values.put("name", item.getSiteItemName());
        values.put("url", item.getSiteItemURL());
        values.put("name_backup", item.getSiteItemNameBackup());
        values.put("url_backup", item.getSiteItemURLBackup());
        values.put("encoding", item.getEncoding());
        values.put("is_favorite", item.getIsFavorite());
        values.put("is_sync", item.getIsSync());
        values.put("position", item.getPosition());
        values.put("is_default", item.getIsDefault());
        values.put("is_hide", item.getIsHide());
        values.put("loaded_time", item.getLoadedTime());
        return values;
    }

    private ArrayList<Site> querySites(String sql, String... args) {
        ArrayList<Site> sites = new ArrayList<Site>();
        // Column indexes 0 to 8 follow SITE_COLUMNS.
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                Site site = new Site();
                site.setID(c.getInt(0));
                site.SetSiteName(c.getString(1));
                site.SetSiteURL(c.getString(2));
                site.SetSiteIconPath(c.getString(3));
                site.setSiteDescription(c.getString(4));
                site.setCountryCode(c.getString(5));
                site.SetIsDefault(c.getInt(6));
                site.SetPosition(c.getInt(7));
                site.setModify(c.getInt(8));
                sites.add(site);
            }
        }
        return sites;
    }

    private List<SiteItem> querySiteItems(String sql, String... args) {
        List<SiteItem> items = new ArrayList<SiteItem>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                SiteItem item = new SiteItem();
                item.setID(c.getInt(0));
                item.setSiteID(c.getInt(1));
                item.setSiteItemName(c.getString(2));
                item.setSiteItemURL(c.getString(3));
                item.setSiteItemNameBackup(c.getString(4));
                item.setSiteItemURLBackup(c.getString(5));
                item.setEncoding(c.getString(6));
                item.setIsFavorite(c.getInt(7));
                item.setIsSync(c.getInt(8));
                item.setPosition(c.getInt(9));
                item.setIsDefault(c.getInt(10));
                item.setIsHide(c.getInt(11));
                // loaded_time is read as a long, like load_time for feeds.
                item.setLoadedTime(c.getLong(12));
                items.add(item);
            }
        }
        return items;
    }

    private ArrayList<FeedData> queryFeeds(String sql, String... args) {
        ArrayList<FeedData> feeds = new ArrayList<FeedData>();
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                FeedData feed = new FeedData();
                feed.setID(c.getInt(0));
                feed.setSiteID(c.getInt(1));
                feed.setSiteItemID(c.getInt(2));
                feed.setTitle(c.getString(3));
                feed.setLink(c.getString(4));
                feed.setLinkImage(c.getString(5));
                feed.setDescription(c.getString(6));
                feed.setPubDateString(c.getString(7));
                // Read as a long because a 14-digit yyyyMMddHHmmss number is beyond int range.
                feed.setLoadTime(c.getLong(8));
                feed.setIsRead(c.getInt(9));
                feed.setIsFavorite(c.getInt(10));
                feeds.add(feed);
            }
        }
        return feeds;
    }
}

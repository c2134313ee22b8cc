/*
 * Tests DetailSiteActivity's feed page against the stub HTTP server. It covers RSS, RDF,
 * second-feed and sitemap parsing, reuse of stored articles, the download route set by the item's
 * IsFavorite field, charset handling, row clicks and favourites, and a pull to refresh during the
 * first download. store registers one site item whose URL is on the server, and open builds the
 * activity for that item's site. load waits until the progress bar hides and then rereads the
 * item, so tests see the load time, encoding and flag the download stored.
 */
package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivik.zanewspapers.Model.FeedAdapter;
import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {
    private final DatabaseHelper db = db();
    /**
     * Reread by load, so it holds what the page saved after downloading.
     */
    private SiteItem item;
    private Activity page;

    @Before
    public void server() throws Exception {
        startServer();
    }

    private void store(String path, String encoding, int viaServer) {
        item = addSite("S", 0, BASE + path).getSiteItemList().get(0);
        item.setEncoding(encoding);
        // viaServer is stored in the item's IsFavorite field: 1 sends the download through the
        // content server.
        item.setIsFavorite(viaServer);
        db.UpdateSiteItem(item);
    }

    private FeedAdapter open() {
        page = Robolectric.buildActivity(DetailSiteActivity.class,
                new Intent(context(), DetailSiteActivity.class).putExtra("SITE_ID", item.getSiteID())).setup().get();
        return (FeedAdapter) ((ListView) page.findViewById(R.id.listFeed)).getAdapter();
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private FeedAdapter load() {
        FeedAdapter rows = open();
        waitFor(() -> !shown(R.id.progessBar));
        item = db.getSiteItemsByID(item.getID());
        return rows;
    }

    /**
     * Moves the item's last load time, which decides whether opening the page downloads again.
     */
    private void setLoaded(long time) {
        item.setLoadedTime(time);
        db.UpdateSiteItem(item);
    }

    @Test
    public void eachFormatListsItsArticlesInFeedOrder() {
        // Each row holds the server path, then the title and image path of the first and second
        // articles (null where there is no image), then the first article's description, null for
        // the sitemap.
        String[][] feeds = {
                {"veldpost/news.xml", "Water restrictions eased in Pretoria", "img/blue.png", "New taxi rank opens in Soweto", "img/gold.png",
                        "The city eased its water restrictions after rain & storms filled the dams."},
                {"karoo/rdf.xml", "Good rains bring relief to sheep farmers", "img/green.png", "Telescope open day draws stargazers", null,
                        "Farmers near Graaff-Reinet report the best rains in years."},
                {"veldpost/sport.xml", "Lions beat Sharks in Durban thriller", "img/green.png", "Proteas name squad for the summer tests", null,
                        "A late try gave the Lions a 24-21 win at Kings Park."},
                {"highveld/sitemap.xml", "Gautrain extends evening service", null, "Johannesburg zoo welcomes two lion cubs", null, null}};
        for (String[] f : feeds) {
            // Each round adds a new site "S", so every format is read into a fresh item.
            store(f[0], null, 0);
            List<FeedData> rows = load().data;
            assertEquals(f[0], 2, rows.size());
            for (int i = 0; i < 2; i++) {
                assertEquals(f[1 + 2 * i], rows.get(i).getTitle());
                // Image paths are expected resolved against BASE.
                assertEquals(f[2 + 2 * i] == null ? null : BASE + f[2 + 2 * i], rows.get(i).getLinkImage());
                // Links must lie under the site folder's articles path, for example BASE +
                // "veldpost/articles/".
                assertTrue(rows.get(i).getLink().startsWith(BASE + f[0].split("/")[0] + "/articles/"));
            }
            assertEquals(f[5], rows.get(0).getDescription());
            assertFalse(shown(R.id.txtError));
        }
    }

    @Test
    public void storedArticlesShowAtOnceAndReloadAddsNoDuplicates() {
        store("veldpost/news.xml", null, 0);
        load();
        long recent = Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 120000));
        // Two minutes old counts as fresh: the page shows the 2 stored rows at once, without the
        // progress bar, and leaves the load time alone.
        setLoaded(recent);
        FeedAdapter rows = open();
        assertEquals(2, rows.getCount());
        assertFalse(shown(R.id.progessBar));
        assertEquals(recent, db.getSiteItemsByID(item.getID()).getLoadedTime());

        // Two hours old is stale: the page downloads again and moves the load time forward, yet
        // the same 2 articles are not stored twice.
        setLoaded(Utitlites.ConvertDateToLong(new Date(System.currentTimeMillis() - 7200000)));
        rows = load();
        assertTrue(item.getLoadedTime() > recent);
        assertEquals(2, rows.getCount());
        assertEquals("Water restrictions eased in Pretoria", rows.getItem(0).getTitle());
        assertEquals(2, db.getFeedDatabySiteItemID(item.getID()).size());
    }

    @Test
    public void serverRetryAndError() {
        // A path the server lacks must end with the error text shown.
        store("missing.xml", null, 0);
        open();
        waitFor(() -> shown(R.id.txtError));

        store("veldpost/sport.xml", null, 1);
        assertEquals(2, load().getCount());
        // an encoding the app can't decode gives no feed directly; the server reads it as UTF-8
        store("veldpost/news.xml", "x-unknown", 0);
        assertEquals(2, load().getCount());
        // The failed direct download also switched the item to the server route.
        assertEquals(1, item.getIsFavorite());
    }

    @Test
    public void declaredCharsetIsKeptForTheNextDownload() {
        store("courrier/feed.xml", null, 0);
        load();
        // The first download stores the charset the feed declares.
        assertEquals("ISO-8859-1", item.getEncoding());
        // A day count of -1 prunes the stored ordinary feeds, and a load time of 0 forces a new
        // download, which must decode the accented titles with the stored ISO-8859-1.
        db.DeleteFeedsAfterDay(-1);
        setLoaded(0);
        List<FeedData> rows = load().data;
        assertEquals("Café owners welcome the new harbour market", rows.get(0).getTitle());
        assertEquals("Müller wins the Überberg hill race", rows.get(1).getTitle());
    }

    @Test
    public void rowsOpenAndToggleFavourite() {
        store("veldpost/news.xml", null, 0);
        new Settings(context()).setTextSize(22);
        load();
        ListView list = page.findViewById(R.id.listFeed);
        View row = list.getChildAt(0);
        TextView title = row.findViewById(R.id.txtFeedTitle);
        assertEquals("Water restrictions eased in Pretoria", title.getText().toString());
        // Under Robolectric's default density 22 sp is 22 pixels, so the raw text size is
        // compared.
        assertEquals(22, title.getTextSize(), 0.1);
        // Clicking a row marks it read (1 of 2 left unread) and opens its link with a VIEW intent.
        row.performClick();
        assertEquals(1, db.CountFeedDataUnRead(item.getID()));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BASE + "veldpost/articles/1.html", view.getDataString());
        shadowOf(Looper.getMainLooper()).idle();
        // The row is fetched again after idling because the list redraws its rows, and a read row
        // is dimmed.
        assertTrue((row = list.getChildAt(0)).getAlpha() < 1);

        // Each long press toggles the favourite flag and shows the matching toast.
        row.performLongClick();
        assertEquals(1, db.getFavoriteFeeds().size());
        assertEquals(page.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        row.performLongClick();
        assertEquals(0, db.getFavoriteFeeds().size());
        assertEquals(page.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullDuringTheFirstDownloadStoresEachArticleOnce() throws Exception {
        // The same RSS the stub server serves for this path, with its {base} placeholder filled
        // in.
        byte[] rss = Files.readString(Paths.get("stubs/server/data/www/veldpost/news.xml")).replace("{base}", BASE).getBytes("UTF-8");
        AtomicInteger requests = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        HttpServer feed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every request blocks on release, holding the first download open while the pull happens.
        feed.createContext("/", ex -> {
            requests.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.sendResponseHeaders(200, rss.length);
            ex.getResponseBody().write(rss);
            ex.close();
        });
        // A cached pool lets a second request be accepted while the first is blocked, so a
        // duplicate download would be counted instead of waiting.
        feed.setExecutor(Executors.newCachedThreadPool());
        feed.start();
        try {
            // Port 0 gave a free port, which the site URL must carry.
            item = addSite("S", 0, "http://localhost:" + feed.getAddress().getPort() + "/news.xml").getSiteItemList().get(0);
            FeedAdapter rows = open();
            waitFor(() -> requests.get() == 1);
            SwipeRefreshLayout swipe = page.findViewById(R.id.activity_main_swipe_refresh_layout);
            // a pull shows the spinner and calls the page's listener (its animation needs frames)
            swipe.setRefreshing(true);
            // The listener field is private in SwipeRefreshLayout, so it is read through
            // reflection.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            shadowOf(Looper.getMainLooper()).idle();
            // Gives any second request half a second to arrive before the first is released.
            Thread.sleep(500);
            release.countDown();
            waitFor(() -> !swipe.isRefreshing() && !shown(R.id.progessBar));
            // Only the first request was made, and each article was stored once.
            assertEquals(1, requests.get());
            assertEquals(2, rows.getCount());
            assertEquals(2, db.getFeedDatabySiteItemID(item.getID()).size());
        } finally {
            // Released again so that no handler thread stays blocked if an assertion above failed
            // before stop.
            release.countDown();
            feed.stop(0);
        }
    }
}

package com.fenrivik.zanewspapers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: the server stand-in, waiting for background work, and stored data.
 */
final class TestSupport {
    static final String BASE = "http://localhost:8642/";
    private static boolean serverStarted;

    /** Starts the server stand-in (stubs/server) on base_url's port, unless it already runs. */
    static synchronized void startServer() throws Exception {
        if (serverStarted) return;
        try {
            Class.forName("StandInServer").getMethod("start", int.class, java.nio.file.Path.class)
                    .invoke(null, 8642, Paths.get("stubs/server/data"));
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) throw e;
        }
        serverStarted = true;
    }

    /** Runs the main looper until the condition holds; background tasks run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** The view under root showing exactly this text. */
    static android.view.View byText(android.view.View root, String text) {
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View found = byText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Waits for the activity to start another one, and gives that intent. */
    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static DatabaseHelper db() {
        return new DatabaseHelper(context());
    }

    /** Stores a site with one item per URL, as the setup screen does. */
    static Site addSite(String name, int position, String... itemUrls) {
        DatabaseHelper db = db();
        Site site = new Site();
        site.SetSiteName(name);
        site.SetSiteURL("http://" + name.replace(' ', '-') + ".example/");
        site.SetSiteIconPath("");
        site.SetIsDefault(1);
        site.SetPosition(position);
        db.InsertSite(site);
        int pos = 0;
        for (String url : itemUrls) {
            SiteItem item = new SiteItem();
            item.setSiteID(site.getID());
            item.setSiteItemName(name + " " + pos);
            item.setSiteItemURL(url);
            item.setPosition(pos++);
            db.InsertSiteItem(item);
            site.getSiteItemList().add(item);
        }
        return site;
    }

    /**
     * Stores Veld Post with its News and Sport feeds, as the first setup does, and serves a later
     * list (version 2, as country "UP") in which Veld Post changed: Sport is renamed Sports. The
     * update check is then due at the next start.
     */
    static Site changedVeldPost() throws Exception {
        Site veld = addSite("Veld Post", 1, BASE + "veldpost/news.xml", BASE + "veldpost/sport.xml");
        veld.SetSiteURL(BASE + "veldpost/");
        db().UpdateSite(veld);
        String[] names = {"News", "Sport"};
        for (SiteItem item : veld.getSiteItemList()) {
            item.setSiteItemName(names[item.getPosition()]);
            db().UpdateSiteItem(item);
        }
        Path za = Paths.get("stubs/server/data/lists/ZA.json"), up = za.resolveSibling("UP.json");
        Files.writeString(up, Files.readString(za).replace("\"version\": 1", "\"version\": 2")
                .replace("veldpost/\", \"is_default\": 1, \"modify\": 0", "veldpost/\", \"is_default\": 1, \"modify\": 1")
                .replace("\"Sport\"", "\"Sports\""));
        up.toFile().deleteOnExit();
        Settings settings = new Settings(context());
        settings.setCountryCodeSelected("UP");
        settings.setCheckUpdate(true);
        settings.setUpdateCheckDate(0);
        return veld;
    }

    /** The update check's dialog, while it shows. */
    static Dialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.txtMoreDetail) != null) return d;
        return null;
    }

    static FeedData addFeed(int siteID, int siteItemID, String title, long loadTime) {
        FeedData feed = new FeedData();
        feed.setSiteID(siteID);
        feed.setSiteItemID(siteItemID);
        feed.setTitle(title);
        feed.setLink("http://news.example/" + title.replace(' ', '-'));
        feed.setLoadTime(loadTime);
        db().InsertFeedData(feed);
        return feed;
    }
}

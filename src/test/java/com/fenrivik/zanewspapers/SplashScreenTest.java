package com.fenrivik.zanewspapers;

import static com.fenrivik.zanewspapers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenrivik.zanewspapers.Model.Site;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Before
    public void server() throws Exception {
        startServer();
    }

    private static TextView headline(Activity a) {
        return a.findViewById(R.id.txtInstructionText);
    }

    @Test
    public void newInstallGetsPastSplashWithAdKey() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertEquals(CompactSiteActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Properties server = new Properties();
        // The expected key is read from the same properties file the server answers from, so the
        // test does not hard-code it.
        server.load(new FileReader("stubs/server/data/settings.properties"));
        assertEquals(server.getProperty("admob_key"), context().getSharedPreferences("com.fenrivik.zanewspapers.settings", 0)
                .getString("interestialAdmobUnitIdKey", null));
    }

    @Test
    public void headlineOpensArticleThenMainScreen() {
        // Site ID 0 matches no stored site, and such a feed is shown as Hot Trend. Its load time
        // of 1 lets DeleteFeedsAfterDay(7) remove it, so the next splash shows Veld Post's feed.
        addFeed(0, 1, "orphan", 1);
        assertEquals("[Hot Trend] orphan", headline(Robolectric.setupActivity(SplashScreenActivity.class)).getText().toString());
        db().DeleteFeedsAfterDay(7);

        Settings settings = new Settings(context());
        settings.setTextSize(20);
        settings.setFullLayout(1);
        Site site = addSite("Veld Post", 0, BASE + "none/");
        String link = addFeed(site.getID(), site.getSiteItemList().get(0).getID(), "rain today", 1).getLink();
        ActivityController<SplashScreenActivity> c = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TextView text = headline(c.get());
        assertEquals("[Veld Post] rain today", text.getText().toString());
        // Text size 20 in the settings must give the headline a text size of 25.
        assertEquals(25f, text.getTextSize(), 0.01);

        // Tapping the headline must start a view intent for the feed's link. Only after the splash
        // is back in the foreground does it start the main screen, where the fresh install went to
        // the compact one, and finish.
        c.get().findViewById(R.id.instructionLayout).performClick();
        Intent view = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        c.pause().stop().restart().start().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }
}

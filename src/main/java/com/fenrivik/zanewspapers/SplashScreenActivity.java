/*
 * Shows a random stored headline on the splash screen while a background request fetches a value
 * from the server into settings, then opens the main screen. PrefetchData downloads from base_url
 * plus api/AdmobKey, stores the text and waits one second. It then starts CompactSiteActivity when
 * the full-layout setting is 0, or MainActivity otherwise, and closes the splash screen. Tapping
 * the headline opens it in a web view and cancels the fetch, and the startFromFinestWebView flag
 * makes onStart open the main screen when the user comes back.
 */
package com.fenrivik.zanewspapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.util.AsyncTask;
import com.fenrivik.zanewspapers.util.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class SplashScreenActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    Settings settings;
    String earned;
    String now_playing;
    long loadTime = 0;
    Activity activity;
    /**
     * Set when the headline is tapped, so the next onStart opens the main screen instead of
     * leaving that to PrefetchData.
     */
    boolean startFromFinestWebView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        try {
            activity = this;
            databaseHelper = new DatabaseHelper(this);
            settings = new Settings(this);

            List<FeedData> feeds = databaseHelper.getFeedForSplashScreen();
            loadTime = settings.getAdMobCheckDate();

            final PrefetchData prefetchData = new PrefetchData();
            prefetchData.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, String.format("%1$s%2$s", getResources().getString(R.string.base_url), "api/AdmobKey"));

            Random random = new Random();
            // nextInt needs a positive bound, hence the minimum of 1. With no feeds, get(0)
            // throws, and the catch below skips the headline; the fetch has already started and
            // still opens the main screen.
            int max = feeds.size() >= 1 ? feeds.size() : 1;
            // With three feeds, for example, the index is 0, 1 or 2.
            int currentFeedIndex = random.nextInt(max);

            final FeedData feed = feeds.get(currentFeedIndex);
            Site site = databaseHelper.getSiteByID(feed.getSiteID());
            // The headline reads as the site name in brackets followed by the feed title, and a
            // site with a null name is shown as Hot Trend.
            String siteName = site.GetSiteName() != null ? site.GetSiteName() : "Hot Trend";
            final String newTitle = "[" + siteName + "] " + feed.getTitle();

            TextView txtView = findViewById(R.id.txtInstructionText);
            txtView.setText(newTitle);
            // The headline is drawn 5 larger than the stored text size.
            txtView.setTextSize(settings.getTextSize() + 5);

            LinearLayout instructionLayout = findViewById(R.id.instructionLayout);
            instructionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.ShowFinestWebView(activity, feed.getTitle(), feed.getLink());
                    // Cancelling stops PrefetchData's onPostExecute from running, so onStart opens
                    // the main screen instead.
                    prefetchData.cancel(true);
                    startFromFinestWebView = true;
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    protected void onStart(){
        // On the first start the flag is still false. It is true only after the headline was
        // tapped and the web view returns, and then the same layout setting as in PrefetchData
        // picks the screen.
        if(startFromFinestWebView){
            Class intentClss = settings.getFullLayout() == 0 ? CompactSiteActivity.class : MainActivity.class;
            Intent intent = new Intent(SplashScreenActivity.this, intentClss);
            Utils.CustomStartActivity(activity, intent);
            finish();
        }
        super.onStart();
    }

    private class PrefetchData extends android.os.AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            String content = "";
            HttpURLConnection httpConn = null;
            try {
                httpConn = (HttpURLConnection) new URL(strings[0]).openConnection();
                httpConn.connect();
                content = Utitlites.convertStreamToString(httpConn.getInputStream());
                // A failure before this line leaves the previously stored value unchanged.
                settings.setInterestial_admob_unit_idKey(content);
                // The one-second pause keeps the splash screen up a little longer before
                // onPostExecute moves on.
                Thread.sleep(1000);

            } catch (Exception e) {
                Log.e("Newspaper", e.toString());
                e.printStackTrace();
            } finally {
                if (httpConn != null) httpConn.disconnect();
            }

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Class intentClss = null;
            // Runs after success and failure alike, since doInBackground catches every exception.
            if(settings.getFullLayout() == 0){
                intentClss = CompactSiteActivity.class;
            }else{
                intentClss = MainActivity.class;
            }

            Intent intent = new Intent(SplashScreenActivity.this, intentClss);
            Utils.CustomStartActivity(activity, intent);
            finish();
        }


    }
}

/*
 * Shows the stored feed entries of one site item in a list, and fetches new ones in the background
 * on a first visit, when Utitlites.CompareTwoDateTime reports the stored time as outdated, or on
 * pull-to-refresh. A DownloadXMLTask runs downloadFeeds on a worker thread. That method requests
 * the site's URL directly or through the app's own server, then finds RSS/RDF, an items/Channel
 * layout, Atom or a sitemap by marker text, and turns up to 50 entries into FeedData. Entries
 * whose full link is already stored for this site item are skipped. The rest are written through
 * DatabaseHelper and passed to onPostExecute, which puts them at the top of the adapter. The
 * shared conn field lets onStop and onDestroy cut off a download still in progress.
 */
package com.fenrivik.zanewspapers;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenrivik.zanewspapers.Model.FeedAdapter;
import com.fenrivik.zanewspapers.Model.FeedAtomParser;
import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.Model.FeedRSSParser;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.SitemapParser;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DetailSitePageFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_SITEITEMID = "siteItemIDSelected";
    /**
     * Loaded in onCreate from the database by the id in the arguments; downloadFeeds changes its
     * load time, encoding and favorite flag and writes it back with UpdateSiteItem.
     */
    private SiteItem siteItemSelected;
    private ListView infiniteScrollListView;
    private int siteItemIDSelected;
    /**
     * Holds the last download started, so refreshContent can check its status before starting
     * another.
     */
    AsyncTask<String, Void, List<FeedData>> fetchAsyncTask;
    /**
     * Its data list is the one read from the database in onCreateView; onPostExecute inserts new
     * entries at its front.
     */
    private FeedAdapter listAdapter;
    private int position;
    TextView txtError;
    ProgressBar progressBar;

    Activity activity;
    DatabaseHelper databaseHelper;
    int mImageThumbSize;
    SwipeRefreshLayout swipeRefreshLayout;
    Settings settings;
    boolean _areLecturesLoaded = false;

    /**
     * Starts as an empty list; onCreateView replaces it with the rows stored for the site item
     * before building the adapter.
     */
    ArrayList<FeedData> feedDataArrayList;
    /**
     * Holds the stored load time in onCreateView, where 0 means a first visit; each download then
     * overwrites it with the time the download began, as produced by Utitlites.ConvertDateToLong.
     */
    long loadTime = 0;

    public DetailSitePageFragment() {
        // Required empty public constructor
        feedDataArrayList = new ArrayList<FeedData>();
    }

    /**
     * Both ids go into the argument Bundle, which the framework keeps when it re-creates the
     * fragment, so onCreate reads them from there and not from constructor parameters.
     */
    public static DetailSitePageFragment newInstance(int siteItemId, int position) {
        DetailSitePageFragment f = new DetailSitePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(ARG_SITEITEMID, siteItemId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        databaseHelper = new DatabaseHelper(activity);
        // Expects the fragment to come from newInstance; without arguments getArguments returns
        // null and this line throws.
        position = getArguments().getInt(ARG_POSITION);
        siteItemIDSelected = getArguments().getInt(ARG_SITEITEMID);
        siteItemSelected = databaseHelper.getSiteItemsByID(siteItemIDSelected);
        settings = new Settings(activity);

        if (!settings.getIsAdsBlocked()) {
            settings.getLaunchAppCount();
        }
    }

    /**
     * Shared between the worker thread and the lifecycle methods: downloadFeeds stores each
     * connection it opens here, so onStop and onDestroy can disconnect it, which makes a blocked
     * read fail and fall into that method's catch blocks.
     */
    HttpURLConnection conn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        View fragmentView = inflater.inflate(R.layout.activity_detail_site, container, false);

        txtError = fragmentView.findViewById(R.id.txtError);
        FloatingActionButton fab = fragmentView.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jumps the list back to the first row, where onPostExecute places newly
                // downloaded entries.
                infiniteScrollListView.setSelection(0);
            }
        });

        swipeRefreshLayout = fragmentView.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue),
                getResources().getColor(R.color.orange),
                getResources().getColor(R.color.green));

        infiniteScrollListView = fragmentView.findViewById(R.id.listFeed);
        progressBar = fragmentView.findViewById(R.id.progessBar);
        loadTime = siteItemSelected.getLoadedTime();
        // load on first visit or when the stored feed is outdated
        if (loadTime == 0 || Utitlites.CompareTwoDateTime(new Date(), String.valueOf(loadTime))) {
            // Runs on the util AsyncTask DUAL_THREAD_EXECUTOR; the stored rows below are shown at
            // once, and the download's new entries are added when it finishes.
            fetchAsyncTask = new DownloadXMLTask().executeOnExecutor(com.fenrivik.zanewspapers.util.AsyncTask.DUAL_THREAD_EXECUTOR, siteItemSelected.getSiteItemURL());
        }

        final Resources res = getResources();
        mImageThumbSize = res.getDimensionPixelSize(R.dimen.image_thumbnail_size);

        // The adapter shows the database rows right away; a finished download only adds entries in
        // front of them, and nothing here clears the list.
        feedDataArrayList = databaseHelper.getFeedDatabySiteItemID(siteItemSelected.getID());
        this.listAdapter = new FeedAdapter(activity, R.layout.feed_list_rows, feedDataArrayList, databaseHelper, mImageThumbSize);
        infiniteScrollListView.setAdapter(this.listAdapter);

        // called when the layout is pulled down
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });



        return fragmentView;
    }


    private void refreshContent() {

        // Posting with zero delay runs the check later on this thread's looper, after the refresh
        // callback has returned, not inside it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A download still running stops the spinner when it ends; a second one
                    // would store its entries again.
                    if (fetchAsyncTask == null || fetchAsyncTask.getStatus() == AsyncTask.Status.FINISHED)
                        fetchAsyncTask = new DownloadXMLTask().executeOnExecutor(com.fenrivik.zanewspapers.util.AsyncTask.DUAL_THREAD_EXECUTOR, siteItemSelected.getSiteItemURL());
                } catch (Exception e) {
                    // If starting the task throws, the error text is shown instead of a new
                    // download.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, 0L);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cuts off a download that is still reading, so the worker does not keep running after the
        // fragment leaves the screen; conn may already be disconnected by downloadFeeds' own
        // finally blocks.
        if (conn != null) conn.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (conn != null) conn.disconnect();

    }

    /**
     * Links downloadFeeds to the UI: onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs on the executor given to executeOnExecutor.
     */
    private class DownloadXMLTask extends AsyncTask<String, Void, List<FeedData>> {
        @Override
        protected List<FeedData> doInBackground(String... urls) {
            // Only the first URL is used; both callers pass exactly one, the site item's URL.
            return downloadFeeds(urls[0]);
        }

        @Override
        protected void onPostExecute(List<FeedData> result) {
            super.onPostExecute(result);

            // Hidden in every case, so a failed or empty download still clears the progress bar.
            progressBar.setVisibility(View.GONE);
            if (!isCancelled() && result != null && !result.isEmpty()) {
                // downloadFeeds reversed the parsed list before saving it, so reversing again
                // restores document order: entries parsed as A, B, C arrive as C, B, A and go in
                // front of the adapter as A, B, C.
                Collections.reverse(result);
                listAdapter.data.addAll(0, result);
                listAdapter.notifyDataSetChanged();
            }

            // Only a pull-to-refresh puts the layout in the refreshing state; a load started from
            // onCreateView leaves the swipe spinner off, so this block is skipped.
            if (swipeRefreshLayout.isRefreshing()) {
                listAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar and clears any earlier error before the worker starts.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                    txtError.setVisibility(View.GONE);
                }
            });
        }

    }


    private List<FeedData> downloadFeeds(String linkURL) {
        // Taken when the request starts and written to every new entry and, for a recognized
        // format, to the site item, so all entries from one download share one load time.
        loadTime = Utitlites.ConvertDateToLong(new Date());
        List<FeedData> xmlList = new ArrayList<FeedData>();
        try {
            String encodingResult = null;
            String url = null;
            // A favorite value of 1 routes the request through the app's server: base_url directly
            // followed by api/home, then a slash, the Utitlites.EncryptionString2 form of the
            // link, another slash and the encoding, which is utf-8 when the site item has none.
            if (siteItemSelected.getIsFavorite() == 1) {
                String personalServer = activity.getResources().getString(R.string.base_url);
                String api = "api/home";
                String server = String.format("%1$s%2$s", personalServer, api);
                String encoding = "utf-8";
                if (siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().isEmpty()) {
                    encoding = siteItemSelected.getEncoding();
                }
                url = String.format("%1$s/%2$s/%3$s", server, Utitlites.EncryptionString2(linkURL), encoding);
            } else {
                url = linkURL;
            }

            try {
                URL urlRequest = new URL(url);
                conn = (HttpURLConnection) urlRequest.openConnection();
                conn.setInstanceFollowRedirects(true);
                // Browser-like Accept and User-Agent headers go only on this first request; the
                // server retry below sets neither.
                conn.setRequestProperty("Accept", "application/json, text/html, application/xhtml+xml, */*");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.63 Safari/537.36");

                BufferedInputStream inputBufferStream = new BufferedInputStream(conn.getInputStream());

                // A direct response is decoded with the site item's encoding when one is set and
                // differs from utf-8; server responses and utf-8 sites use convertStreamToString's
                // default.
                if (siteItemSelected.getIsFavorite() != 1 && siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().equalsIgnoreCase("utf-8")) {
                    encodingResult = Utitlites.convertStreamToString(inputBufferStream, siteItemSelected.getEncoding());
                } else {
                    encodingResult = Utitlites.convertStreamToString(inputBufferStream);
                }

            } catch (Exception e) {
                // Any failure, including a disconnect from onStop, leaves encodingResult null, so
                // the check below treats it as no feed.
                encodingResult = null;
            } finally {
                if (conn != null) conn.disconnect();
            }
            // the direct request gave no feed, retry through the server
            if (!checkingResultXML(encodingResult)) {
                try {
                    String personalServer = activity.getResources().getString(R.string.base_url);
                    String api = "api/home";
                    String server = String.format("%1$s%2$s", personalServer, api);
                    String encoding = "utf-8";
                    if (siteItemSelected.getEncoding() != null && !siteItemSelected.getEncoding().isEmpty()) {
                        encoding = siteItemSelected.getEncoding();
                    }
                    url = String.format("%1$s/%2$s/%3$s", server, Utitlites.EncryptionString2(linkURL), encoding);
                    URL urlAgain = new URL(url);
                    conn = (HttpURLConnection) urlAgain.openConnection();
                    BufferedInputStream inputBufferStream = new BufferedInputStream(conn.getInputStream());
                    encodingResult = Utitlites.convertStreamToString(inputBufferStream);
                } catch (Exception e) {
                    // handled in finally
                } finally {
                    if (conn != null) conn.disconnect();
                    // A feed obtained through the server sets the favorite flag to 1, so later
                    // downloads take the server route above; the flag reaches the database only
                    // when a format branch below calls UpdateSiteItem.
                    if (checkingResultXML(encodingResult)) siteItemSelected.setIsFavorite(1);
                }

            }
            // The encoding named in the XML declaration replaces the stored one unless it is
            // utf-8; like the flag above, it is saved only through UpdateSiteItem in a
            // recognized-format branch.
            String collectedEncoding = Utitlites.getEncodingOfXMLFile(encodingResult);
            if (collectedEncoding != null && !collectedEncoding.isEmpty() && !collectedEncoding.toLowerCase().equals("utf-8")) {
                siteItemSelected.setEncoding(collectedEncoding);
            }

            int startTag = -1;
            int endTag = -1;
            String entry = null;
            // The limit counts entries examined, not entries added: in an 80-entry feed whose
            // first 50 are already stored, nothing new is taken.
            int limit = 50;
            int counter = 0;
            // The format is chosen by case-sensitive substring tests on the raw text in this
            // order: RSS or RDF, Channel, Atom, sitemap. If both requests failed, encodingResult
            // is null here, so contains throws and control goes to the outer catch.
            if (encodingResult.contains("<rss") || encodingResult.contains("<rdf:RDF")) {
                // Saving the load time first means a recognized feed counts as loaded even when
                // every entry in it is already stored.
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                startTag = encodingResult.indexOf("<item");
                while (startTag != -1 && counter < limit) {
                    endTag = encodingResult.indexOf("</item>", startTag);
                    // Offset 6 skips "<item>" or "<item " so the entry text starts inside the
                    // element and ends at the "</item>" found after startTag.
                    entry = Utitlites.SubString(encodingResult, startTag + 6, endTag);
                    FeedData feedData = new FeedData();
                    feedData.setLink(FeedRSSParser.ParseLink(entry));
                    // The duplicate check uses the link made absolute against the site URL
                    // together with the site item id; an existing entry is skipped but still
                    // counts toward the limit.
                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feedData.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {
                        feedData.setTitle(FeedRSSParser.ParserTitle(entry));
                        feedData.setPubDateString(FeedRSSParser.ParsePubDate(entry));
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());
                        // Image choice: the enclosure, else the thumbnail, else the first image
                        // link found in the entry, unless that link contains .gif.
                        String enclosureStr = FeedRSSParser.ParseEnclosure(entry);
                        if (enclosureStr != null) {
                            feedData.setLinkImage(enclosureStr);
                        } else {
                            String thumbnailStr = FeedRSSParser.ParseThumbnail(entry);
                            if (thumbnailStr != null) {
                                feedData.setLinkImage(thumbnailStr);
                            } else {
                                String image = Utitlites.getAllImageLinks(entry);
                                if (image != null && !image.contains(".gif")) {
                                    feedData.setLinkImage(image);
                                }
                            }
                        }
                        String des = FeedRSSParser.ParseDescription(entry);
                        if (des != null) {
                            // When none of those gave an image, tries an image in the description,
                            // then the entry's image links again under the same .gif rule.
                            if (feedData.getLinkImage() == null) {
                                feedData.setLinkImage(Utitlites.GetImageUrl(des));
                                if (feedData.getLinkImage() == null) {
                                    String image = Utitlites.getAllImageLinks(entry);
                                    if (image != null && !image.contains(".gif")) {
                                        feedData.setLinkImage(image);
                                    }
                                }

                            }

                            feedData.setDescription(des);
                        }
                        Utitlites.FixTitleAndDescription(feedData);
                        xmlList.add(feedData);
                    }

                    // The next search starts at the closing tag, so the loop only moves forward
                    // through the text.
                    startTag = encodingResult.indexOf("<item", endTag);
                    counter++;
                }

            } else if (encodingResult.contains("<Channel>") || encodingResult.contains("<rss") || encodingResult.contains("<rdf:RDF")) {
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                // Same per-entry steps as the RSS branch, with items elements as entry boundaries.
                startTag = encodingResult.indexOf("<items>");
                while (startTag != -1 && counter < limit) {
                    endTag = encodingResult.indexOf("</items>", startTag);

                    entry = Utitlites.SubString(encodingResult, startTag + 6, endTag);
                    FeedData feedData = new FeedData();
                    feedData.setLink(FeedRSSParser.ParseLink(entry));
                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feedData.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {
                        feedData.setTitle(FeedRSSParser.ParserTitle(entry));
                        feedData.setPubDateString(FeedRSSParser.ParsePubDate(entry));
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());
                        String enclosureStr = FeedRSSParser.ParseEnclosure(entry);
                        if (enclosureStr != null) {
                            feedData.setLinkImage(enclosureStr);
                        } else {
                            String thumbnailStr = FeedRSSParser.ParseThumbnail(entry);
                            if (thumbnailStr != null) {
                                feedData.setLinkImage(thumbnailStr);
                            } else {
                                String image = Utitlites.getAllImageLinks(entry);
                                if (image != null && !image.contains(".gif")) {
                                    feedData.setLinkImage(image);
                                }
                            }
                        }
                        String des = FeedRSSParser.ParseDescription(entry);
                        if (des != null) {
                            if (feedData.getLinkImage() == null) {
                                feedData.setLinkImage(Utitlites.GetImageUrl(des));
                                if (feedData.getLinkImage() == null) {
                                    String image = Utitlites.getAllImageLinks(entry);
                                    if (image != null && !image.contains(".gif")) {
                                        feedData.setLinkImage(image);
                                    }
                                }
                            }
                            feedData.setDescription(des);
                        }
                        Utitlites.FixTitleAndDescription(feedData);
                        xmlList.add(feedData);
                    }

                    startTag = encodingResult.indexOf("<item", endTag);
                    counter++;
                }
            } else if (encodingResult.contains("<feed>") || encodingResult.contains("<feed ")) {
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);

                startTag = encodingResult.indexOf("<entry");
                while (startTag != -1 && counter < limit) {
                    endTag = encodingResult.indexOf("</entry>", startTag);
                    entry = Utitlites.SubString(encodingResult, startTag + 7, endTag);
                    FeedData feedData = new FeedData();
                    FeedAtomParser.ParseLink(entry, feedData);
                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(feedData.getLink(), siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {
                        feedData.setTitle(FeedAtomParser.ParseTitle(entry));
                        feedData.setPubDateString(FeedAtomParser.ParsePubDate(entry));
                        feedData.setLoadTime(loadTime);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());
                        String des = FeedAtomParser.ParseDescription(entry);
                        if (des != null) {
                            if (feedData.getLinkImage() == null)
                                feedData.setLinkImage(Utitlites.GetImageUrl(des));
                            feedData.setDescription(des);
                        }
                        Utitlites.FixTitleAndDescription(feedData);
                        xmlList.add(feedData);
                    }

                    startTag = encodingResult.indexOf("<entry", endTag);
                    counter++;
                }
            } else if (encodingResult.contains("urlset")) {
                siteItemSelected.setLoadedTime(loadTime);
                databaseHelper.UpdateSiteItem(siteItemSelected);
                String startURL = "<url>";
                String closeURL = "</url>";
                startTag = encodingResult.indexOf(startURL);
                while (startTag != -1 && counter < limit) {
                    endTag = encodingResult.indexOf(closeURL, startTag);
                    entry = Utitlites.SubString(encodingResult, startTag + startURL.length(), endTag);
                    FeedData feedData = new FeedData();
                    String link = SitemapParser.ParseLink(entry);
                    if (databaseHelper.CheckFeedExists(Utitlites.GetFullURL(link, siteItemSelected.getSiteItemURL()), siteItemIDSelected) == 0) {
                        feedData.setTitle(SitemapParser.ParseTitle(entry));
                        feedData.setPubDateString(SitemapParser.ParsePubDate(entry));
                        feedData.setLoadTime(loadTime);
                        feedData.setLink(link);
                        feedData.setSiteID(siteItemSelected.getSiteID());
                        feedData.setSiteItemID(siteItemSelected.getID());
                        xmlList.add(feedData);
                    }
                    startTag = encodingResult.indexOf(startURL, endTag);
                    counter++;
                }
            } else {
                // Unrecognized content saves nothing, and the site item's stored load time stays
                // as it was.
                settings.setCheckUpdate(true);
            }
        } catch (Exception e) {
                    // This runs on the worker thread, so view and settings changes are posted to
                    // the UI thread; entries parsed before the failure stay in xmlList and are
                    // still saved below.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.VISIBLE);
                            settings.setCheckUpdate(true);
                        }
                    });
        }
        try {
            // Reversed so the last entry in the document is inserted first and the first entry
            // last.
            Collections.reverse(xmlList);

            Iterator<FeedData> itr = xmlList.iterator();
            while (itr.hasNext()) {
                FeedData feedData = itr.next();
                // Links are made absolute before saving; image links of 10 characters or fewer are
                // left as they are.
                feedData.setLink(Utitlites.GetFullURL(feedData.getLink(), siteItemSelected.getSiteItemURL()));
                if (feedData.getLinkImage() != null && feedData.getLinkImage().length() > 10) {
                    feedData.setLinkImage(Utitlites.GetFullURL(feedData.getLinkImage(), siteItemSelected.getSiteItemURL()));
                }
                // Only entries with a link longer than 10 characters and a title longer than 5 are
                // stored, but all of xmlList, stored or not, is returned to onPostExecute for
                // display.
                if(feedData.getLink() != null && feedData.getLink().length() > 10 && feedData.getTitle() != null && feedData.getTitle().length() > 5) {
                    databaseHelper.InsertFeedData(feedData);
                }
            }
        } catch (Exception e) {
            Log.e("EEE", e.getMessage());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtError.setVisibility(View.VISIBLE);
                            settings.setCheckUpdate(true);
                        }
                    });
        }
        return xmlList;
    }

    /**
     * Returns true only for non-null text that contains "<rss", "<rdf", "<feed>" or "<feed " in
     * any letter case; for example "<RSS version" passes. A sitemap's urlset does not pass, so a
     * directly fetched sitemap is requested again through the server, and its text is kept if that
     * retry fails to open a stream.
     */
    private boolean checkingResultXML(String xml) {
        boolean isOkay = false;
        try {
            if (xml != null && xml != "") {
                if (xml.toLowerCase().contains("<rss") || xml.toLowerCase().contains("<rdf") || xml.toLowerCase().contains("<feed>") || xml.toLowerCase().contains("<feed ")) {
                    isOkay = true;
                }
            }
        } catch (Exception e) {
        }
        return isOkay;
    }

}

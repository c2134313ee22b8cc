/*
 * Lets the user pick newspapers for one country and stores the chosen ones, with their feeds, in
 * the local database. onCreate shows a loading dialog and starts GetSiteListAsyncTask, which
 * downloads and parses the country's site list into siteList, asks the API for each site's icon
 * and description, and then binds siteList to CustomAdapter. Row checkboxes and the two
 * select-all/select-none boxes all write the checked flag on those same Site objects. onClickNext
 * gathers the checked sites, saves first-setup settings and runs InsertSiteAsyncTask, which writes
 * sites and items through DatabaseHelper and then opens the next screen. It may also start
 * GetHotTrendURLAsyncTask, which saves hot-trend settings in the background.
 */
package com.fenrivik.zanewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenrivik.zanewspapers.Model.FCMTopic;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.SitesSource;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.Model.opengraph.SiteOpenGraph;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.network.APIService;
import com.fenrivik.zanewspapers.network.NetworkClient;
import com.fenrivik.zanewspapers.util.Utils;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectNewspapersActivity extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    Settings settings;
    /**
     * Taken from the "COUNTRY_CODE" intent extra, or else the device locale's country; used in the
     * list download path and the hot-trend URL, and stamped on every parsed Site.
     */
    String countryCodeSelected;

    /**
     * Holds the loading dialog first; InsertSiteAsyncTask replaces it with its own horizontal
     * progress dialog.
     */
    ProgressDialog mDialog;
    /**
     * Stays null until GetSiteListAsyncTask finishes parsing, so code that runs before then must
     * check it.
     */
    CustomAdapter adapter;
    String urlDatasource;
    /**
     * Filled by onClickNext before InsertSiteAsyncTask starts, because that task's onPreExecute
     * reads its size for the progress maximum.
     */
    ArrayList<Site> sitesSelected;
    CheckBox cboxAll;
    CheckBox cboxUnAll;
    List<FCMTopic> arrayList = new ArrayList<>();

    ListView listView;
    /**
     * The adapter is built on this same list object, so flag changes made here show up in the rows
     * after notifyDataSetChanged.
     */
    ArrayList<Site> siteList = new ArrayList<>();
    AsyncTask<Void, Integer, Integer> insertSiteTask;
    /**
     * Set in onClickNext to 1 when the database holds no sites yet and 0 otherwise, then written
     * onto every site inserted by InsertSiteAsyncTask.
     */
    private int isSiteDefault = 1;
    SelectNewspapersActivity activity = null;

    APIService apiService;
    /**
     * Starts at 1 and is overwritten by the version parsed from the downloaded list; saved to
     * settings only on first setup.
     */
    int databaseVersionFromServer = 1;
    /**
     * Path segment placed between base_url and the country code to form the hot-trend request URL.
     */
    final String hotTrendParam = "api/HotTopic/Hotrend/Param/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_newspapers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is not null here because the toolbar was just installed with
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        listView = findViewById(R.id.listViewNewspapers);
        activity = this;
        apiService = NetworkClient.getRetrofit(this).create(APIService.class);

        databaseHelper = new DatabaseHelper(activity);
        settings = new Settings(activity);
        countryCodeSelected = getIntent().getStringExtra("COUNTRY_CODE");
        if (countryCodeSelected == null) {
            countryCodeSelected = getResources().getConfiguration().locale.getCountry();
        }

        // Base for the site list; with country code "ZA" the request becomes base_url +
        // "Resources/CountryList/ZA/database.txt".
        urlDatasource = String.format("%1$s%2$s", getResources().getString(R.string.base_url), "Resources/CountryList/");

        mDialog = new ProgressDialog(activity);
        mDialog.setMessage(getResources().getString(R.string.loading_newspaper));
        mDialog.setCancelable(false);
        // Not cancelable, so the user waits until GetSiteListAsyncTask dismisses it on either
        // success or failure.
        mDialog.show();

        new GetSiteListAsyncTask().executeOnExecutor(com.fenrivik.zanewspapers.util.AsyncTask.DUAL_THREAD_EXECUTOR, urlDatasource + countryCodeSelected + "/database.txt");

        cboxAll = findViewById(R.id.cbBoxAll);
        // Starts ticked; the Site flags themselves are only changed when a box is clicked.
        cboxAll.setChecked(true);
        cboxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every loaded site as checked and unticks the other box, so the two boxes
                // never show ticked together after a click.
                for (int j = 0; j < (siteList.size()); j++) {
                    siteList.get(j).setIscheckedflag(true);
                }
                cboxUnAll.setChecked(false);
                // No adapter is set when the list failed to load.
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
        cboxUnAll = findViewById(R.id.cbBoxUn);
        cboxUnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every site's flag, the mirror of the select-all handler above.
                for (int j = 0; j < (siteList.size()); j++) {
                    siteList.get(j).setIscheckedflag(false);
                }
                cboxAll.setChecked(false);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });
    }

    public void onClickNext(View view) {
        // The hot-trend request only starts when no hot-trend URL is stored; it runs in the
        // background and this method does not wait for it.
        if (settings.getHotTrendURLNew() == "") {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new GetHotTrendURLAsyncTask().executeOnExecutor(com.fenrivik.zanewspapers.util.AsyncTask.DUAL_THREAD_EXECUTOR, String.format("%1$s%2$s%3$s", activity.getResources().getString(R.string.base_url), hotTrendParam, countryCodeSelected));
            else
                new GetHotTrendURLAsyncTask().executeOnExecutor(com.fenrivik.zanewspapers.util.AsyncTask.DUAL_THREAD_EXECUTOR, String.format("%1$s%2$s%3$s", activity.getResources().getString(R.string.base_url), hotTrendParam, countryCodeSelected));
        }
        //Get list site selected
        sitesSelected = getSitesSelected();
        // First setup is when something is selected and the database is still empty; only then are
        // the check date, list version and country saved.
        if (sitesSelected.size() > 0 && databaseHelper.getAllSite().size() == 0) {
            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
            settings.setDatabaseVersion(databaseVersionFromServer);
            settings.setCountryCodeSelected(countryCodeSelected);
        }
        // Computed before the insert task starts, because doInBackground reads isSiteDefault from
        // another thread.
        if (databaseHelper.getAllSite().size() == 0) {
            isSiteDefault = 1;
        } else {
            isSiteDefault = 0;
        }

        // The alert only blocks the case with nothing selected and nothing stored; with sites
        // already stored, an empty selection still runs the insert task and moves on.
        if (sitesSelected.size() == 0 && databaseHelper.getAllSite().size() == 0) {
            new AlertDialog.Builder(SelectNewspapersActivity.this)
                    .setTitle(getResources().getString(R.string.no_newspaper))
                    .setMessage(getResources().getString(R.string.no_newspaper_selected))
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
            return;
        }
        new InsertSiteAsyncTask().executeOnExecutor(com.fenrivik.zanewspapers.util.AsyncTask.DUAL_THREAD_EXECUTOR, sitesSelected);
    }

    /**
     * Unsubscribes each stored FCM topic and deletes its row right away; the row is removed
     * without waiting for the unsubscribe result, which the listener only logs.
     */
    private void DeleteAndSubscribeAllTopic() {
        for (FCMTopic topic : databaseHelper.getAllFCMTopic()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getTopicCode())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            String msg = topic.getTopicName() + ": UnSubscribed";
                            Log.d("FirebaseMessaging", msg);
                        }
                    });
            databaseHelper.DeleteFCMTopic(topic);
        }
    }

    /**
     * Returns the decoded image, or null on any exception; the connect timeout is 5 seconds and
     * the connection is always disconnected in finally.
     */
    public static Bitmap downloadBitmap(String url) {

        HttpURLConnection urlConnection = null;
        try {
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            return BitmapFactory.decodeStream(urlConnection.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the checked sites in siteList order; the list is empty when none is checked or the
     * site list never loaded.
     */
    private ArrayList<Site> getSitesSelected() {
        ArrayList<Site> sitesSelected = new ArrayList<>();
        for (Site site : siteList) {
            if (site.ischeckedflag()) {
                sitesSelected.add(site);
            }
        }
        return sitesSelected;
    }

    private class GetSiteListAsyncTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog = new ProgressDialog(SelectNewspapersActivity.this);

        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Any exception is only printed, and the caller then receives the empty string.
            String result = "";
            try {
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                result = Utitlites.convertStreamToString(conn.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Runs on the UI thread. Any exception during decryption, parsing or setup is logged and
         * the dialog dismissed, leaving the adapter unset, which is why the checkbox handlers test
         * for null.
         */
        protected void onPostExecute(String outPut) {
            try {
                String jsonTemp = Utitlites.DecryptionString(outPut);
                Gson gson = new Gson();

                SitesSource sourceDaatabase = gson.fromJson(jsonTemp, SitesSource.class);
                databaseVersionFromServer = sourceDaatabase.getVersion();
                // The first source gets this same value and each later one one more; with a stored
                // maximum of 5 and three sources, positions are 5, 6 and 7.
                int posSite = databaseHelper.GetMaxSitePosition();

                for (SitesSource.SiteSource source : sourceDaatabase.getSites()) {
                    Site site = new Site();
                    site.SetSiteName(source.getName());
                    site.SetSiteURL(source.getUrl());
                    site.SetIsDefault(source.is_default());
                    site.setModify(source.getModify());

                    String sourceLogo = "http://www.google.com/s2/favicons?domain_url=" + source.getUrl();
                    site.SetSiteIconPath(sourceLogo);
                    site.SetPosition(posSite++);
                    site.setCountryCode(countryCodeSelected);

                    // Sites with modify = 2 are not offered for selection
                    if (source.getModify() != 2) {
                        siteList.add(site);
                    }
                    // Sources with isLeaf 0 carry several feeds, each becoming an item numbered 0,
                    // 1, 2 and so on. Any other source becomes a single item built from its own
                    // name and URL.
                    if (source.isLeaf() == 0) {
                        SitesSource.SiteItemSource[] listRssItem = source.getfeeds();
                        ArrayList<SiteItem> rssItemArrayList = new ArrayList<>();
                        int _subPos = 0;
                        for (SitesSource.SiteItemSource siteitem : listRssItem) {
                            SiteItem item = new SiteItem();
                            // The site has no database ID yet; InsertSiteAsyncTask replaces this
                            // value once the site is inserted.
                            item.setSiteID(site.getID());
                            item.setSiteItemName(siteitem.getName());
                            item.setIsFavorite(siteitem.isDirect());
                            item.setSiteItemURL(siteitem.getUrl());
                            item.setSiteItemURLBackup(siteitem.getUrl());
                            item.setSiteItemNameBackup(siteitem.getName());
                            item.setIsSync(0);
                            item.setPosition(_subPos++);
                            item.setIsDefault(1);
                            item.setEncoding(siteitem.getEncoding());
                            item.setIsHide(0);
                            rssItemArrayList.add(item);
                        }
                        site.setSiteItemList(rssItemArrayList);
                    } else {
                        ArrayList<SiteItem> rssItemArrayList = new ArrayList<>();
                        SiteItem item = new SiteItem();
                        item.setSiteID(site.getID());
                        item.setSiteItemName(source.getName());
                        item.setSiteItemURL(source.getUrl());
                        item.setSiteItemURLBackup(source.getUrl());
                        item.setIsFavorite(source.isDirect());
                        item.setSiteItemNameBackup(source.getName());
                        item.setIsSync(0);
                        item.setPosition(0);
                        item.setIsDefault(1);
                        item.setIsHide(0);
                        item.setEncoding(source.getEncoding());
                        rssItemArrayList.add(item);
                        site.setSiteItemList(rssItemArrayList);
                    }
                }
                // One open-graph request per listed site. Replies arrive later, often after the
                // adapter below is set, and replace the default icon path and set a description; a
                // failure keeps the default icon path.
                for (final Site mSite : siteList) {

                    // The site URL is passed through Utitlites.EncryptionString2 before it is
                    // sent.
                    String urlEncode = Utitlites.EncryptionString2(mSite.GetSiteURL());
                    apiService.getSiteOpenGraph(urlEncode).enqueue(new Callback<SiteOpenGraph>() {
                        @Override
                        public void onResponse(Call<SiteOpenGraph> call, Response<SiteOpenGraph> response) {
                            if (response.isSuccessful()) {
                                SiteOpenGraph openGraph = response.body();
                                mSite.SetSiteIconPath(openGraph.iconURL);
                                mSite.setSiteDescription(openGraph.description);
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(Call<SiteOpenGraph> call, Throwable t) {

                        }
                    });
                }
                // Built on siteList itself, so the callbacks above update the shown rows simply by
                // changing the Site objects.
                adapter = new CustomAdapter(activity, R.layout.select_newspapers_rows, siteList);
                listView.setAdapter(adapter);

                mDialog.dismiss();
            } catch (Exception ex) {
                Log.e("Error", ex.toString());
                mDialog.dismiss();
            }
        }
    }


    /**
     * Every call inflates a new row instead of reusing convertView, so each row gets a fresh
     * checkbox and listener tied to its position.
     */
    private class CustomAdapter extends ArrayAdapter<Site> {

        private Activity activity;
        private ArrayList data;
        /**
         * Shared across calls and overwritten for each row, so it only holds the site for the row
         * being built.
         */
        Site tempValues = null;
        LayoutInflater inflater;


        public CustomAdapter(SelectNewspapersActivity activitySpinner, int textViewResourceId, ArrayList objects) {
            super(activitySpinner, textViewResourceId, objects);
            activity = activitySpinner;
            data = objects;
            inflater = (LayoutInflater) activitySpinner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public Site getItem(int position) {
            return super.getItem(position);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            View row = inflater.inflate(R.layout.select_newspapers_rows, parent, false);

            tempValues = null;
            tempValues = getItem(position);

            TextView tempRowView = row.findViewById(R.id.txtNewspapers);
            ImageView tempRowImage = row.findViewById(R.id.imageNewspaper);
            tempRowImage.setVisibility(View.VISIBLE);
            final CheckBox cBox = row.findViewById(R.id.cbBox);
            // The tag is set before setChecked, so if setting the initial state fires this
            // listener it writes the same flag back to the item at the tagged position.
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getItem((Integer) buttonView.getTag()).setIscheckedflag(isChecked);

                }
            });
            cBox.setTag(position);
            cBox.setChecked(tempValues.ischeckedflag());

            tempRowView.setText(tempValues.GetSiteName());

            // Loads either the default icon path or the open-graph icon, whichever the Site holds
            // when the row is drawn.
            Glide.with(activity).load(tempValues.GetSiteIconPath()).into(tempRowImage);

            return row;
        }
    }

    /**
     * Takes the selected list both as its argument and, through sitesSelected, for the progress
     * maximum; the two are the same list.
     */
    private class InsertSiteAsyncTask extends AsyncTask<ArrayList<Site>, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(getResources().getString(R.string.data_processing));
            mDialog.setCancelable(false);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            int count = sitesSelected.size();
            mDialog.setMax(count);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mDialog.dismiss();
            // With FCM topics already stored, the task is cleared and MainActivity starts fresh;
            // otherwise the topic picker opens and this activity stays on the back stack.
            if (databaseHelper.getAllFCMTopic().size() > 0) {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Utils.CustomStartActivity(activity, intent);
                finish();
            } else {
                Intent intent = new Intent(activity, NotificationTopicActivity.class);
                intent.putExtra("SelectNewsPaper", "SelectNewsPaper");
                Utils.CustomStartActivity(activity, intent);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(ArrayList<Site>... sites) {
            int index = 0;
            for (Site site : sites[0]) {
                // An icon path that is empty or shorter than 10 characters is replaced with the
                // default icon path built from the site URL.
                if (site.GetSiteIconPath().equals("") || site.GetSiteIconPath().length() < 10) {
                    site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                }
                site.SetIsDefault(isSiteDefault);
                // The Site returned by InsertSite supplies the ID that every one of its items is
                // then linked to.
                site = databaseHelper.InsertSite(site);
                for (SiteItem siteItem : site.getSiteItemList()) {
                    siteItem.setSiteID(site.getID());
                    databaseHelper.InsertSiteItem(siteItem);
                }
                // Progress is published before the index is raised, so three sites report 0, 1 and
                // 2 against a maximum of 3.
                publishProgress(index);
                index++;
            }
            // The result is not used; onPostExecute only dismisses the dialog and navigates.
            return null;
        }
    }

    /**
     * The request and both settings writes happen in doInBackground; the pre and post steps do
     * nothing.
     */
    private class GetHotTrendURLAsyncTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {

        }

        protected String doInBackground(String... urls) {
            String result = "";
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                result = Utitlites.convertStreamToString(conn.getInputStream());
                result = result.replace("\"","");

                    String[] parts = result.split(Pattern.quote("*"));
                    settings.setHotTrendURLNew(parts[0]);
                    final String hotTrendURLParam = parts[1].substring(1);
                    settings.setHotTopicParamURL(hotTrendURLParam);
            } catch (Exception e) {
                Log.e("IOException", e.toString());
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
        }
    }
}

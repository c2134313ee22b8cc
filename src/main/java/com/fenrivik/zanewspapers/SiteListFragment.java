/*
 * Shows the locally stored newspaper sites in a list and, once the fragment is created, checks a
 * per-country server file for a newer version of the site catalogue. CheckUpdateDataTask downloads
 * the file and passes the text to CheckUpdate. CheckUpdate decrypts and parses it, fills
 * siteListUpdate through getContentToUpdate, and collects local default sites missing from the
 * server list into siteDeleteLocal. It then asks the user in a dialog. Accepting runs
 * UpdateDataTask, which writes the deletions, item updates and inserts to the database and
 * rebuilds the adapter. CustomSiteListAdapter draws each row and offers edit and delete from a
 * popup menu on each row.
 */
package com.fenrivik.zanewspapers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fenrivik.zanewspapers.Model.DynamicListView;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.SitesSource;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.util.AsyncTask;
import com.fenrivik.zanewspapers.util.Utils;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SiteListFragment extends Fragment {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] mPlanetTitles;
    /**
     * Server catalogue version from the last parsed update file. It stays 1 until CheckUpdate
     * parses one, and it is the value UpdateDataTask stores as the local version or the No thanks
     * button stores as the ignored version.
     */
    int databaseServerVersion = 1;
    /**
     * Sites built from the server file by getContentToUpdate. It is filled only while empty, so
     * the content of one download serves both the dialog summary and UpdateDataTask.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<Site>();
    /**
     * Local default sites absent from the server list, collected by CheckUpdate and deleted first
     * by UpdateDataTask.
     */
    List<Site> siteDeleteLocal = new ArrayList<Site>();
    Settings settings;

    DynamicListView listView;
    /**
     * Sites read from the database, shared by the list view and the adapter and replaced whenever
     * the list is reloaded.
     */
    List<Site> siteArrayList;
    DatabaseHelper databaseHelper;
    CustomSiteListAdapter customSiteListAdapter;

    public static SiteListFragment newInstance() {
        return new SiteListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        settings = new Settings(getActivity());
        // The update check starts here, before any view exists; its result is handled later in
        // CheckUpdate, called from the task's onPostExecute on the main thread.
        ExecuteCheckUpdateData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.content_main, container, false);

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the country picker.
                Intent intent = new Intent(getActivity(), SelectCountryActivity.class);
                Utils.CustomStartActivity(getActivity(), intent);
            }
        });


        listView = rootView.findViewById(R.id.siteList);

        databaseHelper = new DatabaseHelper(getActivity());
        siteArrayList = databaseHelper.getAllSite();

        // The same list object goes to the custom list view, together with the database helper,
        // and then to the adapter, so both work on one list.
        listView.setSiteList((ArrayList<Site>) siteArrayList, databaseHelper);

        // setting the adapter to listview
        customSiteListAdapter = new CustomSiteListAdapter(getActivity(), siteArrayList);
        listView.setAdapter(customSiteListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The row's Site comes from the adapter's getItem, and its ID is passed as SITE_ID
                // to the detail screen.
                Site item = (Site) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), DetailSiteActivity.class);
                intent.putExtra("SITE_ID", item.getID());
                Utils.CustomStartActivity(getActivity(), intent);

            }
        });

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        return rootView;
    }

    /**
     * Runs only when the stored check-update flag is on and
     * Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey returns true for now and the stored
     * check date. The check date is saved before downloading, so Remind later needs no write of
     * its own. The URL is base_url, then Resources/CountryList/, the selected country code and
     * /database.txt.
     */
    private void ExecuteCheckUpdateData() {
        if (settings.getCheckUpdate()) {
            Date nowDate = new Date();
            if (Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(nowDate, String.valueOf(settings.getUpdateCheckDate()))) {
                settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(nowDate));
                new CheckUpdateDataTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, String.format("%1$s%2$s%3$s%4$s", getResources().getString(R.string.base_url), "Resources/CountryList/",
                        settings.getCountryCodeSelected(), "/database.txt"));
            }
        }
    }

    /**
     * A null or empty result does nothing, and so does text that Gson parses to null. The dialog
     * appears only when the server version is above both the stored version and the ignored
     * version. For example, with server 5, stored 3 and ignored 0 it shows; after No thanks stores
     * 5, it stays hidden until the server reaches 6.
     */
    private void CheckUpdate(String result) {
        if (result != null) {
            if (result != "") {
                String sourcecontent = Utitlites.DecryptionString(result);
                Gson gson = new Gson();
                final SitesSource sitesSource = gson.fromJson(sourcecontent, SitesSource.class);
                if (sitesSource == null) {
                    return;
                }
                databaseServerVersion = sitesSource.version;
                int defaultVersion = settings.getDatabaseVersion();
                int defaultVersionIgnore = settings.getDatabaseVersionIgnoreKey();
                if (databaseServerVersion > defaultVersion && defaultVersionIgnore < databaseServerVersion) {
                    //Update database

                    if(siteListUpdate.size() == 0) getContentToUpdate(sitesSource);

                    String newPaper = "";
                    String updatePaper = "";
                    String deletePaper = "";

                    // Builds three name lists for the dialog. A server site marked 0 counts as new
                    // only if it is not stored locally, and one marked 1 or 2 counts as an update
                    // or delete only if it is stored; other combinations are left out of the
                    // summary.
                    for (Site site : siteListUpdate) {
                        if (site.getModify() == 0 && !databaseHelper.checkSiteExist(site)) {
                            newPaper += site.GetSiteName() + ",";
                        } else if (site.getModify() == 1 && databaseHelper.checkSiteExist(site)) {
                            updatePaper += site.GetSiteName() + ",";
                        } else if (site.getModify() == 2 && databaseHelper.checkSiteExist(site)) {
                            deletePaper += site.GetSiteName() + ",";
                        }
                    }


                    // Local sites whose URL is missing from the server list are also listed for
                    // deletion, but only those with IsDefault 1; sites with any other IsDefault
                    // value are kept.
                    for (Site site : siteArrayList) {
                        if (!Contains(siteListUpdate, site.GetSiteURL())) {
                            if (site.GetIsDefault() == 1) {
                                siteDeleteLocal.add(site);
                                deletePaper += site.GetSiteName() + ",";
                            }

                        }
                    }

                    // Each list ends in a comma from the loop. Dropping the last character turns
                    // 'A,B,' into 'A,B', and an empty list stays empty.
                    if(newPaper.length() > 0){
                        newPaper = newPaper.substring(0, newPaper.length() - 1);
                    }

                    if(updatePaper.length() > 0){
                        updatePaper = updatePaper.substring(0, updatePaper.length() - 1);
                    }

                    if(deletePaper.length() > 0){
                        deletePaper = deletePaper.substring(0, deletePaper.length() - 1);
                    }

                    String message = String.format("\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n", newPaper, updatePaper, deletePaper);

                    //Build AlertDialog
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // The dialog layout supplies its own buttons, so the builder sets no standard
                    // buttons and each listener dismisses the dialog itself.
                    View subView = inflater.inflate(R.layout.update_database, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(subView);
                    builder.setTitle(R.string.update_now);
                    final AlertDialog alertDialog = builder.create();

                    final TextView txtTitle = subView.findViewById(R.id.txtTitle);
                    txtTitle.setText(R.string.update_message);

                    Button btnUpdateNow = subView.findViewById(R.id.btnUpdateNow);
                    btnUpdateNow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Update now saves the check date again and fills siteListUpdate if it
                            // is still empty. It then starts UpdateDataTask, which reads that list
                            // and siteDeleteLocal.
                            settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                            if(siteListUpdate.size() == 0) getContentToUpdate(sitesSource);
                            alertDialog.dismiss();
                            new UpdateDataTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
                        }
                    });
                    Button btnRemindLate = subView.findViewById(R.id.btnRemindLate);
                    btnRemindLate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remind later only closes the dialog. The version stays neither
                            // applied nor ignored, so a later check can offer it again.
                            alertDialog.dismiss();
                        }
                    });
                    Button btnNoThanks = subView.findViewById(R.id.btnNoThanks);
                    btnNoThanks.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Storing the server version as ignored fails the ignored-version test
                            // for this version and any lower one, until a higher version is
                            // published.
                            settings.setDatabaseVersionIgnoreKey(databaseServerVersion);
                            alertDialog.dismiss();
                        }
                    });

                    TextView txtMoreDetail = subView.findViewById(R.id.txtMoreDetail);
                    txtMoreDetail.setText(message);

                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Turns each server entry into a Site with its feed items and appends it to siteListUpdate.
     * Positions start at the current maximum stored position and rise by one per entry, so with a
     * maximum of 7 the entries get 7, 8 and 9. Every site takes the currently selected country
     * code.
     */
    private void getContentToUpdate(SitesSource sitesSource) {
        int i = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource source : sitesSource.getSites()) {
            Site site = new Site();
            site.SetSiteName(source.getName());
            site.SetSiteURL(source.getUrl());
            site.SetIsDefault(source.is_default());
            site.setModify(source.getModify());
            site.SetPosition(i);
            site.setCountryCode(settings.getCountryCodeSelected());

            site.SetSiteIconPath(source.getIcon());

            siteListUpdate.add(site);
            i++;

            // An entry with isLeaf 0 carries its own feeds, and each feed becomes an item in
            // server order at positions 0, 1, 2 and so on. Any other value makes the site itself
            // its only item, at position 0.
            if (source.isLeaf() == 0) {

                SitesSource.SiteItemSource[] siteItemSources = source.getfeeds();
                ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                int index = 0;
                for (SitesSource.SiteItemSource itemSource : siteItemSources) {
                    SiteItem itemSite = new SiteItem();
                    // The item takes the site's ID as it is at build time; UpdateDataTask
                    // overwrites it with the stored site's ID before each insert.
                    itemSite.setSiteID(site.getID());
                    itemSite.setSiteItemName(itemSource.getName());
                    itemSite.setSiteItemURL(itemSource.getUrl());
                    // Backup name and URL start equal to the server values. Items are marked
                    // default, unsynced and visible, and isDirect is stored as the favourite flag.
                    itemSite.setSiteItemNameBackup(itemSource.getName());
                    itemSite.setSiteItemURLBackup(itemSource.getUrl());
                    itemSite.setIsFavorite(itemSource.isDirect());
                    itemSite.setIsSync(0);
                    itemSite.setPosition(index);
                    itemSite.setIsDefault(1);
                    itemSite.setEncoding(itemSource.getEncoding());
                    itemSite.setIsHide(0);

                    siteItemList.add(itemSite);
                    index++;
                }
                site.setSiteItemList(siteItemList);
            } else {
                ArrayList<SiteItem> siteItemList = new ArrayList<SiteItem>();
                SiteItem itemSite = new SiteItem();
                itemSite.setSiteID(site.getID());
                itemSite.setSiteItemName(source.getName());
                itemSite.setSiteItemURL(source.getUrl());
                itemSite.setSiteItemNameBackup(source.getName());
                itemSite.setSiteItemURLBackup(source.getUrl());
                itemSite.setIsFavorite(source.isDirect());
                itemSite.setIsSync(0);
                itemSite.setPosition(0);
                itemSite.setIsDefault(1);
                itemSite.setIsHide(0);
                itemSite.setEncoding(source.getEncoding());


                siteItemList.add(itemSite);
                site.setSiteItemList(siteItemList);
            }
        }
    }

    /**
     * Linear search by exact URL equality: the first match returns true, and an empty list returns
     * false.
     */
    boolean Contains(List<Site> list, String url) {
        for (Site item : list) {
            if (item.GetSiteURL().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads the update file off the main thread and hands the text to CheckUpdate on the main
     * thread.
     */
    private class CheckUpdateDataTask extends android.os.AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {

            String content;
            HttpURLConnection httpConn = null;
            try {
                httpConn = (HttpURLConnection) new URL(strings[0]).openConnection();
                httpConn.connect();
                content = Utitlites.convertStreamToString(httpConn.getInputStream());
            } catch (Exception e) {
                Log.e("IOException", e.toString());
                e.printStackTrace();
                content = "";
            } finally {
                // The connection is released whether or not the read succeeded.
                if (httpConn != null) httpConn.disconnect();
            }

            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            CheckUpdate(result);
        }

    }

    /**
     * Applies the pending catalogue changes to the database behind a progress dialog, then reloads
     * the list on the main thread.
     */
    private class UpdateDataTask extends android.os.AsyncTask<String, Void, String> {
        private ProgressDialog progressDialog
                = new ProgressDialog(getActivity());
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            mDialog = new ProgressDialog(getActivity());
            mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            // get data and update UI
            siteArrayList = databaseHelper.getAllSite();
            // The list is read again and a new adapter is built, because the old adapter and its
            // ID map refer to the old list.
            listView.setSiteList((ArrayList<Site>) siteArrayList, databaseHelper);

            // setting the adapter to listview
            customSiteListAdapter = new CustomSiteListAdapter(getActivity(), siteArrayList);
            listView.setAdapter(customSiteListAdapter);

            mDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Local default sites missing from the server are removed before the server list is
            // applied.
            for (Site delete : siteDeleteLocal) {
                databaseHelper.DeleteSite(delete);
            }

            for(Site site: siteListUpdate){
                // The stored site is looked up by URL, so server entries are matched to local rows
                // by URL rather than by ID.
                Site siteItemUpdate = databaseHelper.getSiteByURL(site.GetSiteURL());
                if(site.getModify() == 2){
                    // delete case
                    databaseHelper.DeleteSite(siteItemUpdate);
                }else
                {
                    if(site.getModify() == 1){
                        // update case
                        // get current siteitem list and compare with site item list add new and update
                        List<SiteItem> siteItemListUpdate = databaseHelper.getSiteItemsBySiteID(siteItemUpdate.getID());
                        // For an update, local items not matched by both URL and name are deleted.
                        // Then every server item not stored already is inserted under the local site's ID.
                        for (SiteItem currentSiteItem : siteItemListUpdate) {
                            if (!checkSiteItemIsExist(currentSiteItem, site.getSiteItemList())) {
                                databaseHelper.DeleteSiteItem(currentSiteItem);
                            }
                        }

                        /* Insert Newest Items */
                        for (SiteItem siteItem : site.getSiteItemList()) {
                            if (checkSiteItemIsExist(siteItem, siteItemListUpdate)) continue;
                            // Inserted items take the stored site's ID, not the ID set when the
                            // server list was built.
                            siteItem.setSiteID(siteItemUpdate.getID());
                            databaseHelper.InsertSiteItem(siteItem);
                        }
                    }else
                    {
                        //add new case
                        if (!databaseHelper.checkSiteExist(site)) {
                            // An empty icon path, or one shorter than 10 characters, is replaced
                            // by a favicon lookup address built from the site URL.
                            if (site.GetSiteIconPath().equals("") || site.GetSiteIconPath().length() < 10) {
                                site.SetSiteIconPath("http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL());
                            }
                            // A new site goes after all stored sites, at the maximum position plus
                            // one.
                            site.SetPosition(databaseHelper.GetMaxSitePosition() + 1);
                            // Items are given the ID of the site returned by InsertSite before
                            // each is inserted.
                            Site newSite = databaseHelper.InsertSite(site);

                            /* Insert Newest Items */
                            for (SiteItem siteItem : newSite.getSiteItemList()) {
                                siteItem.setSiteID(newSite.getID());
                                databaseHelper.InsertSiteItem(siteItem);
                            }
                        }
                    }
                }
            }
            // Once all changes are written, the stored version becomes the server version and the
            // check-update flag is turned off. ExecuteCheckUpdateData then skips its check until
            // that flag is set again.
            settings.setDatabaseVersion(databaseServerVersion);
            settings.setCheckUpdate(false);
            return null;
        }

        // Check a siteitem exist or not
        private boolean checkSiteItemIsExist(SiteItem currentSiteItem, List<SiteItem> siteItemList) {
            // Two items match only if both URL and name are equal. An item renamed on the server
            // but keeping its URL counts as different, so the update deletes the old row and
            // inserts the new one.
            for (SiteItem item : siteItemList) {
                if (item.getSiteItemURL().equals(currentSiteItem.getSiteItemURL())
                        && item.getSiteItemName().equals(currentSiteItem.getSiteItemName())) {
                    return true;
                }
            }
            return false;
        }

    }


    /**
     * Adapter over the site list that maps each Site to its starting index to give row IDs, and
     * attaches a popup menu to each row.
     */
    public class CustomSiteListAdapter extends BaseAdapter {
        private List<Site> listData;
        private LayoutInflater layoutInflater;
        HashMap<Site, Integer> mIdMap = new HashMap<Site, Integer>();

        public CustomSiteListAdapter(Context context, List<Site> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(context);
            // IDs are the indexes at construction time; a list of three sites maps them to 0, 1
            // and 2.
            for (int i = 0; i < listData.size(); ++i) {
                mIdMap.put(listData.get(i), i);
            }
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions outside the map return -1.
            if (position < 0 || position >= mIdMap.size()) {
                return INVALID_ID;
            }
            Object item = getItem(position);
            return mIdMap.get(item);
        }

        final int INVALID_ID = -1;

        @Override
        public boolean hasStableIds() {
            // IDs come from the map built in the constructor, and every reload builds a new
            // adapter rather than changing this one.
            return true;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            final Site site = listData.get(position);

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.site_list_rows, null);
                holder = new ViewHolder();
                holder.siteName = convertView.findViewById(R.id.txtSiteName);
                holder.imageView = convertView.findViewById(R.id.imgSiteImage);
                holder.imageViewPopup = convertView.findViewById(R.id.button_popup);

                // An off-screen TextView holds the ID of the site the row shows now. The popup
                // listener is attached only when the view is first inflated, so it reads this ID
                // at click time to act on the right site after the row is recycled.
                holder.siteIdTemp = new TextView(getActivity());

                final ViewHolder popupHolder = holder;
                holder.imageViewPopup.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The site is fetched from the database on each click, so the menu acts on
                        // the stored record.
                        Site sitePopup = databaseHelper.getSiteByID(Integer.parseInt(popupHolder.siteIdTemp.getText().toString()));
                        PopupMenu popup = new PopupMenu(getActivity(), popupHolder.imageViewPopup);
                        popup.getMenuInflater().inflate(R.menu.site_list_popup,
                                popup.getMenu());

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.popup_menu_item_edit:
                                        Intent intent = new Intent(getActivity(), EditSiteActivity.class);
                                        intent.putExtra("SITE_ID", sitePopup.getID());
                                        Utils.CustomStartActivity(getActivity(), intent);
                                        return true;
                                    case R.id.popup_menu_item_delete:
                                        DeleteSite(sitePopup);
                                        return true;
                                    case R.id.popup_menu_item_reodering:
                                        // Reordering from the menu only shows a message.
                                        Toast.makeText(getActivity(), R.string.reordering_newspaper, Toast.LENGTH_SHORT).show();
                                        return true;
                                    default:
                                        return false;

                                }
                            }
                        });
                        popup.show();

                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.siteName.setText(site.GetSiteName());
            // Refreshed on every bind, recycled or not, so the popup listener sees this row's
            // site.
            holder.siteIdTemp.setText(String.valueOf(site.getID()));

            // Glide loads the icon path into the image view, sized to 24 pixels.
            Glide.with(getActivity())
                    .load(site.GetSiteIconPath())
                    .override(24)
                    .into(holder.imageView);

            return convertView;
        }

        /**
         * Asks for confirmation. On confirm the site is deleted, the list is reloaded, a new
         * adapter is set, and a message naming the site is shown. Cancel only closes the dialog.
         */
        private void DeleteSite(final Site site) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete)
                    .setMessage(String.format(getResources().getString(R.string.delete_confirm), site.GetSiteName()))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            databaseHelper.DeleteSite(site);
                            // get data and update UI
                            siteArrayList = databaseHelper.getAllSite();
                            listView.setSiteList((ArrayList<Site>) siteArrayList, databaseHelper);

                            // setting the adapter to listview
                            customSiteListAdapter = new CustomSiteListAdapter(getActivity(), siteArrayList);
                            listView.setAdapter(customSiteListAdapter);
                            dialog.dismiss();
                            Toast.makeText(getActivity(), String.format(getResources().getString(R.string.delete_newspaper_success), site.GetSiteName()), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }

        class ViewHolder {
            /**
             * Holds a row's views so recycled rows skip the view lookups.
             */
            TextView siteName, siteIdTemp;
            ImageView imageView, imageViewPopup;
        }
    }

}

/*
 * Shows the user's news sources as swipeable tabs with a matching side drawer, and offers menu
 * actions and a background refresh of the source list. onCreate loads site items from
 * DatabaseHelper into siteItemList. That list feeds both ViewPageAdapter (one fragment per item)
 * and NavDrawerListAdapter, whose rows keep the same order, so a tab index and a drawer row index
 * refer to the same item. ExecuteCheckUpdateData fetches an encrypted JSON site list on a worker
 * thread. CheckUpdate compares its version with the stored one, collects pending changes into
 * siteListUpdate and siteDeleteLocal, and asks the user. If the user accepts, UpdateDataTask
 * writes those changes to the database and rebuilds both adapters.
 */
package com.fenrivik.zanewspapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.zanewspapers.Model.AppRater;
import com.fenrivik.zanewspapers.Model.NavDrawerItem;
import com.fenrivik.zanewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.Model.SitesSource;
import com.fenrivik.zanewspapers.Model.Utitlites;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.util.AsyncTask;
import com.fenrivik.zanewspapers.util.Utils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.nikartm.support.ImageBadgeView;

/**
 * Screen for the compact layout; its action_switch entries store full layout 1 and hand over to
 * MainActivity.
 */
public class CompactSiteActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Same object as this; kept so anonymous listeners and inner classes can pass the activity as
     * a Context.
     */
    Activity activity;
    DatabaseHelper databaseHelper;
    Settings settings;
    /**
     * Every site loaded at creation; CheckUpdate scans it for default sites the server list no
     * longer contains.
     */
    List<Site> siteArrayList;
    ImageBadgeView imageBadgeView;
    LinearLayout adsLayout;
    int siteItemID = 0;
    /**
     * Source for both pager and drawer. Its positions must line up with navDrawerItems, because
     * the drawer's getView reads this list by drawer position.
     */
    List<SiteItem> siteItemList = new ArrayList<>();
    /**
     * Version of the last parsed server list. CheckUpdate sets it, and the No thanks button and
     * UpdateDataTask read it afterwards.
     */
    int databaseServerVersion = 1;
    /**
     * Server sites converted by getContentToUpdate. It is filled once: the size()==0 guards stop a
     * second call from appending duplicates.
     */
    ArrayList<Site> siteListUpdate = new ArrayList<>();
    /**
     * Local default sites to delete. CheckUpdate collects them and UpdateDataTask removes them
     * before any other change.
     */
    List<Site> siteDeleteLocal = new ArrayList<>();
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private NavDrawerListAdapter adapter;
    ImageView imgMenu;
    private ViewPager pager;
    private ViewPageAdapter viewPageAdapter;
    private ArrayList<NavDrawerItem> navDrawerItems;
    private PagerSlidingTabStrip tabs;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sitecompact_pager);
        activity = this;
        settings = new Settings(activity);
        databaseHelper = new DatabaseHelper(this);

        // Both lists are read before any view is bound, because the adapters and drawer rows built
        // below take their contents from them.
        siteItemList = databaseHelper.GetAllSiteCompactItem();
        siteArrayList = databaseHelper.getAllSite();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        imageBadgeView = findViewById(R.id.image_notification);
        // The unread count of the notification feed drives the badge; onResume repeats this query
        // so the badge stays current.
        int cNotification = databaseHelper.CountFeedDataUnRead(DatabaseHelper.NOTIFICATION_FEED_ID);
        imageBadgeView.setBadgeValue(cNotification);
        imageBadgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NotificationActivity.class);
                Utils.CustomStartActivity(activity, intent);
            }
        });

        final ImageView imgViewSetting = findViewById(R.id.ic_settings);

        imgViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The popup mirrors most of onOptionsItemSelected. Its contact entry opens a
                // dialog with phone and email rows instead of going straight to email, and its
                // about text also lists contact details.
                PopupMenu popup = new PopupMenu(activity, imgViewSetting);
                popup.getMenuInflater().inflate(R.menu.site_compact_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.nav_addmore:
                                Intent intent = new Intent(activity, SelectCountryActivity.class);
                                Utils.CustomStartActivity(activity, intent);
                                return true;

                            case R.id.action_settings:
                                intent = new Intent(activity, UserSettingActivity.class);
                                Utils.CustomStartActivity(activity, intent);
                                return true;

                            case R.id.nav_favorite:
                                intent = new Intent(activity, FavoriteArticlesActivity.class);
                                Utils.CustomStartActivity(activity, intent);
                                return true;

                            case R.id.nav_share:
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
                                // The shared text is the recommend string followed by a store
                                // listing link built from this package's name, so it points at
                                // whichever package runs the code.
                                String sAux = "\n " + activity.getResources().getString(R.string.recommend_message) + "\n\n";
                                sAux = sAux + "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                                intent.putExtra(Intent.EXTRA_TEXT, sAux);
                                Utils.CustomStartActivity(activity, Intent.createChooser(intent, "choose one"));
                                return true;

                            case R.id.nav_contact:
                                // Any exception while building the dialog is swallowed; the
                                // contact entry then shows nothing but still reports the click as
                                // handled.
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.app_name);
                                    LayoutInflater inflater = getLayoutInflater();
                                    View dialogLayout = inflater.inflate(R.layout.contact_custom_layout, null);
                                    builder.setView(dialogLayout);

                                    LinearLayout layout_phone = dialogLayout.findViewById(R.id.layout_phone);
                                    layout_phone.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_DIAL);
                                            // The dial intent only fills in the number; the user
                                            // still has to place the call.
                                            intent.setData(Uri.parse("tel:" + activity.getString(R.string.support_phone)));
                                            Utils.CustomStartActivity(activity, intent);
                                        }
                                    });

                                    LinearLayout layout_email = dialogLayout.findViewById(R.id.layout_email);
                                    layout_email.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // getPackageInfo throws a checked exception, hence the
                                            // try. A failure here silently drops the email
                                            // chooser.
                                            try
                                            {
                                                Intent i = new Intent(Intent.ACTION_SENDTO);
                                                i.setData(Uri.parse("mailto:"));
                                                i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@newsreader.example"});
                                                // The subject joins the app name, the installed
                                                // versionName and the feedback label, so each
                                                // message names the build it came from.
                                                i.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name) + " Version: " +
                                                        activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                                                        + " - " + activity.getResources().getString(R.string.feed_back));
                                                Utils.CustomStartActivity(activity, Intent.createChooser(i,  activity.getResources().getString(R.string.feed_back)));
                                            }
                                            catch(Exception ex)
                                            {}
                                        }
                                    });

                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1)
                                        {}
                                    });
                                    builder.show();
                                } catch (Exception ex) {

                                }
                                return true;

                            case R.id.nav_about:
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle(R.string.about);
                                final TextView txtView = new TextView(activity);
                                String msg = "";
                                // If the version lookup throws, no text view is attached and the
                                // dialog shows only its title and OK button.
                                try
                                {
                                    // Positional placeholders: 1 takes the name plus version, 2
                                    // the email string and 3 the phone string passed below.
                                    msg = "\n - App: %1$s \n - Email: %2$s \n - Phone: %3$s \n";
                                    msg = String.format(msg,
                                            activity.getResources().getString(R.string.app_name) + " " + activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                                            "support@newsreader.example", "+(00)000000000");
                                    txtView.setText(msg);
                                    txtView.setGravity(Gravity.CENTER);
                                    builder.setView(txtView);
                                } catch (Exception ex) {

                                }

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                                builder.show();
                                return true;

                            case R.id.action_switch:
                                // Storing 1 before starting MainActivity switches to the full
                                // layout. finish() then drops this screen from the back stack.
                                settings.setFullLayout(1);
                                Intent a = new Intent(activity, MainActivity.class);
                                Utils.CustomStartActivity(activity, a);
                                finish();
                                return true;

                            case R.id.nav_rate:
                                // Opens the store page through the market scheme for this package;
                                // the intent goes to Utils.CustomStartActivity unchanged.
                                final String PACKAGENAME = activity.getPackageName();
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGENAME));
                                Utils.CustomStartActivity(activity, i);
                                return true;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        tabs = findViewById(R.id.tabs);
        pager = findViewById(R.id.pager);
        // The adapter keeps a reference to this list object. Reassigning the field later does not
        // reach it, which is why UpdateDataTask builds a new adapter.
        viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);

        imgMenu = findViewById(R.id.ic_menu);
        pager.setAdapter(viewPageAdapter);

        // Converts 4 dp to pixels for the current screen, e.g. 8 px at density 2.0, and uses that
        // as the gap between pages.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());

        pager.setPageMargin(pageMargin);

        // The tab strip is bound after the pager has its adapter, so it can read the page count
        // and titles.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));

        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));
        // Keeps the drawer in step with the pager: the selected page checks the drawer row of the
        // same index, and scrolling closes an open drawer.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int i) {
                // Index i is valid for the drawer because both lists come from siteItemList in the
                // same order.
                mDrawerList.setItemChecked(i, true);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1)
            {
                // Any scroll motion closes an open left drawer so it does not cover the page being
                // swiped.
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                    mDrawerLayout.closeDrawer(Gravity.LEFT);

            }

            @Override
            public void onPageScrollStateChanged(int i)
            {

            }
        });

        // One drawer row per site item, in the same order, each with its counter flag set to true
        // so getView fills in the feed status text.
        navDrawerItems = new ArrayList<NavDrawerItem>();

        for (SiteItem item : siteItemList)
        {
            navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        mDrawerList = findViewById(R.id.list_slidermenu);
        adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Drawer rows drive the pager by index; the page change listener then checks the
                // matching row.
                pager.setCurrentItem(position);
            }
        });

        mDrawerList.setDivider(getResources().getDrawable(R.drawable.background_tabs));

        mDrawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                // The menu icon turns 90 degrees while the drawer is open and returns to 0 when it
                // closes.
                imgMenu.setRotation(90f);
                super.onDrawerOpened(drawerView);
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        if (adsLayout != null)
                            adsLayout.setVisibility(View.GONE);

                        // Makes getView run again, which re-queries getFeedStatusBySiteItem for
                        // each visible row. Counters then reflect feeds read since the drawer was
                        // last shown.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        // When the drawer closes, the ads layout (when present) is shown again and
                        // the icon rotation is reset.
                        if (adsLayout != null)
                            adsLayout.setVisibility(View.VISIBLE);

                        imgMenu.setRotation(0f);
                    }
                });
                super.onDrawerClosed(drawerView);
            }
        });

        // Row 0 starts checked to match the pager, which opens on its first page.
        mDrawerList.setItemChecked(0, true);

        // The what's-new check runs on every create. The rating prompt below is gated on launch
        // count and the user's opt-out.
        AppRater.WhatsNewChecking(activity);
        // The rating prompt runs only after more than two launches, so from the third on, and only
        // while the user has not chosen never to see it.
        if (!settings.getRatingDontShow() && settings.getLaunchAppCount() > 2)
        {
            AppRater.app_launched(this);
        }

        // The check is asynchronous; if an update is applied, UpdateDataTask later replaces the
        // pager and drawer adapters created above.
        ExecuteCheckUpdateData();

        if (settings.getIsAdsBlocked())
        {}
        else if (settings.getLaunchAppCount() > 0)
        {}
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-read on every return to the foreground so the badge matches unread notifications
        // changed on other screens.
        int cNotification = databaseHelper.CountFeedDataUnRead(DatabaseHelper.NOTIFICATION_FEED_ID);
        imageBadgeView.setBadgeValue(cNotification);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Prunes stored feeds on teardown, passing 3 for image feeds and 7 for hot trends, hot
        // topics, notifications and ordinary feeds.
        databaseHelper.DeleteImageFeedsAfterDay(3);
        databaseHelper.DeleteHotTrendsFeedsAfterDay(7);
        databaseHelper.DeleteHotTopicsFeedsAfterDay(7);
        databaseHelper.DeleteNotificationFeedsAfterDay(7);
        databaseHelper.DeleteFeedsAfterDay(7);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.site_compact_menu, menu);
        // Search goes through the platform SearchManager, using the searchable configuration of
        // this activity's component.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Resets an int in this activity's private preferences to 0. commit writes it
                // synchronously before the search is handed on.
                SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putInt("com.fenrivik.zanewspapers.PREFERENCE_FILE_KEY", 0);
                editor.commit();
                // Returning false lets SearchView carry out its default submit, which sends the
                // query to the searchable activity.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent i;
        int id = item.getItemId();

        // The default label sits mid-switch, but Java matches cases by value. Any id not listed
        // breaks out to the superclass call at the end.
        switch (id) {
            case R.id.action_settings:
                i = new Intent(this.activity, UserSettingActivity.class);
                Utils.CustomStartActivity(this.activity, i);
                return true;

            case R.id.action_switch:
                settings.setFullLayout(1);
                i = new Intent(activity, MainActivity.class);
                Utils.CustomStartActivity(activity, i);
                this.finish();
                return true;

            default:
                break;

            case R.id.nav_addmore:
                i = new Intent(this.activity, SelectCountryActivity.class);
                Utils.CustomStartActivity(this.activity, i);
                return true;

            case R.id.nav_favorite:
                i = new Intent(this.activity, FavoriteArticlesActivity.class);
                Utils.CustomStartActivity(this.activity, i);
                return true;

            case R.id.nav_share:
                i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String sAux = "\n " + getResources().getString(R.string.recommend_message) + "\n\n";
                sAux = sAux + "https://play.google.com/store/apps/details?id=" + this.activity.getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                Utils.CustomStartActivity(this.activity, Intent.createChooser(i, "choose one"));
                return true;

            case R.id.nav_contact:
                try
                {
                        // Unlike the popup version, this goes straight to an email chooser
                        // addressed to the support account, with no phone option.
                        i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse("mailto:"));
                        i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@newsreader.example"});
                        i.putExtra(Intent.EXTRA_SUBJECT, this.activity.getResources().getString(R.string.app_name)
                                            + " Version: " + this.activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName
                                            + " - " + this.activity.getResources().getString(R.string.feed_back));

                    Utils.CustomStartActivity(this.activity,  Intent.createChooser(i,
                            this.activity.getResources().getString(R.string.feed_back)));
                }
                catch(Exception ex)
                {}
                return true;

            case R.id.nav_about:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(R.string.about);
                final TextView txtView = new TextView(this.activity);
                String msg = "";
                try
                {
                    // Shows only the name and versionName. If the version lookup throws, the
                    // dialog has no text, just a title and OK.
                    msg = getResources().getString(R.string.app_name);
                    msg = msg + " " + this.activity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    txtView.setText(msg);
                    txtView.setGravity(android.view.Gravity.CENTER);
                    builder.setView(txtView);
                } catch (Exception ex) {

                }

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                builder.show();
                return true;

            case R.id.nav_rate:
                final String PACKAGENAME = this.activity.getPackageName();
                Utils.CustomStartActivity(this.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGENAME)));
                return true;
        }

        // Ids handled by none of the cases fall through to AppCompatActivity's own handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the left drawer: opens it when it is closed and closes it otherwise.
     */
    public void onIcMenuClick(View view)
    {
        if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT))
            mDrawerLayout.openDrawer(Gravity.LEFT);
        else
            mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Returns true for any item, marking it handled without acting on it.
        return true;
    }

    /**
     * Binds drawer rows: each shows its NavDrawerItem title and a status string fetched from the
     * database on every getView call.
     */
    private class NavDrawerListAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<NavDrawerItem> navDrawerItems;

        public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem>
                navDrawerItems) {
            this.context = context;
            this.navDrawerItems = navDrawerItems;
        }

        @Override
        public int getCount() {
            return navDrawerItems.size();
        }

        @Override
        public Object getItem(int position) {
            return navDrawerItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; otherwise the recycled view is
            // rebound with this position's data.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater)
                        context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.drawer_list_item, null);
            }

            TextView txtTitle = convertView.findViewById(R.id.title);
            TextView txtStatus = convertView.findViewById(R.id.counter);

            txtTitle.setText(navDrawerItems.get(position).getTitle());
            // Reads the activity's siteItemList at the same position, so that list and
            // navDrawerItems must match in size and order. UpdateDataTask rebuilds both together
            // to keep this true.
            String amount = databaseHelper.getFeedStatusBySiteItem(siteItemList.get(position).getID());

            // Each NavDrawerItem created in this activity passes true for its counter flag, so
            // those rows take the set-text branch.
            if (navDrawerItems.get(position).getCounterVisibility())
                txtStatus.setText(amount);
            else
                txtStatus.setVisibility(View.GONE);

            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity and sees only the list passed to its
     * constructor.
     */
    static class ViewPageAdapter extends FragmentPagerAdapter
    {
        private List<SiteItem> siteItemList;

        public ViewPageAdapter(FragmentManager supportFragmentManager, List<SiteItem> siteItemList)
        {
            super(supportFragmentManager);
            this.siteItemList = siteItemList;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab strip's labels come from here, one site item name per page.
            return siteItemList.get(position).getSiteItemName();
        }

        @Override
        public int getCount() {
            return siteItemList.size();
        }

        @Override
        public long getItemId(int position) {
            // Pages are named by their site item, so a rebuilt list never reuses another item's page.
            return siteItemList.get(position).getID();
        }

        @Override
        public Fragment getItem(int i) {
            // Each page fragment receives its site item's database id and its tab index.
            return DetailSitePageFragment.newInstance(siteItemList.get(i).getID(), i);
        }
    }

    /**
     * Runs only while the check flag is set and Utitlites' comparison of now against the stored
     * check date returns true. The date is stored before fetching, so a failed fetch still counts
     * as a check.
     */
    private void ExecuteCheckUpdateData()
    {
        if (settings.getCheckUpdate())
        {
            if (Utitlites.CompareTwoDateTime_UpdateData_CheckAdmobKey(new Date(), String.valueOf(settings.getUpdateCheckDate())))
            {
                settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                // The path includes the selected country code, so each country has its own list
                // file under base_url.
                String url = String.format("%1$s%2$s%3$s%4$s", this.getResources().getString(R.string.base_url),
                        "Resources/CountryList/", settings.getCountryCodeSelected(), "/database.txt");

                // The fetch runs on DUAL_THREAD_EXECUTOR; its result comes back on the UI thread
                // through onPostExecute.
                new CheckUpdateDataTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url);
            }
        }
    }

    private class CheckUpdateDataTask extends android.os.AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result)
        {
            // onPostExecute runs on the UI thread, so CheckUpdate can build and show its dialog
            // directly.
            CheckUpdate(result);
        }

        @Override
        protected String doInBackground(String... params) {

            // Any failure, such as a malformed URL, a connect error or an HTTP error status, is
            // logged and turns the response into the empty string, which CheckUpdate returns early
            // on.
            String response = "";
            HttpURLConnection urlConnection = null;
            try
            {
                URL url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();

                response = Utitlites.convertStreamToString(inputStream);
            }
            catch (Exception e)
            {
                Log.e("IOException", e.toString());
                e.printStackTrace();
                response = "";
            }
            finally
            {
                // Disconnecting in finally releases the connection after both success and failure.
                if (urlConnection != null) urlConnection.disconnect();
            }

            return response;
        }
    }

    private void CheckUpdate(String result)
    {
        // There is nothing to compare when the fetch produced no body.
        if (result == null || result == "")
            return;

        // The body arrives encrypted; Utitlites turns it back into JSON, which Gson maps onto
        // SitesSource.
        result = Utitlites.DecryptionString(result);
        final SitesSource sitesSource = new Gson().fromJson(result,  SitesSource.class);
        if (sitesSource == null)
            return;

        databaseServerVersion = sitesSource.version;
        final int databaseLocalVersion  = settings.getDatabaseVersion();
        int databaseVersionIgnoreKey = settings.getDatabaseVersionIgnoreKey();

        // Stops unless the server list is newer than the local database and newer than any version
        // the user declined. Example: local 3, declined 4, server 5 continues; server 4 stops.
        if (databaseServerVersion <= databaseLocalVersion || databaseVersionIgnoreKey >= databaseServerVersion)
            return;

        // Builds the pending list once; the Update now button reuses it rather than converting
        // again.
        if (siteListUpdate.size() == 0)
            getContentToUpdate(sitesSource);

        String msgNew = "";
        String msgModify = "";
        String msgSiteDeleted = "";

        // The summary lists a modify-0 site as New only when it is not stored yet. Modify 1 goes
        // under Update and modify 2 under Delete only when the site exists locally; other
        // combinations are not listed.
        for (Site site : siteListUpdate)
        {
            if (site.getModify() == 0 && !databaseHelper.checkSiteExist(site))
            {
                msgNew += site.GetSiteName() + ",";
            }
            else if (site.getModify() == 1 && databaseHelper.checkSiteExist(site))
            {
                msgModify += site.GetSiteName() + ",";
            }
            else if (site.getModify() == 2 && databaseHelper.checkSiteExist(site))
            {
                msgSiteDeleted += site.GetSiteName() + ",";
            }
        }

        // Default sites missing from the server list are removed locally
        for (Site site : siteArrayList)
        {
            // Matching is by exact URL string; a site the server still lists is kept whatever its
            // flags.
            if (Contains(siteListUpdate, site.GetSiteURL()))
                continue;
            // Only default sites are removed this way; local sites whose IsDefault is not 1 stay.
            if (site.GetIsDefault() == 1)
            {
                siteDeleteLocal.add(site);
                msgSiteDeleted += site.GetSiteName() + ",";
            }
        }

        // Drops the trailing comma, e.g. "A,B," becomes "A,B"; an empty string stays empty.
        msgNew = msgNew.length() > 0 ? msgNew.substring(0, msgNew.length() - 1) : msgNew;
        msgModify = msgModify.length() > 0 ? msgModify.substring(0, msgModify.length() - 1) : msgModify;
        msgSiteDeleted = msgSiteDeleted.length() > 0 ? msgSiteDeleted.substring(0, msgSiteDeleted.length() - 1) : msgSiteDeleted;

        String msg = "\n - New: %1$s \n - Update: %2$s \n - Delete: %3$s \n";
        msg = String.format(msg, msgNew, msgModify, msgSiteDeleted);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View newView = inflater.inflate(R.layout.update_database, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(newView);
        builder.setTitle(R.string.update_now);

        // Created before the listeners so all three button handlers can dismiss this same dialog.
        final AlertDialog alertDialog = builder.create();

        TextView txtTitle = newView.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.update_message);

        Button btnUpdateNow = newView.findViewById(R.id.btnUpdateNow);
        btnUpdateNow.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Stamps the check date again, makes sure the pending list exists, closes the
                // dialog and starts the update in the background.
                settings.setUpdateCheckDate(Utitlites.ConvertDateToLong(new Date()));
                if (siteListUpdate.size() == 0)
                    getContentToUpdate(sitesSource);

                alertDialog.dismiss();
                new UpdateDataTask().executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR);
            }
        });


        Button btnRemindLate = newView.findViewById(R.id.btnRemindLate);
        // Remind later changes no settings, so the same version can be offered again at the next
        // check.
        btnRemindLate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                alertDialog.dismiss();
            }
        });

        Button btnNoThanks = newView.findViewById(R.id.btnNoThanks);
        btnNoThanks.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Records the server version as declined. The early return above then skips this
                // version and older ones until a higher version appears.
                settings.setDatabaseVersionIgnoreKey(databaseServerVersion);
                alertDialog.dismiss();
            }
        });

        TextView txtMoreDetail = newView.findViewById(R.id.txtMoreDetail);
        txtMoreDetail.setText(msg);

        alertDialog.show();
    }

    /**
     * Applies siteDeleteLocal and siteListUpdate to the database on a worker thread, then reloads
     * pager and drawer on the main thread. A blocking progress dialog covers the work.
     */
    private class UpdateDataTask extends android.os.AsyncTask<String, Void, String>
    {
        private ProgressDialog progressDialog = new ProgressDialog(activity);
        ProgressDialog mDialog;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it while the database is being changed.
            mDialog = new ProgressDialog(activity);
            mDialog.setMessage(getResources().getString(R.string.updating_newspaper));
            mDialog.setCancelable(false);
            mDialog.show();

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Reloads from the database and creates fresh adapters for pager and drawer from the
            // same list, keeping tab and row order aligned.
            siteItemList = databaseHelper.GetAllSiteCompactItem();
            viewPageAdapter = new ViewPageAdapter(getSupportFragmentManager(), siteItemList);
            pager.setAdapter(viewPageAdapter);
            tabs.setViewPager(pager);

            navDrawerItems = new ArrayList<NavDrawerItem>();

            for (SiteItem item : siteItemList)
            {
                navDrawerItems.add(new NavDrawerItem(item.getSiteItemName(), 0, true, ""));
            }

            adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);
            mDrawerList.setAdapter(adapter);

            mDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Local default deletions run first, before the server-driven changes.
            for (Site site : siteDeleteLocal)
            {
                databaseHelper.DeleteSite(site);
            }

            Site siteClone;
            for (Site site : siteListUpdate)
            {
                // The matching local site is found by URL, since the server copy carries no local
                // id.
                siteClone = databaseHelper.getSiteByURL(site.GetSiteURL());
                if (site.getModify() == 2)
                {
                    databaseHelper.DeleteSite(siteClone);
                }
                else if (site.getModify() == 1)
                {
                    /*Update data của site*/
                    List<SiteItem> siteItemLocal = databaseHelper.getSiteItemsBySiteID(siteClone.getID());
                    // Local items the server no longer lists, matched by URL plus name, are
                    // deleted. A renamed item therefore counts as removed, and its new form is
                    // inserted below.
                    for (SiteItem siteItem : siteItemLocal)
                    {
                        if (!checkSiteItemIsExist(siteItem, site.getSiteItemList()))
                        {
                            databaseHelper.DeleteSiteItem(siteItem);
                        }
                    }

                    for (SiteItem siteItem : site.getSiteItemList())
                    {
                        // Items kept above are stored already.
                        if (checkSiteItemIsExist(siteItem, siteItemLocal))
                            continue;
                        // New items take the local site's id so they attach to the existing site
                        // row.
                        siteItem.setSiteID(siteClone.getID());
                        databaseHelper.InsertSiteItem(siteItem);
                    }
                }
                else
                {
                    if (!databaseHelper.checkSiteExist(site))
                    {
                        // The icon falls back to a favicon lookup URL for the site when the given
                        // path is empty or shorter than 10 characters.
                        if (site.GetSiteIconPath().equals("") || site.GetSiteIconPath().length() < 10)
                        {
                            String path = "http://www.google.com/s2/favicons?domain_url=" + site.GetSiteURL();
                            site.SetSiteIconPath(path);
                        }

                        // A new site goes after the current highest position, e.g. a maximum of 7
                        // gives 8.
                        int maxPos = databaseHelper.GetMaxSitePosition();
                        site.SetPosition(maxPos + 1);
                        siteClone = databaseHelper.InsertSite(site);

                        // Inserts the items of the Site returned by InsertSite, each given that
                        // site's new id first.
                        for (SiteItem siteItem : siteClone.getSiteItemList())
                        {
                            siteItem.setSiteID(siteClone.getID());
                            databaseHelper.InsertSiteItem(siteItem);
                        }
                    }
                }
            }

            // Marks the local database as being at the server version and clears the check flag.
            // ExecuteCheckUpdateData does nothing while that flag stays false.
            settings.setDatabaseVersion(databaseServerVersion);
            settings.setCheckUpdate(false);
            return null;
        }

        /**
         * Two items count as the same only when both their URL and their name match exactly.
         */
        private boolean checkSiteItemIsExist(SiteItem userItem, List<SiteItem> siteItems)
        {
            for (SiteItem siteItem : siteItems)
            {
                if (siteItem.getSiteItemURL().equals(userItem.getSiteItemURL()) && siteItem.getSiteItemName().equals(userItem.getSiteItemName()))
                {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Linear scan using exact, case-sensitive URL equality; returns false for an empty list.
     */
    boolean Contains(List<Site> lstSite, String url)
    {
        for (Site site : lstSite)
        {
            if (site.GetSiteURL().equals(url))
                return true;
        }

        return false;
    }

    /**
     * Converts each server entry into a Site with its SiteItems and appends it to siteListUpdate.
     */
    private void getContentToUpdate(SitesSource sitesSource)
    {
        Site site;

        // Positions start at the current maximum and grow by one per site, e.g. a maximum of 7
        // gives 7, 8, 9 for three sites. UpdateDataTask sets its own position when it inserts a
        // site.
        int maxPos = databaseHelper.GetMaxSitePosition();
        for (SitesSource.SiteSource siteSource : sitesSource.getSites())
        {
            site = new Site();
            site.SetSiteName(siteSource.getName());
            site.SetSiteURL(siteSource.getUrl());
            site.SetIsDefault(siteSource.is_default());
            site.setModify(siteSource.getModify());

            site.SetSiteIconPath(siteSource.getIcon());
            site.SetPosition(maxPos);
            site.setCountryCode(settings.getCountryCodeSelected());
            siteListUpdate.add(site);
            maxPos ++;
            // isLeaf 0 means the entry carries a feeds array; each feed becomes an item at
            // positions 0, 1, 2 and so on.
            if (siteSource.isLeaf() == 0)
            {
                SitesSource.SiteItemSource[] siteItemSources = siteSource.getfeeds();

                int pos = 0;
                ArrayList<SiteItem> siteItems = new ArrayList<SiteItem>();

                SiteItem siteItem;
                for (SitesSource.SiteItemSource siteItemSource : siteItemSources)
                {
                    siteItem = new SiteItem();
                    siteItem.setSiteID(site.getID());
                    siteItem.setSiteItemName(siteItemSource.getName());
                    siteItem.setSiteItemURL(siteItemSource.getUrl());

                    // The backup name and URL start as copies of the server values.
                    siteItem.setSiteItemNameBackup(siteItemSource.getName());
                    siteItem.setSiteItemURLBackup(siteItemSource.getUrl());

                    // The feed's isDirect value is stored in the item's favorite flag.
                    siteItem.setIsFavorite(siteItemSource.isDirect());
                    siteItem.setIsSync(0);
                    siteItem.setPosition(pos);
                    siteItem.setIsDefault(1);
                    siteItem.setEncoding(siteItemSource.getEncoding());
                    siteItem.setIsHide(0);

                    siteItems.add(siteItem);
                    pos++;
                }

                site.setSiteItemList(siteItems);
            }
            else
            {
                // Otherwise the site is its own single item, at position 0, with the site's name
                // and URL.
                ArrayList<SiteItem> siteItems = new ArrayList<SiteItem>();
                SiteItem siteItem = new SiteItem();
                siteItem.setSiteID(site.getID());
                siteItem.setSiteItemName(siteSource.getName());
                siteItem.setSiteItemURL(siteSource.getUrl());

                siteItem.setSiteItemNameBackup(siteSource.getName());
                siteItem.setSiteItemURLBackup(siteSource.getUrl());

                siteItem.setIsFavorite(siteSource.isDirect());
                siteItem.setIsSync(0);
                siteItem.setPosition(0);
                siteItem.setIsDefault(1);
                siteItem.setIsHide(0);
                siteItem.setEncoding(siteSource.getEncoding());

                siteItems.add(siteItem);
                site.setSiteItemList(siteItems);
            }
        }
    }
}

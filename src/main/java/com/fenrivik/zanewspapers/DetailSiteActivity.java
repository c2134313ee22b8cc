/*
 * Shows one site's feeds as swipeable pages under a tab strip. The site ID comes from the SITE_ID
 * intent extra, or 0 if it is absent. The title is that site's name from the database, and the
 * pager adapter is given the site's items from getSiteItemsBySiteID.
 */
package com.fenrivik.zanewspapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.zanewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

/**
 * One site: a tab and a feed page per site item.
 */
public class DetailSiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site_tabs);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        int siteID = getIntent().getIntExtra("SITE_ID", 0);
        setTitle(databaseHelper.getSiteByID(siteID).GetSiteName());

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new CompactSiteActivity.ViewPageAdapter(getSupportFragmentManager(), databaseHelper.getSiteItemsBySiteID(siteID)));

        PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
        // setViewPager builds the tabs from the adapter it finds on the pager, so it must come
        // after setAdapter above.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen instead of opening a parent activity.
        finish();
        return true;
    }
}

package com.fenrivik.zanewspapers;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenrivik.zanewspapers.Model.PagerSlidingTabStrip;
import com.fenrivik.zanewspapers.Model.SiteItem;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import java.util.List;

/**
 * One site: a tab and a feed page per site item.
 */
public class DetailSiteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_site_tabs);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        int siteID = getIntent().getIntExtra("SITE_ID", 0);
        setTitle(databaseHelper.getSiteByID(siteID).GetSiteName());
        final List<SiteItem> siteItemList = databaseHelper.getSiteItemsBySiteID(siteID);

        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public CharSequence getPageTitle(int position) {
                return siteItemList.get(position).getSiteItemName();
            }

            @Override
            public int getCount() {
                return siteItemList.size();
            }

            @Override
            public Fragment getItem(int i) {
                return DetailSitePageFragment.newInstance(siteItemList.get(i).getID(), i);
            }
        });

        PagerSlidingTabStrip tabs = findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.grid_header));
        tabs.setDividerColor(getResources().getColor(R.color.feed_footer));
        tabs.setIndicatorHeight((int) getResources().getDimension(R.dimen.tabstrip_indicator_height));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

package com.fenrivik.zanewspapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenrivik.zanewspapers.util.Utils;

/**
 * Full layout: the site list.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, SiteListFragment.newInstance()).commit();
        }
    }

    /**
     * SiteListFragment loads the sites in onCreateView: rebuilding its view shows edits, deletes and
     * additions made in other screens. That is done in onStart, as the fragments take no
     * transaction while stopped (as they still are in onRestart).
     */
    private boolean restarted;

    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!restarted) return;
        restarted = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_compact) {
            new Settings(this).setFullLayout(0);
            Utils.CustomStartActivity(this, new Intent(this, CompactSiteActivity.class));
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            Utils.CustomStartActivity(this, new Intent(this, UserSettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

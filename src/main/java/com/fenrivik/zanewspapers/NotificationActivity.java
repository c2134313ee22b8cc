/*
 * Lists the push notifications stored in the feed table under the reserved site item id
 * NOTIFICATION_FEED_ID, with the most recently stored first, and shows a text when there are none.
 * onCreate calls getFeeds and getEmptyTextID once each. Both are package-private hooks, so a
 * subclass can show another set of feeds and another empty message on the same layout and adapter.
 */
package com.fenrivik.zanewspapers;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.zanewspapers.Model.FeedAdapter;
import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The stored push notifications, newest first. FavoriteArticlesActivity reuses this screen.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_list);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        TextView txtEmpty = findViewById(R.id.txtEmpty);
        // The text is set before the list gets its adapter, so the empty view already shows the
        // right message when no rows come back.
        txtEmpty.setText(getEmptyTextID());
        ListView listView = findViewById(R.id.listArticles);
        listView.setEmptyView(txtEmpty);
        listView.setAdapter(new FeedAdapter(this, R.layout.feed_list_rows, getFeeds(databaseHelper), databaseHelper,
                getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size)));
    }

    ArrayList<FeedData> getFeeds(DatabaseHelper databaseHelper) {
        return databaseHelper.getFeedDatabySiteItemID(DatabaseHelper.NOTIFICATION_FEED_ID);
    }

    int getEmptyTextID() {
        return R.string.no_notifications;
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

/*
 * Fills the inherited notification screen with the list getFavoriteFeeds returns and supplies the
 * no_favorites string as its empty text.
 */
package com.fenrivik.zanewspapers;

import com.fenrivik.zanewspapers.Model.FeedData;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The favourite articles, newest first, in the notification screen.
 */
public class FavoriteArticlesActivity extends NotificationActivity {

    @Override
    ArrayList<FeedData> getFeeds(DatabaseHelper databaseHelper) {
        return databaseHelper.getFavoriteFeeds();
    }

    @Override
    int getEmptyTextID() {
        return R.string.no_favorites;
    }
}

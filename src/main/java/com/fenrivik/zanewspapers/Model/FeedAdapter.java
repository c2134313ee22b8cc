/*
 * Binds FeedData rows into a list. Each row shows the title, starred when it is a favourite, at
 * the Settings text size, along with the date string and a Glide thumbnail when an image link
 * exists. A tap marks the article read in the database and opens its link. A long press flips the
 * favourite flag, saves it and shows a toast. Both handlers change the FeedData object inside the
 * adapter's list and then call notifyDataSetChanged so the row redraws.
 */
package com.fenrivik.zanewspapers.Model;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrivik.zanewspapers.R;
import com.fenrivik.zanewspapers.Settings;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.util.Utils;

import java.util.ArrayList;

public class FeedAdapter extends ArrayAdapter<FeedData> {
    public ArrayList<FeedData> data;
    private final Activity activity;
    private final int resource;
    private final DatabaseHelper databaseHelper;
    private final int mImageThumbSize;
    private final Settings settings;

    public FeedAdapter(Activity activity, int resource, ArrayList<FeedData> data, DatabaseHelper databaseHelper, int mImageThumbSize) {
        super(activity, resource, data);
        this.activity = activity;
        this.resource = resource;
        this.data = data;
        this.databaseHelper = databaseHelper;
        this.mImageThumbSize = mImageThumbSize;
        settings = new Settings(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep values from another article, so every property below (text, alpha,
        // visibility, listeners) is set on every path.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(resource, parent, false);
        final FeedData feed = data.get(position);

        TextView title = row.findViewById(R.id.txtFeedTitle);
        title.setText(feed.getIsFavorite() == 1 ? "★ " + feed.getTitle() : feed.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize());
        ((TextView) row.findViewById(R.id.txtFeedDate)).setText(feed.getPubDateString());
        // read articles are faded
        row.setAlpha(feed.getIsRead() == 1 ? 0.5f : 1f);

        ImageView image = row.findViewById(R.id.imgFeed);
        if (feed.getLinkImage() == null || feed.getLinkImage().isEmpty()) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            // override asks Glide for an image mImageThumbSize pixels wide and high.
            Glide.with(image).load(feed.getLinkImage()).override(mImageThumbSize).into(image);
        }

        row.setOnClickListener(v -> {
            feed.setIsRead(1);
            databaseHelper.UpdateFeedRead(feed);
            notifyDataSetChanged();
            Utils.ShowFinestWebView(activity, feed.getTitle(), feed.getLink());
        });
        row.setOnLongClickListener(v -> {
            // 1 - value turns 0 into 1 and 1 into 0.
            feed.setIsFavorite(1 - feed.getIsFavorite());
            databaseHelper.UpdateFeedFavorite(feed);
            notifyDataSetChanged();
            Toast.makeText(activity, feed.getIsFavorite() == 1 ? R.string.favorite_added : R.string.favorite_removed, Toast.LENGTH_SHORT).show();
            return true;
        });
        return row;
    }
}

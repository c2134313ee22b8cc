/*
 * Lets the user pick push topics from two resource arrays, names and codes, which are matched by
 * index. onCreate checks the rows whose code is among the topics stored in the database.
 * onClickDone compares each row with that stored set, subscribes or unsubscribes through Firebase
 * Messaging, and mirrors the change in the topic table. It then restarts MainActivity in a fresh
 * task.
 */
package com.fenrivik.zanewspapers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.zanewspapers.Model.FCMTopic;
import com.fenrivik.zanewspapers.database.DatabaseHelper;
import com.fenrivik.zanewspapers.util.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the push topics; the stored topics are the subscribed ones.
 */
public class NotificationTopicActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    ListView listView;
    String[] names;
    String[] codes;
    /**
     * Filled once in onCreate. onClickDone compares the rows against this snapshot, not against
     * the table.
     */
    List<String> storedCodes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_topic);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        databaseHelper = new DatabaseHelper(this);
        names = getResources().getStringArray(R.array.topic_names);
        codes = getResources().getStringArray(R.array.topic_codes);
        for (FCMTopic topic : databaseHelper.getAllFCMTopic()) {
            storedCodes.add(topic.getTopicCode());
        }

        listView = findViewById(R.id.listTopics);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < codes.length; i++) {
            // Row i is checked when codes[i] is stored, so this relies on topic_names and
            // topic_codes having the same order and length.
            listView.setItemChecked(i, storedCodes.contains(codes[i]));
        }
    }

    public void onClickDone(View view) {
        for (int i = 0; i < codes.length; i++) {
            boolean checked = listView.isItemChecked(i);
            // Unchanged rows are skipped, so a stored topic is not inserted a second time and an
            // unchecked one is not unsubscribed twice. Example: stored {a} and checked {a, b}
            // means only b is subscribed and inserted.
            if (checked == storedCodes.contains(codes[i]))
                continue;
            if (checked) {
                FirebaseMessaging.getInstance().subscribeToTopic(codes[i]);
                databaseHelper.InsertFCMTopic(new FCMTopic(names[i], codes[i]));
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(codes[i]);
                databaseHelper.DeleteFCMTopic(new FCMTopic(names[i], codes[i]));
            }
        }

        Intent intent = new Intent(this, MainActivity.class);
        // These flags clear the existing task, so Back from MainActivity does not return to this
        // screen or to the screens before it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Utils.CustomStartActivity(this, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

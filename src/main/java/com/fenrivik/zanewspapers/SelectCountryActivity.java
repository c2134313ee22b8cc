/*
 * Shows the country names from a resource array. A tap sends the code at the same index in
 * country_codes to SelectNewspapersActivity as the "COUNTRY_CODE" extra.
 */
package com.fenrivik.zanewspapers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.zanewspapers.util.Utils;

/**
 * The countries the server has lists for; a tap opens that country's newspapers.
 */
public class SelectCountryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String[] codes = getResources().getStringArray(R.array.country_codes);
        ListView listView = findViewById(R.id.listCountries);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.country_names)));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, SelectNewspapersActivity.class);
            // position indexes codes directly, so country_codes and country_names must list the
            // countries in the same order and have the same length.
            intent.putExtra("COUNTRY_CODE", codes[position]);
            Utils.CustomStartActivity(this, intent);
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

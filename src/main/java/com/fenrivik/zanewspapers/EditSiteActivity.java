/*
 * Lets the user rename one site. onCreate loads the site named by the SITE_ID extra and puts its
 * current name in the text field. onClickSave writes the trimmed new name back through
 * DatabaseHelper.UpdateSite and closes the screen.
 */
package com.fenrivik.zanewspapers;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivik.zanewspapers.Model.Site;
import com.fenrivik.zanewspapers.database.DatabaseHelper;

/**
 * Renames a site.
 */
public class EditSiteActivity extends AppCompatActivity {
    DatabaseHelper databaseHelper;
    Site site;
    EditText editSiteName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_site);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        databaseHelper = new DatabaseHelper(this);
        site = databaseHelper.getSiteByID(getIntent().getIntExtra("SITE_ID", 0));
        editSiteName = findViewById(R.id.editSiteName);
        editSiteName.setText(site.GetSiteName());
    }

    public void onClickSave(View view) {
        String name = editSiteName.getText().toString().trim();
        // A blank or whitespace-only name is refused with an error on the field, and the site, the
        // database and the screen all stay as they were.
        if (name.isEmpty()) {
            editSiteName.setError(getString(R.string.site_name_empty));
            return;
        }
        site.SetSiteName(name);
        databaseHelper.UpdateSite(site);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

/*
 * Edits two settings. A seek bar's progress plus MIN_TEXT_SIZE gives the text size, and a radio
 * group maps to the layout flag, 1 for full and 0 for compact. Each listener writes to Settings on
 * every change, so the screen has no save step and leaving it keeps whatever was set.
 */
package com.fenrivik.zanewspapers;

import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Text size (12 to 24 sp) and layout; each change is stored at once.
 */
public class UserSettingActivity extends AppCompatActivity {
    static final int MIN_TEXT_SIZE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Settings settings = new Settings(this);
        TextView txtTextSize = findViewById(R.id.txtTextSize);
        txtTextSize.setText(getString(R.string.text_size_value, settings.getTextSize()));
        // The bar's 0..12 maps to MIN_TEXT_SIZE..MIN_TEXT_SIZE + 12.
        SeekBar seekTextSize = findViewById(R.id.seekTextSize);
        // Example: a stored 16 sets progress 4, and progress 8 would later store 20. The listener
        // is attached only after this call, so restoring the stored size does not write it back.
        seekTextSize.setProgress(settings.getTextSize() - MIN_TEXT_SIZE);
        seekTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settings.setTextSize(progress + MIN_TEXT_SIZE);
                txtTextSize.setText(getString(R.string.text_size_value, progress + MIN_TEXT_SIZE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        RadioGroup radioLayout = findViewById(R.id.radioLayout);
        radioLayout.check(settings.getFullLayout() == 1 ? R.id.radioFull : R.id.radioCompact);
        radioLayout.setOnCheckedChangeListener((group, checkedId) -> settings.setFullLayout(checkedId == R.id.radioFull ? 1 : 0));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}

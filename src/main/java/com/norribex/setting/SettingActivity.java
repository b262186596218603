/*
 * Adds one radio button per entry of the record_times array and checks the saved value. Each new
 * choice is stored at once with apply().
 */
package com.norribex.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norribex.amos.video.R;

/**
 * The recording time limit, saved as int "recordTime" in "config" (AmosPlayer reads it, default
 * 45).
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        final SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
        RadioGroup times = (RadioGroup) findViewById(R.id.setting_times);
        // Each choice's id is its number of seconds.
        for (String value : getResources().getStringArray(R.array.record_times)) {
            RadioButton button = new RadioButton(this);
            // Using the seconds as the view id lets check() and the listener work in seconds
            // directly. parseInt throws if an entry is not a number.
            button.setId(Integer.parseInt(value));
            button.setText(value + " s");
            times.addView(button);
        }
        // If neither the saved value nor the default 45 matches an entry, no button has that id
        // and none ends up checked.
        times.check(sp.getInt("recordTime", 45));
        times.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is the number of seconds, so the button made from entry "30"
                // stores 30.
                sp.edit().putInt("recordTime", checkedId).apply();
            }
        });
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

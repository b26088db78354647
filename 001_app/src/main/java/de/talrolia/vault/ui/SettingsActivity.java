/*
 * PIN-protected host for the settings screen. It sets the layout, uses its toolbar as the action
 * bar with an up arrow, and finishes when up is pressed.
 */
package de.talrolia.vault.ui;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import de.talrolia.vault.R;

import app.pinlock.BasePinActivity;

public class SettingsActivity extends BasePinActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes the screen instead of navigating to a parent activity.
        finish();
        return true;
    }
}

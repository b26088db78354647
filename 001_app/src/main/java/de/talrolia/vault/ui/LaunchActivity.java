/*
 * Shows the launch layout, hands over to PreCheckActivity at once and finishes itself without a
 * transition animation.
 */
package de.talrolia.vault.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import de.talrolia.vault.R;

public class LaunchActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("LAUNCH", "LAUNCH ENTERED");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        startActivity(new Intent(this, PreCheckActivity.class));
        finish();
        // Called after finish so the switch to PreCheckActivity plays no animation.
        overridePendingTransition(0,0);
    }

}

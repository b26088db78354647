package de.talrolia.vault.ui.terms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.talrolia.vault.R;

import shared.nav.ActivityHelper;

/**
 * An activity that shows the Terms of Service.
 */
public class TermsActivity extends AppCompatActivity {
    /**
     * Begin the activity.
     * @param context The context to begin the activity from.
     */
    public static void start(Activity context) {
        // Starts with the caller's activity as context, so no FLAG_ACTIVITY_NEW_TASK is needed.
        context.startActivity(new Intent(context, TermsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() can return null, for instance under a theme without a bar, and the call is then
        // skipped.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up button. It is consumed here and never reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            ActivityHelper.navigateUp(this);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}

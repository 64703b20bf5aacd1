package com.rentalin;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rentalin.fragment.SettingsFragment;

/**
 * Settings screen, opened from the account tab. It hosts SettingsFragment in screenContent, which
 * SettingsFragment replaces with VisibilityFragment.
 */
public class UserSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.screenContent, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Up closes the screen only on the settings themselves. VisibilityFragment, on the back stack,
     * handles up by going back to the settings.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

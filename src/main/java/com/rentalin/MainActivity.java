package com.rentalin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rentalin.fragment.AccountFragment;
import com.rentalin.fragment.GroupsFragment;
import com.rentalin.fragment.QuestionsFragment;
import com.rentalin.fragment.StartFragment;
import com.rentalin.model.GoogleApiLocation;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Main screen: the toolbar and a bottom navigation that switches between start, questions, groups
 * and account. The fragments set the toolbar title themselves.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Whether the location permission is held. GroupsFragment reads it to show its location
     * message; GoogleApiLocation asks for the permission on this activity.
     */
    public static boolean permissionGranted;

    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // GoogleApiLocation checks the coarse permission, so the flag follows the same one.
        permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnItemSelectedListener(item -> {
            showTab(item.getItemId());
            return true;
        });

        // After a recreation the fragment manager restores the shown tab itself.
        if (savedInstanceState == null) {
            // "page" counts the tabs from 1, so RegisterActivity's "3" opens the groups a new user
            // has to join first. Without it the start tab opens.
            String page = getIntent().getStringExtra("page");
            int index = page != null ? Integer.parseInt(page) - 1 : 0;
            // With no reselect listener the selected listener also runs for the first tab, which
            // is already marked as selected.
            bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(index).getItemId());
        }
    }

    private void showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.menu_questions) {
            fragment = QuestionsFragment.newInstance();
        } else if (itemId == R.id.menu_groups) {
            fragment = GroupsFragment.newInstance();
        } else if (itemId == R.id.menu_account) {
            fragment = new AccountFragment();
        } else {
            fragment = StartFragment.newInstance();
        }

        // A screen opened within a tab (the about text) is left behind when another tab is chosen,
        // so Back does not bring it over the new tab.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == GoogleApiLocation.RequestPermissionCode) {
            permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            // GroupsFragment asks for the location only once, so the groups tab is opened anew to
            // find the nearby groups now that it may.
            if (permissionGranted && bottomNavigationView.getSelectedItemId() == R.id.menu_groups) {
                showTab(R.id.menu_groups);
            }
        }
    }
}

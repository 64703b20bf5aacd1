/*
 * Tests MainActivity's bottom navigation, the "page" extra and the static permissionGranted flag,
 * signing up a fresh user before each test. shown() runs the main looper so pending fragment
 * changes take effect, then reads the fragment in R.id.container. check() taps a tab and compares
 * that fragment's class and the action bar title. The second test passes location permission
 * answers straight to onRequestPermissionsResult.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.rentalin.fragment.AccountFragment;
import com.rentalin.fragment.GroupsFragment;
import com.rentalin.fragment.QuestionsFragment;
import com.rentalin.fragment.StartFragment;
import com.rentalin.model.GoogleApiLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs, the "page" extra and the location flag. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test sets this itself, because the two tests build the activity with different intents.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // System.nanoTime() makes the address unique per run, so each signup creates a new
        // account.
        Backend.signIn(Backend.signup("Mia", "Tab", "m" + System.nanoTime() + "@test.nl", "geheim123"));
    }

    private Fragment shown() {
        // Fragment changes wait on the main looper; without running it here, the old fragment
        // would still be found.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Both tab and title are resource ids, one for a view and one for a string.
     */
    private void check(int tab, Class<? extends Fragment> fragment, int title) {
        activity.findViewById(tab).performClick();
        assertTrue(fragment.isInstance(shown()));
        assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eachTabShowsItsFragment() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a "page" extra the start tab is shown.
        assertTrue(shown() instanceof StartFragment);
        check(R.id.menu_questions, QuestionsFragment.class, R.string.questions_title);
        check(R.id.menu_groups, GroupsFragment.class, R.string.menu_groups);
        check(R.id.menu_account, AccountFragment.class, R.string.menu_account);
        check(R.id.menu_start, StartFragment.class, R.string.menu_start);
    }

    @Test
    public void pagePicksTheTabAndTheLocationAnswerSetsTheFlag() {
        // RegisterActivity's "3" opens the groups.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("page", "3")).setup().get();
        Fragment groups = shown();
        assertTrue(groups instanceof GroupsFragment);
        assertEquals(R.id.menu_groups, ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).getSelectedItemId());
        // The flag is static and so shared across all MainActivity instances; here it is still
        // false after setup.
        assertFalse(MainActivity.permissionGranted);

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // A denial leaves the flag false and keeps the same fragment instance.
        activity.onRequestPermissionsResult(GoogleApiLocation.RequestPermissionCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(MainActivity.permissionGranted);
        assertSame(groups, shown());

        // Once granted, the groups tab opens anew so that it asks for the location again.
        activity.onRequestPermissionsResult(GoogleApiLocation.RequestPermissionCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Being granted sets the flag, and a different GroupsFragment instance replaces the old
        // one.
        assertTrue(MainActivity.permissionGranted);
        assertNotSame(groups, shown());
        assertTrue(shown() instanceof GroupsFragment);
    }
}

/*
 * Drives the about screen end to end against the stub backend. It signs up, stores the key, opens
 * MainActivity and taps the account tab and then the about button, checking the fragment in the
 * container and the title. The text arrives in a Retrofit callback, so the test runs the main
 * looper until the text is visible before checking it and the hidden bar, then presses Back to see
 * the account tab return.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rentalin.fragment.AboutFragment;
import com.rentalin.fragment.AccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about text, opened from the account tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutTextFromTheServerIsShown() throws Exception {
        Backend.start();
        Backend.signIn(Backend.signup("Bo", "Lezer", "b" + System.nanoTime() + "@test.nl", "geheim123"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_account).performClick();
        // Idling commits the tab's fragment transaction, so the about button exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.aboutButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutFragment);
        assertEquals(main.getString(R.string.about_button), main.getSupportActionBar().getTitle().toString());

        TextView about = main.findViewById(R.id.aboutText);
        // The text turns visible only inside a callback, after the response or the failure.
        Backend.waitUntil(() -> about.getVisibility() == View.VISIBLE);
        assertTrue(about.getText().toString().startsWith("Rentalin brengt bewoners"));
        assertEquals(View.GONE, main.findViewById(R.id.loadingProgressBar).getVisibility());

        // Back returns to the account tab.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountFragment);
    }
}

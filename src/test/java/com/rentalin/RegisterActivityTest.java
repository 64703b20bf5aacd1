/*
 * Tests the registration screen under Robolectric against the test backend. setUp opens
 * RegisterActivity with the intent StartupActivity starts when no key is stored, so the screen
 * gets the same extras as when the app opens it. The static fill helper types into every form
 * field, ticks the checkbox and taps the register button. The first test follows a new account to
 * the main screen. The second shows that failed field checks send nothing, while a refusal from
 * the server ends up as an error on the matching field.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;
import com.rentalin.api.RestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Registration, its field checks and the server's errors on the fields. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Rebuilt before each test by setUp, so no field errors or started intents carry over between
     * tests.
     */
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Without a key the app's start opens registration.
        Intent next = shadowOf(Robolectric.buildActivity(StartupActivity.class).setup().get()).getNextStartedActivity();
        // The intent StartupActivity started is passed on, so RegisterActivity is built as the app
        // itself would launch it.
        activity = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
    }

    /**
     * Errors are read from the TextInputLayout, not from its EditText, since the layout is the
     * view that shows them.
     */
    private TextInputLayout field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Forwards to the static overload with this test's activity.
     */
    private void fill(String first, String email, String password, String verify) {
        fill(activity, first, email, password, verify);
    }

    /** Fills in the registration form and sends it, as a user does. */
    static void fill(RegisterActivity activity, String first, String email, String password, String verify) {
        // The ids and texts arrays are parallel: text i goes into field i, so both must keep the
        // same order. Last name, zip code and house number stay fixed because no test varies them.
        int[] ids = {R.id.firstNameLayout, R.id.lastNameLayout, R.id.emailLayout, R.id.passwordLayout,
                R.id.passwordVerifyLayout, R.id.zipCodeLayout, R.id.houseNumberLayout};
        String[] texts = {first, "Jansen", email, password, verify, "3521 AB", "12"};
        for (int i = 0; i < ids.length; i++) {
            ((TextInputLayout) activity.findViewById(ids[i])).getEditText().setText(texts[i]);
        }
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        // The click returns before any server reply, so callers that expect a response poll with
        // Backend.waitUntil.
        activity.findViewById(R.id.registerBtn).performClick();
    }

    @Test
    public void newUserRegistersAndLandsOnTheMainScreen() throws Exception {
        // nanoTime makes the e-mail new on each run, so the server never refuses it as already
        // taken.
        String email = "u" + System.nanoTime() + "@test.nl";
        fill("Piet", email, "geheim123", "geheim123");

        // Peeking leaves the started intent in place, so getNextStartedActivity can still take it
        // on the next line.
        Backend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("page"));
        // The register screen finishes itself, so going back from the main screen does not return
        // to it.
        assertTrue(activity.isFinishing());

        // The stored key is the new user's.
        String key = RestHelper.getApiKey(activity);
        // Asks the server who owns the stored key through the me call with a Bearer header, which
        // shows that the stored key belongs to this new account.
        assertEquals(email, RestHelper.getInstance().getUsersService().me("Bearer " + key).execute().body().getUser().getEmail());
    }

    @Test
    public void fieldErrorsSendNothingAndTheServersErrorLandsOnTheField() throws Exception {
        // An empty first name and a mismatched verification give two errors at once, so the checks
        // run on every field instead of stopping at the first failure.
        fill("", "x" + System.nanoTime() + "@test.nl", "geheim123", "anders");
        assertEquals(activity.getString(R.string.error_register_emptyName), field(R.id.firstNameLayout).getError());
        assertEquals(activity.getString(R.string.error_register_login_passwordVerifyFail), field(R.id.passwordVerifyLayout).getError());
        // The form stays visible because nothing was sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registerFormLayout).getVisibility());

        // The checks pass, the server refuses the e-mail that is taken.
        fill("Piet", Backend.ADMIN_EMAIL, "geheim123", "geheim123");
        // The form is hidden as soon as the checks pass, before the server has answered.
        assertEquals(View.GONE, activity.findViewById(R.id.registerFormLayout).getVisibility());
        Backend.waitUntil(() -> field(R.id.emailLayout).getError() != null);
        assertEquals("Dit e-mailadres is al in gebruik", field(R.id.emailLayout).getError().toString());
        // The first-name error from the earlier attempt is cleared once that field passes.
        assertNull(field(R.id.firstNameLayout).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.registerFormLayout).getVisibility());
        // No screen opens on a refusal.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Tests logging in from the registration screen against the backend. setUp opens RegisterActivity,
 * taps its login button, builds LoginActivity from the intent it started, and keeps the two input
 * layouts. One test logs in the seeded admin and checks the started MainActivity, its flags and
 * the stored API key. The other checks the errors for empty fields and the server's message for a
 * wrong password, where nothing is stored or started.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.rentalin.api.RestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in from the registration screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * All three fields are set anew in setUp for each test.
     */
    private LoginActivity activity;
    private TextInputLayout email;
    private TextInputLayout password;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.loginButton).performClick();
        // Building from the started intent gives the login screen whatever extras the register
        // screen put in.
        activity = Robolectric.buildActivity(LoginActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        email = activity.findViewById(R.id.emailIL);
        password = activity.findViewById(R.id.passwordIL);
    }

    @Test
    public void seededUserLogsIn() throws Exception {
        email.getEditText().setText(Backend.ADMIN_EMAIL);
        password.getEditText().setText(Backend.ADMIN_PASSWORD);
        activity.findViewById(R.id.loginBtn).performClick();

        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        Backend.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK empties the task, so pressing back from the main screen does
        // not lead back to the login screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The stored key is checked by asking the users service whose account it belongs to.
        String key = RestHelper.getApiKey(activity);
        assertEquals(Backend.ADMIN_EMAIL, RestHelper.getInstance().getUsersService().me("Bearer " + key).execute().body().getUser().getEmail());
    }

    @Test
    public void emptyFieldsSendNothingAndAWrongPasswordShowsTheServersError() throws Exception {
        // With both fields empty the errors are set at once, with no wait, and the form stays
        // visible.
        activity.findViewById(R.id.loginBtn).performClick();
        assertEquals(activity.getString(R.string.error_register_login_emptyEmail), email.getError());
        assertEquals(activity.getString(R.string.error_register_login_emptyPassword), password.getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFormLayout).getVisibility());

        email.getEditText().setText(Backend.ADMIN_EMAIL);
        password.getEditText().setText("fout");
        activity.findViewById(R.id.loginBtn).performClick();
        // The server's answer comes back later, so the test waits for the password error to be
        // set.
        Backend.waitUntil(() -> password.getError() != null);
        assertEquals("Het wachtwoord is onjuist", password.getError().toString());
        assertNull(email.getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginFormLayout).getVisibility());
        // A failed login must neither start the main screen nor store a key.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(RestHelper.getApiKey(activity));
    }
}

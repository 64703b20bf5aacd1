/*
 * Tests where StartupActivity sends the user. The next helper starts it with a given intent and
 * returns the intent it started in turn. Without a usable key the user goes to registration, and
 * with a key to the main screen. A "chatanswer" notification type opens either the single chat or
 * the full chat, depending on the fullChat extra, and passes its ids along.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen hands on to registration, the main screen or the chat of a notification. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    /**
     * Runs before each test so that each one starts from the backend's start state.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Returns null if StartupActivity started nothing; callers read getComponent on it directly.
     */
    private static Intent next(Intent start) {
        return shadowOf(Robolectric.buildActivity(StartupActivity.class, start).setup().get()).getNextStartedActivity();
    }

    @Test
    public void noKeyOpensRegistrationAndAKeyTheMainScreen() throws Exception {
        // With no key stored, registration opens.
        assertEquals(RegisterActivity.class.getName(), next(new Intent()).getComponent().getClassName());

        // A key of blanks counts as none.
        Backend.signIn("   ");
        assertEquals(RegisterActivity.class.getName(), next(new Intent()).getComponent().getClassName());

        // login returns a key for the admin account, and signIn stores it for the app to find.
        Backend.signIn(Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD));
        assertEquals(MainActivity.class.getName(), next(new Intent()).getComponent().getClassName());
        // An unknown notification type keeps the main screen.
        assertEquals(MainActivity.class.getName(), next(new Intent().putExtra("type", "newquestion")).getComponent().getClassName());
    }

    @Test
    public void chatNotificationOpensTheChat() throws Exception {
        Backend.signIn(Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD));
        // All extras are strings, since a notification's data arrives as strings.
        Intent notification = new Intent().putExtra("type", "chatanswer")
                .putExtra("question", "q1").putExtra("chat", "c1").putExtra("responder", "u1");

        // Without fullChat, and with fullChat "false", the single chat opens with its extras.
        for (Intent start : new Intent[]{new Intent(notification), new Intent(notification).putExtra("fullChat", "false")}) {
            // Each start gets its own copy, so putExtra does not change the shared notification
            // intent.
            Intent chat = next(start);
            assertEquals(QuestionChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals("q1", chat.getStringExtra("question"));
            // The chat extra "c1" is not checked; only question and responder are.
            assertEquals("u1", chat.getStringExtra("responder"));
        }

        // Only the string "true" picks the full chat.
        Intent full = next(new Intent(notification).putExtra("fullChat", "true"));
        assertEquals(ChatFullActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("u1", full.getStringExtra("responder"));
    }
}

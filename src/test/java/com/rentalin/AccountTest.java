/*
 * Tests the settings screen reached from the account tab, against the stub backend. setUp signs up
 * a fresh user, and openSettings walks through MainActivity and builds UserSettingsActivity from
 * the intent the account tab started. It keeps that activity in the settings field, which shown
 * and deleteAccount read, so openSettings has to run first in every test. The tests cover saving
 * each group's share, leaving the visibility screen before its groups arrive, deleting the
 * account, a second user deleting his own account on the same device, and a key the server
 * refuses.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.fragment.SettingsFragment;
import com.rentalin.fragment.VisibilityFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

/** The account tab, the visibility of my questions per group, and deleting my account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private String email;
    private String key;
    private UserSettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // System.nanoTime keeps the address unique, so a signup never meets an account left on the
        // stub server by an earlier test in the same run.
        email = "a" + System.nanoTime() + "@test.nl";
        key = Backend.signup("Sam", "Instelling", email, "geheim123");
    }

    /** Main screen, account tab, settings: the way a user goes. */
    private MainActivity openSettings() throws Exception {
        return openSettings(StartFragmentTest.home(key));
    }

    private MainActivity openSettings(MainActivity main) {
        main.findViewById(R.id.menu_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.settingsButton).performClick();
        // Under Robolectric the click only records the intent, so the settings activity is built
        // from that recorded intent.
        settings = Robolectric.buildActivity(UserSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return main;
    }

    private Fragment shown() {
        // Idles first, so pending transactions have been committed before asking which fragment
        // fills screenContent.
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getSupportFragmentManager().findFragmentById(R.id.screenContent);
    }

    private Map<String, Integer> sharesOnServer() throws Exception {
        Map<String, Integer> shares = new HashMap<>();
        // Reads the shares from the server, keyed by group id, so the checks do not rest on what
        // the screen shows.
        for (ApiUserGroup ug : RestHelper.getInstance().getGroupsService().myGroups("Bearer " + key, "application/json").execute().body().getUserGroups()) {
            shares.put(ug.getGroup().getId(), ug.getShare());
        }
        return shares;
    }

    @Test
    public void visibilityIsSavedPerGroup() throws Exception {
        for (String group : new String[]{Backend.LINDE, Backend.ZONNEHOEK}) {
            // Role 2 joins as an occupant; both groups then appear in the visibility list.
            RestHelper.getInstance().getGroupsService().joinUserGroup("Bearer " + key, group, 2).execute();
        }
        MainActivity main = openSettings();
        main.findViewById(R.id.account_edit).performClick();
        // getNextStartedActivity removes the intent from the queue, so later checks on started
        // activities begin empty.
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shown() instanceof SettingsFragment);
        assertEquals(settings.getString(R.string.usersettings_title), settings.getSupportActionBar().getTitle().toString());
        settings.findViewById(R.id.visiblityButton).performClick();
        assertTrue(shown() instanceof VisibilityFragment);
        RecyclerView list = settings.findViewById(R.id.groupsVisibilityRecyclerView);
        // Checking both the item count and the child count means the rows are laid out, so
        // findViewHolderForAdapterPosition below returns holders.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        // Both start shared with occupants and visitors (3): Linde keeps occupants only (1),
        // Zonnehoek visitors only (2).
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // Rows are matched by group name because the test does not rely on the order the
            // server returns.
            boolean linde = ((TextView) row.itemView.findViewById(R.id.group_name)).getText().toString().contains("Linde");
            ((CheckBox) row.itemView.findViewById(linde ? R.id.visitor_checkbox : R.id.occupant_checkbox)).performClick();
        }
        shadowOf(settings).clickMenuItem(R.id.toolbar_save);
        // Saving finishes in a callback, so the server is polled until both shares changed; a
        // lookup error becomes an AssertionError because a BooleanSupplier cannot throw checked
        // exceptions.
        Backend.waitUntil(() -> {
            try {
                Map<String, Integer> shares = sharesOnServer();
                return shares.get(Backend.LINDE) == 1 && shares.get(Backend.ZONNEHOEK) == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // The saved dialog leads back to the settings, where up closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shown() instanceof SettingsFragment);
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void goingBackBeforeTheGroupsArriveAndComingAgainShowsOneNotice() throws Exception {
        openSettings();
        // Counts the dialogs shown so far, so the wait below reacts only to a new one.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        // Sam, in no group yet, opens the visibility and goes back before his groups arrive.
        settings.findViewById(R.id.visiblityButton).performClick();
        // Running the transaction now lets the visibility fragment start its group request before
        // Back removes it.
        settings.getSupportFragmentManager().executePendingTransactions();
        settings.onBackPressed();
        assertTrue(shown() instanceof SettingsFragment);

        // On the second visit the user is still in no group; the test needs at least one new
        // dialog and checks that the latest carries the atleastOne text.
        settings.findViewById(R.id.visiblityButton).performClick();
        Backend.waitUntil(() -> ShadowAlertDialog.getShownDialogs().size() > dialogs);
        assertEquals(settings.getString(R.string.atleastOne),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deleteAccountRemovesTheKeyAndOpensRegistration() throws Exception {
        openSettings();
        settings.findViewById(R.id.deleteAccountButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.delete_account_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The registration intent appears only after the delete callback; peek leaves it queued
        // for the next line.
        Backend.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent register = shadowOf(settings).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // With CLEAR_TASK the new screen replaces the whole task, so Back cannot return to the
        // deleted account's screens.
        assertTrue((register.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(RestHelper.getApiKey(settings));
        // The server no longer knows the address, so logging in with it returns this error.
        assertEquals("Er is geen account met dit e-mailadres",
                RestHelper.getInstance().getIndexService().login(email, "geheim123").execute().body().getErrors().get(0).getMessage());
    }

    /** Deletes the account from the settings and returns the registration that opens. */
    private Intent deleteAccount() throws Exception {
        settings.findViewById(R.id.deleteAccountButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theNextUserOnThePhoneIsGreetedAndDeletedAsHimself() throws Exception {
        // The phone lets the app use its location, so the groups tab that B lands on asks nothing.
        Backend.placeDevice(52.0907, 5.1214);
        openSettings();
        // The registration screen is built from the intent the deletion started, as the device
        // would open it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, deleteAccount()).setup().get();
        String bosEmail = "b" + System.nanoTime() + "@test.nl";
        RegisterActivityTest.fill(register, "Bo", bosEmail, "geheim123", "geheim123");
        Backend.waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);

        // The main screen comes from the intent registration started, so the second user's session
        // is the one registration made and not one set by Backend.signIn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.menu_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView welcome = main.findViewById(R.id.welcomeTextView);
        // Waiting for both a text and a hidden loading bar means the greeting checked is the final
        // one.
        Backend.waitUntil(() -> welcome.getText().length() > 0 && !QuestionFixtures.shown(main, R.id.loadingProgressBar));
        assertEquals("Welkom Bo", welcome.getText().toString());

        // Reuses this main screen, so the settings field now holds a new UserSettingsActivity.
        openSettings(main);
        assertEquals(RegisterActivity.class.getName(), deleteAccount().getComponent().getClassName());
        // The second deletion removed the second user's own account and not the first one.
        assertEquals("Er is geen account met dit e-mailadres",
                RestHelper.getInstance().getIndexService().login(bosEmail, "geheim123").execute().body().getErrors().get(0).getMessage());
    }

    @Test
    public void aKeyTheServerRefusesShowsTheDeleteError() throws Exception {
        // Replaces the key from setUp before openSettings uses it, so the server refuses the
        // delete request.
        key = "onbekend";
        openSettings();
        settings.findViewById(R.id.deleteAccountButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Backend.waitUntil(() -> settings.getString(R.string.delete_account_error).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // No registration started and the key stays stored: a refused delete leaves the user
        // signed in.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals("onbekend", RestHelper.getApiKey(settings));
    }
}

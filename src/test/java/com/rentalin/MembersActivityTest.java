/*
 * Tests the admin's members screen against the backend. New users join PARKZICHT with a role, the
 * seeded admin signs in, and the screen's checkboxes, save menu item and row clicks are checked on
 * screen and through GroupSteps.members, which reads the group's members from the server. The
 * second test blocks a member on the profile screen while the list is stopped, then restarts the
 * list and saves, and checks that the block is kept. System.nanoTime() in the names keeps rows
 * from other tests or runs from matching.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.api.UserGroupRoles;
import com.rentalin.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin opens the members of his group from its details, verifies one member, blocks
 * another, saves that, and opens a member's profile.
 */
@RunWith(RobolectricTestRunner.class)
// Tall enough for two member rows.
@Config(qualifiers = "w360dp-h640dp")
public class MembersActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test calls this before it creates users.
        Backend.start();
    }

    @Test
    public void verifyOneBlockAnotherAndOpenAProfile() throws Exception {
        // Rows read the first name followed by " Test", so a unique first name makes the row
        // lookup find exactly this user.
        String vera = "Vera" + System.nanoTime(), bob = "Bob" + System.nanoTime();
        Backend.join(Backend.newUser(vera), Backend.PARKZICHT, UserGroupRoles.OCCUPANT);
        Backend.join(Backend.newUser(bob), Backend.PARKZICHT, UserGroupRoles.VISITOR);
        // The admin token is used both to sign the app in and to read the members back from the
        // server.
        String admin = Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD);
        Backend.signIn(admin);

        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("group", Backend.PARKZICHT)).setup().get();
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        // The edit_members item only shows up in the toolbar after loading, so the test waits for
        // it before clicking.
        Backend.waitUntil(() -> toolbar.getMenu().findItem(R.id.edit_members) != null);
        shadowOf(details).clickMenuItem(R.id.edit_members);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(MembersActivity.class.getName(), intent.getComponent().getClassName());

        MembersActivity activity = Robolectric.buildActivity(MembersActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.membersRecyclerView);
        // Vera and Bob joined last, so theirs are the last rows.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Only rows on screen are children of the RecyclerView, so the test scrolls to the end,
        // where the newest members are, before looking rows up.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.waitUntil(() -> GroupSteps.row(list, bob + " Test") != null);
        View veraRow = GroupSteps.row(list, vera + " Test"), bobRow = GroupSteps.row(list, bob + " Test");
        // The role names are the group's own.
        assertEquals("Huurder", ((TextView) veraRow.findViewById(android.R.id.text2)).getText().toString());
        assertEquals("Buurtbewoner", ((TextView) bobRow.findViewById(android.R.id.text2)).getText().toString());

        // Ticking the checkboxes only changes the screen; nothing reaches the server until
        // toolbar_save.
        veraRow.findViewById(R.id.verified_checkbox).performClick();
        bobRow.findViewById(R.id.blocked_checkbox).performClick();
        shadowOf(activity).clickMenuItem(R.id.toolbar_save);
        // The test waits for the exact toast text, which appears once the save is done.
        Backend.waitUntil(() -> "Wijzigingen opgeslagen".equals(ShadowToast.getTextOfLatestToast()));
        List<String> saved = new ArrayList<>();
        String veraId = null;
        for (User member : GroupSteps.members(admin, Backend.PARKZICHT)) {
            // Each member becomes a line such as "<name> verified true, blocked false", so each
            // expected state is one contains check.
            saved.add(member.getFirstName() + " verified " + member.getVerified() + ", blocked " + member.getBlocked());
            // Vera's id is kept for the profile check below, and the null start stays if she is
            // not found.
            veraId = member.getFirstName().equals(vera) ? member.getId() : veraId;
        }
        assertTrue(saved.contains(vera + " verified true, blocked false"));
        assertTrue(saved.contains(bob + " verified false, blocked true"));

        // A click on the row itself, not on a checkbox, opens the profile with the member's id and
        // from_admin set to true.
        veraRow.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(veraId, profile.getStringExtra("user_id"));
        assertTrue(profile.getBooleanExtra("from_admin", false));
    }

    @Test
    public void aBlockMadeOnTheProfileShowsOnReturnAndSurvivesASave() throws Exception {
        String eric = "Eric" + System.nanoTime();
        Backend.join(Backend.newUser(eric), Backend.PARKZICHT, UserGroupRoles.OCCUPANT);
        String admin = Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD);
        Backend.signIn(admin);
        ActivityController<MembersActivity> screen = Robolectric.buildActivity(MembersActivity.class,
                new Intent().putExtra("group", Backend.PARKZICHT)).setup();
        RecyclerView list = screen.get().findViewById(R.id.membersRecyclerView);
        Backend.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Backend.waitUntil(() -> GroupSteps.row(list, eric + " Test") != null);

        // The click opens the profile, and pause().stop() puts the list into the background, as
        // happens when the profile covers it.
        GroupSteps.row(list, eric + " Test").performClick();
        screen.pause().stop();
        ProfileInfoActivity profile = Robolectric.buildActivity(ProfileInfoActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        View block = profile.findViewById(R.id.blockButton);
        block.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the block is done, the block button is hidden.
        Backend.waitUntil(() -> block.getVisibility() == View.GONE);

        // restart().resume() brings the list back, and it reloads, so the test waits until the
        // checkbox shows the block.
        screen.restart().resume();
        Backend.waitUntil(() -> GroupSteps.row(list, eric + " Test") != null
                && ((CheckBox) GroupSteps.row(list, eric + " Test").findViewById(R.id.blocked_checkbox)).isChecked());
        // Saving from the list must keep the block that was made on the profile, not overwrite it.
        shadowOf(screen.get()).clickMenuItem(R.id.toolbar_save);
        Backend.waitUntil(() -> "Wijzigingen opgeslagen".equals(ShadowToast.getTextOfLatestToast()));
        // The check is made on the server after the save.
        assertTrue(GroupSteps.members(admin, Backend.PARKZICHT).stream()
                .anyMatch(member -> eric.equals(member.getFirstName()) && member.getBlocked()));
    }
}

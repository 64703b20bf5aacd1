/*
 * Robolectric tests of the profile screen, opened with a member's id, against a running backend.
 * Each test first signs up a member and reads his user from the server for his id and address. One
 * test stores profile details through the service and views them as another ordinary user. The
 * other reaches the profile as the admin through the group's members list and blocks the member
 * there.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.adapter.MembersAdapter;
import com.rentalin.api.ApiUser;
import com.rentalin.api.RestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A user's profile, and an admin blocking a member from it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileInfoActivityTest {

    private String memberKey;
    private ApiUser member;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        memberKey = Backend.signup("Mark", "Lid", "m" + System.nanoTime() + "@test.nl", "geheim123");
        // Read once here, this user gives the id passed to the screens and the address the admin
        // should see.
        member = RestHelper.getInstance().getUsersService().me("Bearer " + memberKey).execute().body().getUser();
    }

    private static String text(ProfileInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileIsShown() throws Exception {
        // The returned user carries the age and strength as the server works them out, so the test
        // compares the screen with these instead of computing them.
        ApiUser saved = RestHelper.getInstance().getUsersService().updateMe("Bearer " + memberKey, "Mark", "Lid", member.getEmail(),
                "1234AB", "1", null, "Utrecht", "1990-05-01", "Ik klus graag", null, null).execute().body().getUser();
        // Signing in as a second, new user means the profile is viewed by someone who is not an
        // admin.
        Backend.signIn(Backend.signup("Vera", "Kijker", "v" + System.nanoTime() + "@test.nl", "geheim123"));

        ProfileInfoActivity activity = Robolectric.buildActivity(ProfileInfoActivity.class,
                new Intent().putExtra("user_id", member.getId())).setup().get();
        // The profile loads asynchronously. The name, shown as first and last name joined by a
        // space, marks that loading is done.
        Backend.waitUntil(() -> text(activity, R.id.name).equals("Mark Lid"));
        assertEquals("Ik klus graag", text(activity, R.id.bio));
        assertEquals("-", text(activity, R.id.remarks));
        assertEquals(saved.getAge(), text(activity, R.id.age));
        assertEquals(saved.getStrength(), ((ProgressBar) activity.findViewById(R.id.strenght)).getProgress());
        // The member signed up during this test, so the active-since date is today in dd-MM-yyyy,
        // after the label and a space.
        assertEquals(activity.getString(R.string.activeSince) + " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                text(activity, R.id.subsribeDate));
        // Not opened by an admin: no e-mail, no block button; nobody verified him yet.
        assertEquals(View.GONE, activity.findViewById(R.id.user_email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.blockButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.verified_view).getVisibility());
    }

    @Test
    public void adminBlocksAMemberAndTheButtonGoes() throws Exception {
        Backend.join(memberKey, Backend.LINDE, 2);
        // Signing in as the admin before opening the members screen makes it and the profile act
        // with admin rights.
        String adminKey = Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD);
        Backend.signIn(adminKey);

        // The admin opens the member from the group's members screen.
        MembersActivity members = Robolectric.buildActivity(MembersActivity.class, new Intent().putExtra("group", Backend.LINDE)).setup().get();
        RecyclerView list = members.findViewById(R.id.membersRecyclerView);
        MembersAdapter adapter = (MembersAdapter) list.getAdapter();
        Backend.waitUntil(() -> adapter.getItemCount() > 0);
        int row = 0;
        while (!adapter.getItemByPosition(row).getId().equals(member.getId())) row++;
        list.scrollToPosition(row);
        // After scrolling, the main looper is idled so the row is laid out. Without this,
        // findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Building the profile from the intent the members screen started tests the extras exactly
        // as the app passes them.
        ProfileInfoActivity activity = Robolectric.buildActivity(ProfileInfoActivity.class,
                shadowOf(members).getNextStartedActivity()).setup().get();
        // The address is filled only for an admin, so it is waited on before checking visibility.
        Backend.waitUntil(() -> text(activity, R.id.email).equals(member.getEmail()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_email).getVisibility());

        View block = activity.findViewById(R.id.blockButton);
        assertEquals(View.VISIBLE, block.getVisibility());
        block.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(() -> block.getVisibility() == View.GONE);

        // The server's group details must list the member as blocked, not only the screen hiding
        // its button.
        assertTrue(RestHelper.getInstance().getGroupsService().groupDetails("Bearer " + adminKey, Backend.LINDE).execute().body()
                .getGroups().get(0).getMembers().stream().anyMatch(u -> u.getId().equals(member.getId()) && u.getBlocked()));
    }
}

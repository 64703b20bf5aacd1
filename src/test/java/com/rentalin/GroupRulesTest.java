/*
 * Checks single group rules against the backend started before each test. These are the role label
 * the groups adapter binds, which memberships loadMyNot3Groups keeps and with what share, how
 * Group picks an invitation code for a role, and how the details screen handles a group id the
 * server does not know. The tests of GroupApiCalls give it a callback or an observer, wait for it
 * to fire, and only then read the lists it holds.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rentalin.adapter.GroupsFragmentAdapter;
import com.rentalin.api.ApiGroup;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.UserGroupRoles;
import com.rentalin.api_calls.GroupApiCalls;
import com.rentalin.model.Group;
import com.rentalin.model.Observable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The rules the group screens rest on: the role a group row shows, which memberships carry a share
 * of my questions, the invitation code per role, and a group that can't be loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    @Before
    public void setUp() throws Exception {
        // Each test calls this before it touches the server.
        Backend.start();
    }

    @Test
    public void myGroupRowsShowOwnerForTheAdmin() throws Exception {
        GroupApiCalls calls = new GroupApiCalls();
        AtomicBoolean done = new AtomicBoolean();
        // The third argument runs when loading ends; it sets done so that the wait below can tell
        // when the list is filled.
        calls.loadMyGroups(Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD), new Observable(), () -> done.set(true));
        Backend.waitUntil(done::get);

        // The admin's first group is expected to carry the administrator role.
        Group group = calls.getMyGroups().get(0);
        assertEquals(UserGroupRoles.ADMINISTRATOR, (int) group.getRole());
        // The constructor gets null, and the test only creates and binds a row; it never clicks
        // one.
        GroupsFragmentAdapter adapter = new GroupsFragmentAdapter(null);
        adapter.setItems(calls.getMyGroups());
        // A themed FrameLayout serves as the parent. View type 1 is the type whose rows carry
        // text2, where the role label is checked.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 1);
        adapter.bindViewHolder(holder, 0);
        // The ADMINISTRATOR role is shown as "Eigenaar".
        assertEquals("Eigenaar", ((TextView) holder.itemView.findViewById(android.R.id.text2)).getText().toString());
    }

    @Test
    public void visitorMembershipsCarryNoShareOfMyQuestions() throws Exception {
        String token = Backend.newUser("Sanne");
        // The same user gets an occupant membership in LINDE and a visitor membership in
        // ZONNEHOEK.
        Backend.join(token, Backend.LINDE, UserGroupRoles.OCCUPANT);
        Backend.join(token, Backend.ZONNEHOEK, UserGroupRoles.VISITOR);
        GroupApiCalls calls = new GroupApiCalls();
        AtomicBoolean done = new AtomicBoolean();
        Observable observable = new Observable();
        // The observer is the only signal the test waits on, so it must fire once loading is done.
        observable.addObserver((o, arg) -> done.set(true));
        calls.loadMyNot3Groups(token, observable);
        Backend.waitUntil(done::get);

        // Of the two memberships only one is kept, and the next line shows it is the LINDE
        // occupant one.
        assertEquals(1, calls.getMyUserGroups().size());
        ApiUserGroup userGroup = calls.getMyUserGroups().get(0);
        assertEquals(Backend.LINDE, userGroup.getGroup().getId());
        // A new member shares his questions with occupants (1) and visitors (2) alike.
        assertEquals(3, (int) userGroup.getShare());
    }

    @Test
    public void eachRoleJoinsWithItsOwnCode() {
        // Gson parses leniently here, which accepts the unquoted keys and single quotes. Only the
        // two code fields are set.
        Group group = new Group(new Gson().fromJson(
                "{applicantInvitationCode: 'BEWONER', responderInvitationCode: 'BUUR'}", ApiGroup.class));
        // OCCUPANT reads the applicant code and VISITOR reads the responder code.
        assertEquals("BEWONER", group.getInvitationCode(UserGroupRoles.OCCUPANT));
        assertEquals("BUUR", group.getInvitationCode(UserGroupRoles.VISITOR));
    }

    @Test
    public void anUnknownGroupClosesItsDetails() throws Exception {
        Backend.signIn(Backend.newUser("Kees"));
        // The id is 24 hex characters long but matches no group on the server.
        GroupDetailsActivity activity = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("group", "5f00000000000000000000ff")).setup().get();
        // The failed load is expected to close the screen on its own and to show the generic error
        // toast.
        Backend.waitUntil(activity::isFinishing);
        assertEquals("Er ging iets mis, probeer het later opnieuw", ShadowToast.getTextOfLatestToast());
    }
}

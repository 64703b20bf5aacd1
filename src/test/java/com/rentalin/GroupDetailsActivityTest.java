/*
 * Drives the group details screen for a user who is not yet a member. The user first fails to join
 * with the wrong role's code, then joins with the right one, then leaves. Each step is checked on
 * screen and also through the groups service, so the test does not rest only on what the screen
 * shows. chooseRoleAndType walks the two dialogs that the join button opens, and myGroups asks the
 * server which memberships a token holds. A second test builds a ListButton in code and reads its
 * text back.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.control.ListButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A user who is no member joins a group with his role's invitation code, and leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test calls this first, before it uses any other Backend helper.
        Backend.start();
    }

    @Test
    public void joinWithTheCodeOfTheChosenRoleThenLeave() throws Exception {
        // The user is brand new, so myGroups(token) starts empty and the join button, not the
        // leave button, is the one to wait for.
        String token = Backend.newUser("Jan");
        Backend.signIn(token);
        // The group id travels as the "group" extra, and setup() takes the activity through its
        // create, start and resume steps.
        GroupDetailsActivity activity = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("group", Backend.LINDE)).setup().get();
        View join = activity.findViewById(R.id.joinButton);
        // The details arrive later than setup() returns, so the test waits for the join button
        // instead of asserting at once.
        Backend.waitUntil(() -> join.getVisibility() == View.VISIBLE);
        assertEquals("Wooncomplex De Linde", ((TextView) activity.findViewById(R.id.groupName)).getText().toString());
        assertEquals("Contactpersoon: Anna de Beheerder",
                ((TextView) activity.findViewById(R.id.groupOwnerNameTextView)).getText().toString());
        // Only an admin of the group gets its menu.
        assertNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit_members));

        // The visitors' code does not let anyone in as an occupant.
        join.performClick();
        // Role item 0 in the list dialog is paired with the visitors' code, which is expected to
        // end in an error toast.
        chooseRoleAndType(0, "LINDE-BUUR");
        assertEquals("De uitnodigingscode is onjuist", ShadowToast.getTextOfLatestToast());
        // This is checked on the server, so a rejected code must leave the user with no group at
        // all.
        assertTrue(myGroups(token).isEmpty());

        join.performClick();
        // This uses the same role item 0, now with the occupants' code, which is accepted.
        chooseRoleAndType(0, "LINDE-BEWONER");
        View leave = activity.findViewById(R.id.leaveButton);
        Backend.waitUntil(() -> leave.getVisibility() == View.VISIBLE);
        assertEquals("U bent lid van de groep", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, join.getVisibility());
        // Choosing list item 0 stores role number 2 on the server, so list position and stored
        // role are not the same number.
        assertEquals(2, myGroups(token).get(0).getRole());

        // Leaving only happens after the confirmation dialog's positive button is pressed.
        leave.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the user has left, the join button comes back.
        Backend.waitUntil(() -> join.getVisibility() == View.VISIBLE);
        assertEquals("U heeft de groep verlaten", ShadowToast.getTextOfLatestToast());
        assertTrue(myGroups(token).isEmpty());
    }

    @Test
    public void aListButtonMadeInCodeTakesItsText() {
        // The button is built from the application context with no XML attributes, so the check
        // shows that setText alone reaches its inner contentTextView.
        ListButton button = new ListButton(RuntimeEnvironment.getApplication());
        button.setText("Groep verlaten");
        assertEquals("Groep verlaten", ((TextView) button.findViewById(R.id.contentTextView)).getText().toString());
    }

    /** Picks a role in the first dialog, then types the code in the second and confirms. */
    private void chooseRoleAndType(int role, String code) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, role, role);
        // Clicking a role opens the code dialog, which is now the latest dialog.
        AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The code field is taken as the first child of the appcompat dialog's custom view
        // container.
        ViewGroup custom = codeDialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(code);
        // Confirming sends the code that was typed.
        codeDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog hands its button clicks on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The call runs synchronously with the token as a Bearer header. An unsuccessful response has
     * a null body, which would fail the test here with a NullPointerException.
     */
    private static List<ApiUserGroup> myGroups(String token) throws Exception {
        return RestHelper.getInstance().getGroupsService().myGroups("Bearer " + token, "application/json")
                .execute().body().getUserGroups();
    }
}

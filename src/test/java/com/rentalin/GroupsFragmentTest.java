/*
 * Exercises the groups tab of MainActivity on a fixed screen size against the backend. In the
 * first test a user with two memberships and a set device position sees titles, memberships with
 * role labels and nearby groups with distances, opens one group, and searches by part of a name.
 * The second test starts with no device position and checks that tapping the error message loads
 * the nearby groups once a position is set. texts() turns each row into one string, a title or
 * "name: detail", so whole lists can be compared in one assert.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.api.UserGroupRoles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The groups tab lists my groups with my role, the groups near the device and, after the
 * typing pause, the groups found by part of their name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupsFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Each test calls this before it creates users.
        Backend.start();
    }

    @Test
    public void myGroupsNearbyGroupsAndSearch() throws Exception {
        // A fresh user is used so that only the two memberships below show up.
        String token = Backend.newUser("Gerda");
        // As occupant the user sees the label "Bewoner" for LINDE, and as visitor the label
        // "Vrijwilliger" for ZONNEHOEK.
        Backend.join(token, Backend.LINDE, UserGroupRoles.OCCUPANT);
        Backend.join(token, Backend.ZONNEHOEK, UserGroupRoles.VISITOR);
        Backend.signIn(token);
        // The device stands at Hofje Zonnehoek, 1199 m from De Linde; Parkzicht is far away.
        Backend.placeDevice(52.0989, 5.1100);

        // The "page" extra "3" opens the groups tab.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("page", "3")).setup().get();
        RecyclerView groups = activity.findViewById(R.id.myGroupsRecyclerView);
        // The six rows are two titles, two memberships and two nearby groups, and the test waits
        // until all are bound.
        Backend.waitUntil(() -> groups.getChildCount() == 6);

        // Titles, then name and role or distance per group, nearest first as the server sends them.
        assertEquals(Arrays.asList("Mijn groepen", "Wooncomplex De Linde: Bewoner", "Hofje Zonnehoek: Vrijwilliger",
                "Groepen in de buurt", "Hofje Zonnehoek: 0.0 m", "Wooncomplex De Linde: 1199.0 m"), texts(groups));

        // A row opens the group's details.
        groups.getChildAt(1).performClick();
        // A row click starts GroupDetailsActivity with the group's id as the "group" extra.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Backend.LINDE, details.getStringExtra("group"));

        // The floating button brings up the toolbar search, whose action view is the SearchView.
        activity.findViewById(R.id.floatingSearchButton).performClick();
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.toolbar_search).getActionView();
        // false means the query is not submitted, so only the path that runs while typing is
        // tested.
        search.setQuery("zonne", false);
        RecyclerView found = activity.findViewById(R.id.groupSearchRecyclerView);
        // The main looper clock moves on two seconds, past the pause after typing, so the delayed
        // search runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitUntil(() -> found.getChildCount() == 1);
        assertNotNull(GroupSteps.row(found, "Hofje Zonnehoek"));
        // The result list's parent must be made visible for the results to show.
        assertEquals(View.VISIBLE, ((View) found.getParent()).getVisibility());
    }

    @Test
    public void tappingTheLocationMessageAfterAllowingTheLocationFindsTheNearbyGroups() throws Exception {
        String token = Backend.newUser("Henk");
        Backend.join(token, Backend.LINDE, UserGroupRoles.OCCUPANT);
        Backend.signIn(token);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("page", "3")).setup().get();
        RecyclerView groups = activity.findViewById(R.id.myGroupsRecyclerView);
        // With no device position the list settles at three rows.
        Backend.waitUntil(() -> groups.getChildCount() == 3);

        // Henk allows the location in the phone's settings and taps the message to try again.
        Backend.placeDevice(52.0989, 5.1100);
        // Tapping errorLayout asks for the location again now that a position is set.
        activity.findViewById(R.id.errorLayout).performClick();
        // The list is looked up by id on every poll, and the nearby rows bring it to five.
        Backend.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.myGroupsRecyclerView)).getChildCount() == 5);
        assertEquals("Wooncomplex De Linde: 1199.0 m", texts(activity.findViewById(R.id.myGroupsRecyclerView)).get(4));
    }

    /**
     * Title rows are read from titleTextView and all other rows from text1 and text2. A row with
     * none of these would throw a NullPointerException.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.titleTextView);
            texts.add(title != null ? title.getText().toString()
                    : ((TextView) row.findViewById(android.R.id.text1)).getText() + ": "
                    + ((TextView) row.findViewById(android.R.id.text2)).getText());
        }
        return texts;
    }
}

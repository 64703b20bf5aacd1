/*
 * Tests the admin's suggestion screens against the backend. setUp logs in the seeded admin and
 * signs the app in with that token, which the tests also use to read and change suggestions on the
 * server directly. The first test reaches the list through the group details menu, adds two texts,
 * edits one, then selects both and deletes them. The second deletes a suggestion on the server
 * while the list is open and checks that it empties. Pausing and resuming the list's
 * ActivityController stands in for coming back to the list, and saved() reads the server's copy.
 */
package com.rentalin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.api.ApiSuggestions;
import com.rentalin.api.RestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The admin adds two suggested questions to his group, edits one and deletes both.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSuggestionsActivityTest {

    /**
     * Holds the admin's token from setUp; saved() and the direct service calls use it.
     */
    private String admin;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The token that login returns is also the one the app is signed in with.
        admin = Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD);
        Backend.signIn(admin);
    }

    @Test
    public void addEditAndDeleteSuggestions() throws Exception {
        GroupDetailsActivity details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("group", Backend.PARKZICHT)).setup().get();
        // Waiting for the leave button gives the details time to load before the admin's menu item
        // is clicked.
        Backend.waitUntil(() -> details.findViewById(R.id.leaveButton).isShown());
        shadowOf(details).clickMenuItem(R.id.edit_suggestions);
        ActivityController<GroupSuggestionsActivity> controller = Robolectric.buildActivity(
                GroupSuggestionsActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        GroupSuggestionsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.groupSuggestionsRecyclerView);

        activity.findViewById(R.id.addBtn).performClick();
        // One add screen takes both texts in turn, so it is expected to stay open after each save.
        CreateEditSuggestionActivity add = Robolectric.buildActivity(CreateEditSuggestionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        for (String text : new String[]{"Wie heeft een ladder?", "Wie giet mijn planten?"}) {
            // Counting toasts before each save lets the wait tell a new toast from an earlier one
            // with the same text.
            int toasts = ShadowToast.shownToastCount();
            ((EditText) add.findViewById(R.id.suggestionText)).setText(text);
            add.findViewById(R.id.saveSuggestion).performClick();
            Backend.waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Suggestie is opgeslagen.", ShadowToast.getTextOfLatestToast());
        }
        // Back on the list, which reloads.
        controller.pause().resume();
        // Only the second text is waited for. If the first row is missing, the lookup on the next
        // line returns null and fails with a NullPointerException.
        Backend.waitUntil(() -> GroupSteps.row(list, "Wie giet mijn planten?") != null);

        // A click on text1 in normal mode opens the editor for that suggestion.
        GroupSteps.row(list, "Wie heeft een ladder?").findViewById(android.R.id.text1).performClick();
        Intent editIntent = shadowOf(activity).getNextStartedActivity();
        CreateEditSuggestionActivity edit = Robolectric.buildActivity(CreateEditSuggestionActivity.class, editIntent).setup().get();
        // The edit screen is filled in from the intent, with the old text in place.
        assertEquals("Wie heeft een ladder?", ((EditText) edit.findViewById(R.id.suggestionText)).getText().toString());
        ((EditText) edit.findViewById(R.id.suggestionText)).setText("Wie leent mij een ladder?");
        edit.findViewById(R.id.saveSuggestion).performClick();
        // Unlike adding, saving an edit finishes the screen.
        Backend.waitUntil(edit::isFinishing);
        controller.pause().resume();
        Backend.waitUntil(() -> GroupSteps.row(list, "Wie leent mij een ladder?") != null);
        // saved() sorts the texts, so this order is alphabetical, not the order in which they were
        // saved.
        assertEquals(List.of("Wie giet mijn planten?", "Wie leent mij een ladder?"), saved());

        // After suggestions_open, a click on a row's text1 marks that row for deletion instead of
        // opening the editor.
        shadowOf(activity).clickMenuItem(R.id.suggestions_open);
        GroupSteps.row(list, "Wie leent mij een ladder?").findViewById(android.R.id.text1).performClick();
        GroupSteps.row(list, "Wie giet mijn planten?").findViewById(android.R.id.text1).performClick();
        // suggestions_delete is clicked as a view in the activity, not as a menu item.
        activity.findViewById(R.id.suggestions_delete).performClick();
        // The screen must empty first, and then the server; the second wait covers a server delete
        // that lags behind the screen.
        Backend.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        Backend.waitUntil(() -> saved().isEmpty());
    }

    @Test
    public void aListWhoseLastSuggestionWasDeletedElsewhereShowsEmptyOnReturn() throws Exception {
        // Adds one suggestion straight to the server and keeps the id of the first one returned,
        // so it can be deleted below.
        String id = RestHelper.getInstance().getGroupsService().addSuggestions("Bearer " + admin, "application/json",
                Backend.PARKZICHT, "Wie maait het gras?").execute().body().getSuggestions().get(0).getId();
        ActivityController<GroupSuggestionsActivity> controller = Robolectric.buildActivity(GroupSuggestionsActivity.class,
                new Intent().putExtra("group", Backend.PARKZICHT)).setup();
        RecyclerView list = controller.get().findViewById(R.id.groupSuggestionsRecyclerView);
        // There is exactly one row, for the single suggestion.
        Backend.waitUntil(() -> list.getChildCount() == 1);

        // The admin deletes it on his other phone and comes back to this list.
        RestHelper.getInstance().getGroupsService().deleteSuggestions("Bearer " + admin, "application/json", id).execute();
        // The list is resumed after the server delete, and its reload must drop the last row.
        controller.pause().resume();
        Backend.waitUntil(() -> list.getChildCount() == 0);
    }

    /** The group's suggestions as the server keeps them, in alphabetical order. */
    private List<String> saved() {
        // The texts are collected from the server's answer. An empty answer gives an empty list.
        List<String> texts = new ArrayList<>();
        // The checked IOException becomes an AssertionError, so saved() can be called from inside
        // waitUntil's lambda.
        try {
            for (ApiSuggestions suggestion : RestHelper.getInstance().getGroupsService()
                    .mySuggestions("Bearer " + admin, "application/json", Backend.PARKZICHT).execute().body().getSuggestions()) {
                texts.add(suggestion.getSuggestion());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Sorting keeps the comparison independent of the order the server returns.
        Collections.sort(texts);
        return texts;
    }
}

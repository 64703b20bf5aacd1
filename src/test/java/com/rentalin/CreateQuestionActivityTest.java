/*
 * Tests asking a question against the stub backend. Each test signs up a fresh user, joins seeded
 * groups with a role and opens CreateQuestionActivity. Results are checked through the server as
 * well as the screen. The first test picks a suggestion, sets a different audience per group and
 * reads the stored shares back as raw JSON. The second checks both refusals, and the third checks
 * that a user who is only a visitor gets a dialog that closes the screen.
 */
package com.rentalin;

import static com.rentalin.Backend.*;
import static com.rentalin.QuestionFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.rentalin.api.RestHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ask a question, picked from the suggestions, in two groups with their own audiences. */
@RunWith(RobolectricTestRunner.class)
public class CreateQuestionActivityTest {

    /**
     * Looked up by its exact text among the suggestion rows, so it must match the stub's
     * suggestion.
     */
    private static final String DRILL = "Heeft iemand een boormachine te leen?";

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Counts the user's questions on the server, to prove a refused question was never saved.
     */
    private static int myQuestions(String token) throws Exception {
        return RestHelper.getInstance().getQuestionsService().myQuestions("Bearer " + token).execute()
                .body().getQuestions().size();
    }

    @Test
    public void asksAPickedSuggestionInTwoGroupsWithTheirShares() throws Exception {
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        join(eva, ZONNEHOEK, 2);
        // Role 3 makes the user a visitor of Parkzicht, which keeps that group out of the list.
        join(eva, PARKZICHT, 3);
        MainActivity main = StartFragmentTest.home(eva);
        main.findViewById(R.id.addBtn).performClick();
        CreateQuestionActivity create = next(main, CreateQuestionActivity.class);

        // A visitor may not ask, so Parkzicht is not offered.
        RecyclerView groups = create.findViewById(R.id.groupsVisibilityRecyclerView);
        RecyclerView suggestions = create.findViewById(R.id.groupSuggestionsChooseRecyclerView);
        // Both the group rows and the suggestions load in callbacks, so both are awaited together.
        Backend.waitUntil(() -> groups.getChildCount() == 2 && rows(suggestions, android.R.id.text1).contains(DRILL));
        row(suggestions, android.R.id.text1, DRILL).findViewById(android.R.id.text1).performClick();
        assertEquals(DRILL, text(create.findViewById(R.id.questionEt)));
        // Only the occupants of De Linde are asked, everyone in Zonnehoek.
        ((CheckBox) row(groups, R.id.group_name, "Wooncomplex De Linde").findViewById(R.id.visitor_checkbox)).performClick();
        create.findViewById(R.id.questionBtn).performClick();
        // The screen finishes only after the question has been sent.
        Backend.waitUntil(create::isFinishing);

        // A fresh user has only this question, so index 0 is it.
        String id = RestHelper.getInstance().getQuestionsService().myQuestions("Bearer " + eva).execute()
                .body().getQuestions().get(0).getId();
        assertEquals(DRILL, rawQuestion(eva, id).getString("text"));
        // Both groups start at 3, occupants and visitors; unticking visitors leaves the first
        // group at 1, and the untouched second stays 3, in the order the server stores them.
        JSONArray shares = rawQuestion(eva, id).getJSONArray("groups");
        assertEquals(2, shares.length());
        assertEquals(LINDE, shares.getJSONObject(0).getJSONObject("group").getString("_id"));
        assertEquals(1, shares.getJSONObject(0).getInt("share"));
        assertEquals(ZONNEHOEK, shares.getJSONObject(1).getJSONObject("group").getString("_id"));
        assertEquals(3, shares.getJSONObject(1).getInt("share"));
    }

    @Test
    public void refusesAnEmptyQuestionOrOneWithoutAudience() throws Exception {
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        Backend.signIn(eva);
        CreateQuestionActivity create = Robolectric.buildActivity(CreateQuestionActivity.class).setup().get();
        RecyclerView groups = create.findViewById(R.id.groupsVisibilityRecyclerView);
        Backend.waitUntil(() -> groups.getChildCount() == 1);

        // With an empty question the error shows on the input layout and nothing is sent.
        create.findViewById(R.id.questionBtn).performClick();
        assertEquals("Vul een vraag in", ((TextInputLayout) create.findViewById(R.id.questionIL)).getError().toString());

        ((EditText) create.findViewById(R.id.questionEt)).setText("Wie heeft een ladder?");
        groups.getChildAt(0).findViewById(R.id.occupant_checkbox).performClick();
        // Unticking both boxes leaves the group with no audience, which the toast refuses while
        // the screen stays open.
        groups.getChildAt(0).findViewById(R.id.visitor_checkbox).performClick();
        create.findViewById(R.id.questionBtn).performClick();
        assertEquals(create.getString(R.string.questioncreate_share), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        assertEquals(0, myQuestions(eva));
    }

    @Test
    public void sendsAVisitorBack() throws Exception {
        String piet = newUser("Piet");
        join(piet, LINDE, 3);
        Backend.signIn(piet);
        CreateQuestionActivity create = Robolectric.buildActivity(CreateQuestionActivity.class).setup().get();
        // The dialog for a user who is only a visitor appears after the groups load, so the test
        // waits for it.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(create.getString(R.string.have_to_bo_occupant), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog closes the screen without asking anything.
        Backend.waitUntil(create::isFinishing);
    }
}

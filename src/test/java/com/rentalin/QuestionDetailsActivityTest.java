/*
 * Robolectric tests of the details screen for my own question, opened from the home list of my
 * questions. The tests edit the text, open a responder's chat, close the question and remove it,
 * checking each step through a toast and the server's details. Another test opens a question that
 * was closed on the server after home loaded, to check the screen shows the current state.
 */
package com.rentalin;

import static com.rentalin.Backend.*;
import static com.rentalin.QuestionFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionResponse;

import retrofit2.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My question, opened from home: edit its text, open a chat, close it and remove it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    /**
     * Unlike the chat test, this clicks the row in the list of my questions, which opens the
     * details screen.
     */
    private static QuestionDetailsActivity openFromHome(MainActivity main, String text) throws Exception {
        row(main.findViewById(R.id.myQuestionRecyclerView), R.id.question, text).performClick();
        QuestionDetailsActivity details = next(main, QuestionDetailsActivity.class);
        Backend.waitUntil(() -> shown(details, R.id.questionScrollView));
        return details;
    }

    /**
     * Both strings are compared through the application, so the wait ends only when the latest
     * toast shows that resource's text.
     */
    private static void waitForToast(int text) throws Exception {
        Backend.waitUntil(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The whole Response is returned, so a test can read the status code as well as the body.
     */
    private static Response<UserQuestionResponse> onServer(String token, String question) throws Exception {
        return RestHelper.getInstance().getQuestionsService().detailsQuestion("Bearer " + token, question).execute();
    }

    @Test
    public void editsClosesAndRemovesMyQuestionAndOpensItsChats() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        join(eva, LINDE, 2);
        join(bram, LINDE, 2);
        String question = ask(eva, "Wie kan mijn fiets maken?", LINDE);
        // Bram's message creates his chat with one unread message, shown on the first chat row.
        say(bram, question, null, "Ik kijk er wel naar");

        QuestionDetailsActivity details = openFromHome(StartFragmentTest.home(eva), "Wie kan mijn fiets maken?");
        RecyclerView chats = details.findViewById(R.id.buttonsLayout);
        assertEquals("Bram Test", rows(chats, android.R.id.text1).get(0));
        assertEquals("1", text(chats.getChildAt(0).findViewById(R.id.unreadMessagesTextView)));

        // The edit click turns the text into an editable field. Saving is confirmed by a toast and
        // then checked on the server.
        details.findViewById(R.id.editClick).performClick();
        ((EditText) details.findViewById(R.id.questionIdEditText)).setText("Wie kan mijn band plakken?");
        details.findViewById(R.id.saveClick).performClick();
        waitForToast(R.string.saveChanges);
        assertEquals("Wie kan mijn band plakken?", onServer(eva, question).body().getQuestions().getQuestionTitle());

        chats.getChildAt(0).performClick();
        // The shadow records the started intent. The chat screen gets the question and responder
        // ids as extras.
        Intent chat = shadowOf(details).getNextStartedActivity();
        assertEquals(ChatFullActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(question, chat.getStringExtra("question"));
        assertEquals(id(bram), chat.getStringExtra("responder"));

        details.findViewById(R.id.closeButton).performClick();
        waitForToast(R.string.closed_question);
        assertEquals(1, onServer(eva, question).body().getQuestions().getClosed());
        // After closing, the close button is hidden while the remove button still works.
        assertFalse(shown(details, R.id.closeButton));

        details.findViewById(R.id.removeButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.removed_question);
        next(details, MainActivity.class);
        assertEquals(404, onServer(eva, question).code());
    }

    @Test
    public void opensAQuestionClosedSinceHomeLoaded() throws Exception {
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        String question = ask(eva, "Wie heeft een strijkijzer?", LINDE);
        MainActivity main = StartFragmentTest.home(eva);
        // The question is closed only on the server, after home loaded. The home row still opens
        // it, and the details screen must show the closed state it fetches.
        RestHelper.getInstance().getQuestionsService().closeQuestion("Bearer " + eva, question, "1").execute();

        QuestionDetailsActivity details = openFromHome(main, "Wie heeft een strijkijzer?");
        assertFalse(shown(details, R.id.closeButton));
        assertTrue(shown(details, R.id.removeButton));
    }
}

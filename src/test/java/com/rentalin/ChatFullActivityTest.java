/*
 * Tests the full chat screen against the stub backend. Users, group membership, the question and a
 * response are made through the services before any screen opens. The first test goes from the
 * asker's question details into the chat, sends a message and waits for its echo, fills in the
 * address and opens the responder's profile. The second opens the chat as the responder from
 * notification-style extras and recreates the activity. The third checks the error dialog both for
 * a removed question and for an intent without extras.
 */
package com.rentalin;

import static com.rentalin.Backend.*;
import static com.rentalin.QuestionFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.IO;
import com.google.android.material.textfield.TextInputLayout;
import com.rentalin.api.RestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;

import java.util.ArrayList;

/** The asker opens the chat with a responder from his question, reads it and answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatFullActivityTest {
    @Before
    public void setUp() throws Exception {
        Backend.start();
        leaveEarlierChats();
    }

    @Test
    public void readsAndSendsMessagesAndFillsInTheAddress() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        join(eva, LINDE, 2);
        join(bram, LINDE, 2);
        // The street and city set here are what the send-address menu later writes into the input.
        RestHelper.getInstance().getUsersService().updateMe("Bearer " + eva, null, null, null, null, null,
                "Kerkstraat", "Gouda", null, null, null, null).execute();
        // ask returns the question id that the screens below receive as the "question" extra.
        String question = ask(eva, "Wie helpt mij met de kerstboom?", LINDE);
        say(bram, question, null, "Ik help graag");
        Backend.signIn(eva);

        // The details screen as home opens it for the asker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionDetailsActivity.class)
                .putExtra("question", question).putStringArrayListExtra("adminInGroups", new ArrayList<>());
        // Built directly with the extras the details screen reads, instead of clicking through
        // home.
        QuestionDetailsActivity details = Robolectric.buildActivity(QuestionDetailsActivity.class, intent).setup().get();
        RecyclerView chats = details.findViewById(R.id.buttonsLayout);
        // One child means the single responder's chat entry is laid out and can be clicked.
        Backend.waitUntil(() -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        ChatFullActivity chat = next(details, ChatFullActivity.class);

        RecyclerView messages = chat.findViewById(R.id.messagesRecyclerView);
        Backend.waitUntil(() -> messages.getChildCount() == 1);
        // The toolbar names the other participant; each message row holds the sender name in text1
        // and the text in text2.
        assertEquals("Bram Test", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Wie helpt mij met de kerstboom?", text(chat.findViewById(R.id.question_title)));
        assertEquals("Bram Test", rows(messages, android.R.id.text1).get(0));
        // startsWith leaves room for anything that follows the message text in that row.
        assertTrue(rows(messages, android.R.id.text2).get(0).startsWith("Ik help graag"));

        EditText input = ((TextInputLayout) chat.findViewById(R.id.messageLayout)).getEditText();
        // The echo of a message reaches the screen once its socket has joined the chat.
        Backend.waitUntil(() -> IO.socket(URI.create(RestHelper.getInstance().getBaseUrl())).connected());
        input.setText("Kom om acht uur");
        chat.findViewById(R.id.sendBtn).performClick();
        // The count going from one to two shows the sent message came back and was added.
        Backend.waitUntil(() -> messages.getChildCount() == 2);
        assertEquals("Eva Test", rows(messages, android.R.id.text1).get(1));
        assertTrue(rows(messages, android.R.id.text2).get(1).startsWith("Kom om acht uur"));

        shadowOf(chat).clickMenuItem(R.id.send_address);
        // Waits until the menu action has written the address into the input.
        Backend.waitUntil(() -> input.getText().toString().equals("Mijn adres is Kerkstraat 1 in Gouda"));

        shadowOf(chat).clickMenuItem(R.id.open_profile);
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals(ProfileInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened is the responder's, identified by the user_id extra.
        assertEquals(id(bram), profile.getStringExtra("user_id"));
    }

    /** A responder's notification names no responder ("undefined"): he chats with the asker. */
    @Test
    public void theResponderSeesTheAskersProfileAndTheMessagesOnceAfterARotation() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        join(eva, LINDE, 2);
        join(bram, LINDE, 2);
        String question = ask(eva, "Wie heeft een boormachine?", LINDE);
        say(bram, question, null, "Ik heb er een");
        Backend.signIn(bram);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatFullActivity.class)
                .putExtra("question", question).putExtra("responder", "undefined");
        // The controller is kept so the same activity can be recreated below.
        ActivityController<ChatFullActivity> controller = Robolectric.buildActivity(ChatFullActivity.class, intent).setup();
        Backend.waitUntil(() -> ((RecyclerView) controller.get().findViewById(R.id.messagesRecyclerView)).getChildCount() == 1);

        // The view model outlives the recreation; the chat loads again into the same list.
        ChatFullActivity chat = controller.recreate().get();
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        // The title can still be empty right after recreation, so the test waits for it.
        Backend.waitUntil(() -> "Eva Test".equals(String.valueOf(toolbar.getTitle())));
        RecyclerView messages = chat.findViewById(R.id.messagesRecyclerView);
        Backend.waitUntil(() -> messages.getChildCount() > 0);
        // Waiting for any row and then requiring exactly one shows the reload replaced the list
        // instead of adding to it.
        assertEquals(1, messages.getChildCount());

        shadowOf(chat).clickMenuItem(R.id.open_profile);
        // As the responder, the profile opened is the asker's.
        assertEquals(id(eva), shadowOf(chat).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void aChatThatCantBeOpenedShowsTheErrorAndCloses() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        // Only the asker joins; the responder is needed only for an id in the extras.
        join(eva, LINDE, 2);
        String question = ask(eva, "Wie heeft een trap?", LINDE);
        RestHelper.getInstance().getQuestionsService().removeQuestion("Bearer " + eva, question).execute();
        Backend.signIn(eva);

        // The question was removed before its chat opened: the server answers 404.
        ChatFullActivity removed = Robolectric.buildActivity(ChatFullActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatFullActivity.class)
                .putExtra("question", question).putExtra("responder", id(bram))).setup().get();
        // The 404 arrives in a callback, so the test waits until a dialog exists.
        Backend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        closeLoadError(removed);

        // A notification without a question.
        Dialog before = ShadowDialog.getLatestDialog();
        // With no extras at all, the error dialog is expected during setup, so there is no wait.
        ActivityController<ChatFullActivity> none = Robolectric.buildActivity(ChatFullActivity.class).setup();
        // assertNotSame proves a new dialog was shown and not the one left from the removed
        // question.
        assertNotSame(before, ShadowDialog.getLatestDialog());
        closeLoadError(none.get());
        none.pause().stop().destroy();
    }

    /**
     * Shared by both cases: the latest dialog must carry the load error, and its positive button
     * must finish the chat.
     */
    private static void closeLoadError(ChatFullActivity chat) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.error_chatLoadError), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitUntil(chat::isFinishing);
    }
}

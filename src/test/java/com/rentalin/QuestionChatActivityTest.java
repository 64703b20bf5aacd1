/*
 * Robolectric tests of the chat screen for someone else's question, opened from the home list.
 * Questions and earlier messages are set up through the fixtures. The screen is then opened as
 * another member, or as the admin. The chat screens share one socket.io client, so each test first
 * drops what earlier tests left on it. The tests check messages over the socket, recovery after
 * the connection drops, and an admin closing the question.
 */
package com.rentalin;

import static com.rentalin.Backend.*;
import static com.rentalin.QuestionFixtures.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Manager;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.textfield.TextInputLayout;
import com.rentalin.api.RestHelper;
import com.rentalin.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Someone else's question, opened from home: answer it in a chat, or close it as admin. */
@RunWith(RobolectricTestRunner.class)
public class QuestionChatActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        leaveEarlierChats();
    }

    /**
     * The question is found by its text in the home list and clicked. The started activity is
     * built, and the test waits until the question's scroll view shows, which means its details
     * are loaded.
     */
    private static QuestionChatActivity openFromHome(MainActivity main, String text) throws Exception {
        row(main.findViewById(R.id.questionRecyclerView), R.id.question, text).performClick();
        QuestionChatActivity chat = next(main, QuestionChatActivity.class);
        Backend.waitUntil(() -> shown(chat, R.id.questionScrollView));
        return chat;
    }

    @Test
    public void answersOverTheSocketAndShowsTheMessage() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        join(eva, LINDE, 2);
        join(bram, LINDE, 2);
        String question = ask(eva, "Wie geeft mijn planten water?", LINDE);

        // Bram is not the asker, so his home list offers Eva's question and opens it in the chat
        // screen.
        QuestionChatActivity chat = openFromHome(StartFragmentTest.home(bram), "Wie geeft mijn planten water?");
        TextInputLayout messageLayout = chat.findViewById(R.id.messageLayout);
        messageLayout.getEditText().setText("Dat doe ik graag");
        chat.findViewById(R.id.sendBtn).performClick();

        RecyclerView messages = chat.findViewById(R.id.messagesRecyclerView);
        // The row appears only when the server sends the message back over the socket, not when it
        // is sent.
        Backend.waitUntil(() -> messages.getChildCount() == 1);
        assertEquals("Bram Test", rows(messages, android.R.id.text1).get(0));
        // startsWith is used because the second line shows more than the message text alone.
        assertTrue(rows(messages, android.R.id.text2).get(0).startsWith("Dat doe ik graag"));
        assertEquals("", messageLayout.getEditText().getText().toString());
        // The asker has the answer waiting as an unread message.
        assertEquals(1, (int) RestHelper.getInstance().getQuestionsService().detailsQuestion("Bearer " + eva, question)
                .execute().body().getQuestions().getChats().get(0).getUnreadMessages());
    }

    @Test
    public void afterADroppedConnectionTheChatGetsNewMessagesAgain() throws Exception {
        String eva = newUser("Eva");
        String bram = newUser("Bram");
        join(eva, LINDE, 2);
        join(bram, LINDE, 2);
        String question = ask(eva, "Wie leent mij een ladder?", LINDE);
        // Bram answers before the screen opens, so the chat starts with one message already
        // loaded.
        say(bram, question, null, "Ik heb er een");

        QuestionChatActivity chat = openFromHome(StartFragmentTest.home(bram), "Wie leent mij een ladder?");
        RecyclerView messages = chat.findViewById(R.id.messagesRecyclerView);
        Backend.waitUntil(() -> messages.getChildCount() == 1);
        // Without forceNew, IO.socket hands back the client the screen itself uses, so this is the
        // screen's connection.
        Socket socket = IO.socket(RestHelper.getInstance().getBaseUrl());
        Backend.waitUntil(socket::connected);

        // The connection drops under the client, which reconnects by itself.
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((com.github.nkzawa.engineio.client.Socket) engine.get(socket.io())).close();
        // Waiting first for the send button to disable, then to enable again, proves the screen
        // noticed both the drop and the reconnect.
        Backend.waitUntil(() -> !chat.findViewById(R.id.sendBtn).isEnabled());
        Backend.waitUntil(() -> chat.findViewById(R.id.sendBtn).isEnabled());

        // As the asker, Eva names Bram as the responder to reach his chat. The message must arrive
        // through the reconnected socket, which shows the room was joined again.
        say(eva, question, id(bram), "Fijn, tot straks");
        Backend.waitUntil(() -> messages.getChildCount() == 2);
        assertTrue(rows(messages, android.R.id.text2).get(1).startsWith("Fijn, tot straks"));
    }

    @Test
    public void adminClosesAQuestionInHisGroup() throws Exception {
        String eva = newUser("Eva");
        join(eva, LINDE, 2);
        String question = ask(eva, "Wie heeft een aanhanger?", LINDE);
        MainActivity main = StartFragmentTest.home(Backend.login(Backend.ADMIN_EMAIL, Backend.ADMIN_PASSWORD));
        // The home screen learns in which groups the user is admin beside loading the questions.
        User[] admin = new User[1];
        RestHelper.loadCurrentUser(user -> admin[0] = user);
        Backend.waitUntil(() -> !admin[0].getAdminInGroups().isEmpty());

        QuestionChatActivity chat = openFromHome(main, "Wie heeft een aanhanger?");
        assertTrue(shown(chat, R.id.closeButton));
        // The close button is a compound view, so its label is read from its inner content text
        // view.
        assertEquals(chat.getString(R.string.CloseQuestionAdmin),
                text(chat.findViewById(R.id.closeButton).findViewById(R.id.contentTextView)));
        chat.findViewById(R.id.closeButton).performClick();
        Backend.waitUntil(() -> !shown(chat, R.id.closeButton));
        // On the server, a closed question has closed set to 1.
        assertEquals(1, RestHelper.getInstance().getQuestionsService().detailsQuestion("Bearer " + eva, question)
                .execute().body().getQuestions().getClosed());
    }
}

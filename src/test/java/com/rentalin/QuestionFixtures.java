package com.rentalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.rentalin.api.RestHelper;
import com.rentalin.model.NewQuestion;
import com.rentalin.model.ShareSetting;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Setup for the question and chat tests: what other users did before the screen under test opens,
 * done through the app's own services (and its socket.io client for chat messages).
 */
final class QuestionFixtures {
    private QuestionFixtures() {
    }

    static String id(String token) throws Exception {
        return RestHelper.getInstance().getUsersService().me("Bearer " + token).execute().body().getUser().getId();
    }

    /** Asks a question to the given groups, shared with everyone there, and returns its id. */
    static String ask(String token, String text, String... groupIds) throws Exception {
        NewQuestion question = new NewQuestion(text);
        for (String groupId : groupIds) {
            question.addSetting(new ShareSetting(groupId, 3));
        }
        // Dates are kept to the millisecond; the pause keeps "newest first" well defined.
        Thread.sleep(3);
        return RestHelper.getInstance().getQuestionsService().setQuestion("Bearer " + token, question)
                .execute().body().getQuestions().get(0).getId();
    }

    /**
     * Sends a chat message over socket.io as the app does. The asker names the responder of the
     * chat; a responder passes null and so opens (creates) his own chat.
     */
    static void say(String token, String questionId, String responderId, String text) throws Exception {
        String bearer = "Bearer " + token;
        String chatId = (responderId == null
                ? RestHelper.getInstance().getChatService().open(bearer, questionId)
                : RestHelper.getInstance().getChatService().openWithResponder(bearer, questionId, responderId))
                .execute().body().getChat().getId();
        String message = new JSONObject().put("chat", chatId).put("text", text).put("sender", id(token)).toString();
        CountDownLatch echoed = new CountDownLatch(1);
        // A socket of its own: IO.socket otherwise hands out the one the app's screens share.
        IO.Options options = new IO.Options();
        options.forceNew = true;
        Socket socket = IO.socket(RestHelper.getInstance().getBaseUrl(), options);
        socket.on("message", args -> echoed.countDown());
        socket.on(Socket.EVENT_CONNECT, args -> {
            socket.emit("join", chatId);
            socket.emit("message", message);
        });
        socket.connect();
        boolean arrived = echoed.await(10, TimeUnit.SECONDS);
        socket.disconnect();
        if (!arrived) {
            throw new AssertionError("The message did not come back");
        }
    }

    /**
     * The chat screens share one socket (IO.socket keeps a client per address) and let go of it in
     * onPause, which a device runs when another screen opens. Chat screens of earlier tests in this
     * JVM were never paused, so their listeners and room are dropped here as onPause would.
     */
    static void leaveEarlierChats() throws Exception {
        IO.socket(RestHelper.getInstance().getBaseUrl()).disconnect().off();
    }

    /** The server's own JSON of a question, for what the app's models leave out (the shares). */
    static JSONObject rawQuestion(String token, String questionId) throws Exception {
        Request request = new Request.Builder().url(RestHelper.getInstance().getBaseUrl() + "questions/" + questionId)
                .header("Authorization", "Bearer " + token).build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).optJSONObject("questions");
    }

    /** Builds the activity that the given one started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("Expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of the view with the given id in each row of a list, top to bottom. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The first row of a list whose view with the given id shows the text. */
    static View row(RecyclerView list, int textId, String text) {
        int index = rows(list, textId).indexOf(text);
        if (index < 0) {
            throw new AssertionError("No row " + text + " in " + rows(list, textId));
        }
        return list.getChildAt(index);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static boolean shown(Activity activity, int id) {
        return shown(activity.findViewById(id));
    }
}

/*
 * Shows one question with its asker, and a chat about it that loads over REST and takes live
 * messages over a socket.io connection. onCreate loads the current user and then the question
 * details. These arrive through obQuestion in update, which fills the header and may show the
 * close button. In parallel, checkChat asks whether a chat already exists; if one does, openChat
 * fetches it, fillAdapter lists its history and connectSocket joins its room. With no chat, the
 * first send creates it, and the connect listener replays that send, with firstMessage and
 * latestMessage carrying the text into the list. onPause drops the connection and its listeners;
 * onResume reconnects and checks the chat again.
 */
package com.rentalin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.adapter.ChatAdapter;
import com.rentalin.api.ApiChat;
import com.rentalin.api.ApiMessage;
import com.rentalin.api.ApiQuestionGroup;
import com.rentalin.api.ApiUser;
import com.rentalin.api.ChatResponse;
import com.rentalin.api.CheckChatResponse;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionResponse;
import com.rentalin.api_calls.QuestionDetailsApiCalls;
import com.rentalin.callback.VolleyCallback;
import com.rentalin.control.ListButton;
import com.rentalin.model.ChatMessage;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;
import com.rentalin.model.TextInputLayoutUtil;
import com.rentalin.model.TimeCalculator;
import com.rentalin.model.User;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the observer of obQuestion, so update runs when the question details have loaded.
 */
public class QuestionChatActivity extends AppCompatActivity implements Observer {

    private Question question;
    private Observable obQuestion;

    private Context context;
    /**
     * Set to true after the replayed first send. The next "message" event is then drawn from
     * latestMessage instead of its payload, and the flag goes back to false.
     */
    private Boolean firstMessage = false;
    /**
     * Holds the last map emitted by sendMessage, with keys chat, text and sender. It stays empty
     * until the first emit, which is what the connect listener tests so that a reconnect does not
     * send again.
     */
    Map<String, String> latestMessage = new HashMap<>();
    /**
     * Becomes true only after a successful close request, and is handed back to the caller as the
     * "removed" extra.
     */
    private boolean questionClosed;

    private NestedScrollView questionScrollView;
    private Toolbar toolbar;
    private TextView questionTextView, nameTextView, groupTextView, dateTextView, titleChatsTextView;
    private ListButton closeButton;
    private QuestionDetailsApiCalls questionDetailsApiCalls;
    /**
     * questionId and responderId come from the intent extras, and userId is filled from the loaded
     * question. A responderId that is null or the text "undefined" selects the chat endpoints that
     * take no responder.
     */
    private String apiKey, questionId, userId, responderId;
    private User currentUser;
    private ContentLoadingProgressBar loadingProgressBar;
    private CircleImageView itemImageViewPerson;
    private RecyclerView messagesRecyclerView;
    private RecyclerView.LayoutManager messagesLayoutManager;
    private TextInputLayout messageLayout;
    private TimeCalculator timeCalculator;
    private ChatAdapter chatAdapter;
    private Button sendBtn;
    /**
     * Stays null until openChat gets a chat back. connectSocket does nothing while it is null, and
     * sendMessage treats null as "create the chat first".
     */
    private ApiChat apiChat;

    /**
     * Assigned once in the constructor. It is null if the base URL cannot be parsed as a URI, and
     * it is created here but not connected.
     */
    private final Socket socket;

    /**
     * Builds the socket before onCreate so that one client object serves every pause and resume
     * cycle of this activity.
     */
    public QuestionChatActivity() {
        Socket mSocket;
        try {
            mSocket = IO.socket(RestHelper.getInstance().getBaseUrl());
        } catch (URISyntaxException e) {
            mSocket = null;
            e.printStackTrace();
        }
        socket = mSocket;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_chat);
        questionDetailsApiCalls = new QuestionDetailsApiCalls();
        context = this;
        questionClosed = false;
        timeCalculator = new TimeCalculator(this);
        setTitle(R.string.questiondetails_title);
        Intent intent = getIntent();
        questionId = intent.getStringExtra("question");
        responderId = intent.getStringExtra("responder");

        obQuestion = new Observable();
        obQuestion.addObserver(this);

        apiKey = RestHelper.getApiKey(this);
        // The details request starts only once the current user has arrived. Its result comes back
        // through obQuestion into update, not through a return value.
        RestHelper.loadCurrentUser(new VolleyCallback() {
            @Override
            public void onSuccess(User user) {
                currentUser = user;
                questionDetailsApiCalls.loadQuestionDetails(apiKey, obQuestion, questionId);
            }
        });

        questionScrollView = findViewById(R.id.questionScrollView);
        toolbar = findViewById(R.id.toolbar);
        questionTextView = findViewById(R.id.questionIdTextView);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        closeButton = findViewById(R.id.closeButton);
        nameTextView = findViewById(R.id.user_name);
        groupTextView = findViewById(R.id.questionGroupsTextView);
        dateTextView = findViewById(R.id.question_time);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        itemImageViewPerson = findViewById(R.id.user_image);
        messagesRecyclerView = findViewById(R.id.messagesRecyclerView);
        messageLayout = findViewById(R.id.messageLayout);
        sendBtn = findViewById(R.id.sendBtn);

        // Keeps the content hidden and the spinner shown until update has filled the header.
        setFormVisibility(false);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeQuestion();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        LinearLayout userInfo = findViewById(R.id.user_info);
        userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intents = new Intent(view.getContext(), ProfileInfoActivity.class);
                intents.putExtra("user_id", userId);
                intents.putExtra("verified", question.getUser().getVerified());

                startActivity(intents);
            }
        });

        chatAdapter = new ChatAdapter();
        messagesLayoutManager = new LinearLayoutManager(this);
        messagesRecyclerView.setLayoutManager(messagesLayoutManager);
        messagesRecyclerView.setAdapter(chatAdapter);

        // The hint is set on the inner EditText, because TextInputLayoutUtil reads the typed text
        // from there.
        messageLayout.getEditText().setHint("Type hier uw bericht");

        // Asks the server for an existing chat. Only a chat that is found gets opened here;
        // otherwise the chat is created on the first send.
        checkChat();
    }

    /**
     * true shows the question content and hides the spinner, and false does the reverse.
     */
    private void setFormVisibility(boolean visibility) {
        questionScrollView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visibility ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable o, Object arg) {
        question = questionDetailsApiCalls.getQuestionDetails();

        try {
            userId = question.getUser().getId();

            questionTextView.setText(question.getQuestionTitle());
            nameTextView.setText(question.getUser().getFullName());
            dateTextView.setText(timeCalculator.getTimeAgo((question.getDate())));

            Picasso.get().load(question.getUser().getImage()).placeholder(R.drawable.default_user_icon).into(itemImageViewPerson);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both views start hidden. The loop below makes the close button visible again only when
        // it finds a match.
        groupTextView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        // toon button als de ingelogde user admin is van een van de groepen aan deze vraag

        for(ApiQuestionGroup questionGroup: question.getGroups()){
            // Compares every group of the question against every admin group id from the intent,
            // and requires getClosed() == 0. For example, groups g1 and g2 with admin list [g2] on
            // an open question show the button; the same question with closed set to 1 keeps it
            // hidden.
            if (getIntent().getStringArrayListExtra("adminInGroups") != null) {
                for (String adminOf : getIntent().getStringArrayListExtra("adminInGroups")) {
                    if (questionGroup.getGroup().getId().equals(adminOf) && question.getClosed() == 0) {
                        closeButton.setVisibility(View.VISIBLE);
                        closeButton.setText(getString(R.string.CloseQuestionAdmin));
                    }
                }
            }
        }

        // Reveals the content only after the header fields and the button state are set.
        setFormVisibility(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar arrow goes through onBackPressed, so the "removed" result is set on this
        // path as well.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the group names with ", \n". The regex $ also matches before a final line break, so ",
     * $" removes only the last comma and space. For names A and B the result is "A, \nB\n". An
     * empty list returns null.
     */
    private String getGroupsString(List<ApiQuestionGroup> groups) throws ParseException {
        if (!groups.isEmpty()) {
            StringBuilder groupsSB = new StringBuilder();
            for (ApiQuestionGroup questionGroup : groups) {
                groupsSB.append(questionGroup.getGroup().getName());
                groupsSB.append(", \n");
            }

            return groupsSB.toString().replaceAll(", $", "");
        }

        return null;
    }

    /**
     * sendMessage and message are captured by the listeners, but only sendMessage is read. The
     * replay decision therefore depends on the value given when the listeners were first
     * registered after the last off().
     */
    private void connectSocket(final boolean sendMessage, final Map<String, String> message) {
        // Without a chat there is no room id to join, so the socket is not connected yet.
        if (apiChat == null) {
            return;
        }

        if (socket != null) {
            // connect is called before the listener check, so a call after a pause reconnects even
            // though it registers nothing new.
            socket.connect();

            // The listeners are registered only once. onPause calls off(), which clears them, so
            // the next call here registers them again instead of stacking duplicates. They stay
            // through a dropped connection, so the client's own reconnect joins the room again.
            if (socket.hasListeners("message")) {
                return;
            }

            // Runs on every connect, including the client's own reconnects, and joins the room
            // named by the chat id.
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    socket.emit("join", apiChat.getId());

                    Log.d("SocialAppL", "Chat socket connected");

                    // This is set only when the first send had to create the chat. Once the socket
                    // is up, sendMessage runs again with the text still in the input field.
                    // firstMessage then makes the next incoming "message" event get built from
                    // latestMessage. Once that message went out, a reconnect does not send again.
                    if (sendMessage && latestMessage.isEmpty()) {
                        // The replay runs on the UI thread because sendMessage reads and clears
                        // the input field. firstMessage is set right after sendMessage returns,
                        // which is before its user load emits, so the flag is already in place
                        // when the echo arrives.
                        RestHelper.loadCurrentUser(new VolleyCallback() {
                            @Override
                            public void onSuccess(User user) {
                                currentUser = user;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendBtn.setEnabled(true);
                                        sendMessage();

                                        firstMessage = true;
                                    }
                                });
                            }
                        });
                    }

                    // Every socket callback posts to the main looper, because these listeners run
                    // off the UI thread and the button is a view.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendBtn.setEnabled(true);
                        }
                    });
                }
            });

            // A failed connect or a disconnect disables sending until the next successful connect
            // enables it again.
            socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendBtn.setEnabled(false);
                        }
                    });
                }
            });

            socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendBtn.setEnabled(false);
                        }
                    });
                }
            });

            // Each message the room receives, including the user's own echoed ones, is added here.
            // Messages are never added directly from sendMessage.
            socket.on("message", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Ignores the event's arguments and builds the item from latestMessage, so the
                    // first message shows with this user's id and name.
                    if (firstMessage) {
                        // The timestamp is the moment of receipt, formatted in GMT, and not a time
                        // taken from the server.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Locale("nl_NL"));
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        final String date = sdf.format(new Date());

                        String text = latestMessage.get("text");
                        String senderId = latestMessage.get("sender");
                        // Returns null when the id matches neither chat party, so the item then
                        // has no sender name.
                        String senderName = getSenderNameFromId(senderId);
                        final ChatMessage chatMessage = new ChatMessage(senderId, senderName, text, date);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.addItem(chatMessage);
                                scrollToBottom();
                            }
                        });
                        // Cleared here so that every later event is built from its own payload.
                        firstMessage = false;
                    }
                    else {
                        // The payload must be a JSONObject with text and sender. A missing key
                        // throws JSONException, and that message is logged and dropped.
                        if (args.length > 0) {
                            Object argument = args[0];
                            if (argument instanceof JSONObject) {

                                JSONObject message = (JSONObject) argument;
                                try {
                                    // De datum wordt bepaald op het moment van ontvangen
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Locale("nl_NL"));
                                    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    String date = sdf.format(new Date());

                                    final String text = message.getString("text");
                                    final String senderId = message.getString("sender");
                                    final String senderName = getSenderNameFromId(senderId);

                                    final ChatMessage chatMessage = new ChatMessage(senderId, senderName, text, date);

                                    // Text that is only whitespace is parsed but never added to
                                    // the list.
                                    if (text.trim().length() > 0) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                chatAdapter.addItem(chatMessage);
                                                scrollToBottom();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                   e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sending always goes through the socket. The message appears in the list only when the server
     * echoes it back in a "message" event.
     */
    private void sendMessage() {
        // Empty input does nothing, and the button stays enabled.
        if (TextInputLayoutUtil.isLayoutTextEmpty(messageLayout)) {
            return;
        }

        final String messageText = TextInputLayoutUtil.getInputLayoutText(messageLayout);
        final Map<String, String> message = new HashMap<>();

        // The map is still empty here and the input is not cleared, so the connect listener's
        // replay can read the same text again.
        if (apiChat == null) {
            openChat(true, message);
            return;
        }

        // While the socket is down the text stays in the field and nothing is queued.
        if (!socket.connected()) {
            return;
        }

        message.put("chat", apiChat.getId());
        message.put("text", messageText);

        // The user is loaded again on every send, and the sender id is taken from that fresh
        // result.
        RestHelper.loadCurrentUser(new VolleyCallback() {
            @Override
            public void onSuccess(User user) {

                currentUser = user;
                message.put("sender", currentUser.getId());

                // Stored before the emit so the first-message branch and the connect listener's
                // empty check both see it.
                latestMessage = message;

                // Sent as a JSON string with the keys chat, text and sender, not as a JSONObject.
                socket.emit("message", new Gson().toJson(message));

                EditText editText = messageLayout.getEditText();
                if (editText != null) {
                    // The field is cleared only after the emit, inside the asynchronous callback.
                    editText.setText("");
                }
            }
        });

    }

    /**
     * Sends "1" as the closed value, with the stored key behind a "Bearer " prefix. On success,
     * the button is hidden and the question is marked closed for the result given back to the
     * caller.
     */
    private void closeQuestion() {
        Call<UserQuestionResponse> call = RestHelper.getInstance().getQuestionsService().closeQuestion("Bearer " + apiKey, this.questionId, "1");
        call.enqueue(new retrofit2.Callback<UserQuestionResponse>() {
            @Override
            public void onResponse(Call<UserQuestionResponse> call, Response<UserQuestionResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(QuestionChatActivity.this.context, R.string.closed_question, Toast.LENGTH_SHORT).show();
                    QuestionChatActivity.this.closeButton.setVisibility(View.GONE);
                    QuestionChatActivity.this.questionClosed = true;
                } else {
                    Toast.makeText(QuestionChatActivity.this.context, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserQuestionResponse> call, Throwable t) {
                Toast.makeText(QuestionChatActivity.this.context, R.string.warning_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With a usable responderId the chat is opened with that responder; otherwise the plain
     * endpoint is used. Both paths store apiChat, load its history and then connect with the given
     * send flag.
     */
    private void openChat(boolean send, Map<String, String> message) {
        if (responderId != null && !responderId.equals("undefined")) {
            Call<ChatResponse> call = RestHelper.getInstance().getChatService().openWithResponder(getApiKey(), questionId, responderId);
            call.enqueue(new Callback<ChatResponse>() {
                @Override
                public void onResponse(Call<ChatResponse> call, Response<ChatResponse> response) {
                    ChatResponse chatResponse = response.body();

                    // A null body leaves apiChat as it was and shows nothing.
                    if (chatResponse != null) {
                        ApiChat chat = chatResponse.getChat();

                        // Errors or a missing chat show the closing dialog and do not touch
                        // apiChat.
                        if (chatResponse.hasErrors() || chat == null) {
                            showChatLoadError();
                            return;
                        }

                        apiChat = chat;

                        // The title names the other party: the responder here and the applicant in
                        // the branch below.
                        toolbar.setTitle(apiChat.getResponder().getFullName());

                        fillAdapter();
                        connectSocket(send, message);
                    }
                }

                @Override
                public void onFailure(Call<ChatResponse> call, Throwable t) {
                    showChatLoadError();
                }
            });
        }
        else {
            Call<ChatResponse> call = RestHelper.getInstance().getChatService().open(getApiKey(), questionId);
            call.enqueue(new Callback<ChatResponse>() {
                @Override
                public void onResponse(Call<ChatResponse> call, Response<ChatResponse> response) {
                    ChatResponse chatResponse = response.body();

                    if (chatResponse != null) {
                        ApiChat chat = chatResponse.getChat();

                        // In this branch, errors or a missing chat return without a dialog and
                        // leave apiChat null.
                        if (chatResponse.hasErrors() || chat == null) {
                            return;
                        }

                        apiChat = chat;

                        toolbar.setTitle(apiChat.getApplicant().getFullName());

                        fillAdapter();
                        connectSocket(send, message);
                    }
                }

                @Override
                public void onFailure(Call<ChatResponse> call, Throwable t) {
                    showChatLoadError();
                }
            });
        }
    }

    /**
     * Replaces the list with the chat's stored messages, keeping their server dates, and scrolls
     * to the last one.
     */
    private void fillAdapter() {
        ArrayList<ChatMessage> messages = new ArrayList<>();

        // Both parties are needed to resolve sender names. Without them the list is left
        // untouched.
        if (apiChat.getApplicant() == null || apiChat.getResponder() == null) {
            return;
        }

        for (ApiMessage apiMessage : apiChat.getMessages()) {
            String sender = apiMessage.getSender();
            String senderName = getSenderNameFromId(sender);
            String text = apiMessage.getText();
            String date = apiMessage.getDate();

            messages.add(new ChatMessage(sender, senderName, text, date));
        }

        chatAdapter.setItems(messages);
        scrollToBottom();
    }

    /**
     * Maps a sender id to the applicant's or the responder's full name by comparing ids. An id
     * matching neither, or a missing party, gives null. uid must not be null, because equals is
     * called on it.
     */
    private String getSenderNameFromId(String uid) {
        ApiUser applicant = apiChat.getApplicant();
        ApiUser responder = apiChat.getResponder();

        if (applicant == null || responder == null) {
            return null;
        }

        String applicantId = applicant.getId();
        String responderId = responder.getId();

        if (uid.equals(applicantId)) {
            return applicant.getFullName();
        }

        if (uid.equals(responderId)) {
            return responder.getFullName();
        }

        return null;
    }

    /**
     * Builds the Authorization value for the chat calls. closeQuestion builds the same prefix from
     * the stored apiKey instead.
     */
    private String getApiKey() {
        return "Bearer " + RestHelper.getApiKey(this);
    }

    /**
     * The dialog's only button closes the activity, so every chat load error shown here ends the
     * screen.
     */
    private void showChatLoadError() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_chatLoadErrorTitle)
                .setMessage(R.string.error_chatLoadError)
                .setPositiveButton(R.string.error_chatLoadClose, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Hides the soft keyboard using the window token of the content root.
     */
    private void removeKeyboard() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Forces the soft keyboard open through the same content root token.
     */
    private void openKeyboard() {
        View rootView = findViewById(android.R.id.content);
        if (rootView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Picks the same endpoint pair as openChat, by responderId. Only a response with getFound()
     * true opens the chat, and without sending.
     */
    private void checkChat() {
        if (responderId != null && !responderId.equals("undefined")) {
            Call<CheckChatResponse> call = RestHelper.getInstance().getChatService().checkChatWithResponder(getApiKey(), questionId, responderId);
            call.enqueue(new Callback<CheckChatResponse>() {
                @Override
                public void onResponse(Call<CheckChatResponse> call, Response<CheckChatResponse> response) {
                    CheckChatResponse checkChat = response.body();

                    // A null body or a chat that is not found leaves the screen without a chat
                    // until the first send.
                    if (checkChat != null && checkChat.getFound()) {
                        openChat(false, null);
                    }
                }

                @Override
                public void onFailure(Call<CheckChatResponse> call, Throwable t) {
                    showChatLoadError();
                }
            });
        }
        else {
            Call<CheckChatResponse> call = RestHelper.getInstance().getChatService().checkChat(getApiKey(), questionId);
            call.enqueue(new Callback<CheckChatResponse>() {
                @Override
                public void onResponse(Call<CheckChatResponse> call, Response<CheckChatResponse> response) {
                    CheckChatResponse checkChat = response.body();

                    if (checkChat != null && checkChat.getFound()) {
                        openChat(false, null);
                    }
                }

                @Override
                public void onFailure(Call<CheckChatResponse> call, Throwable t) {
                    showChatLoadError();
                }
            });
        }
    }

    /**
     * Scrolls to the last index; with 5 items that is position 4. An empty list is skipped because
     * the position would be -1.
     */
    private void scrollToBottom() {
        if (chatAdapter.getItemCount() > 0) {
            messagesRecyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
            messagesLayoutManager.smoothScrollToPosition(messagesRecyclerView, null, chatAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onUserLeaveHint() {
        removeKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The connection is kept only while the activity is in the foreground.
        socket.disconnect();
        socket.off();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing while apiChat is still null. checkChat then looks for the chat again and
        // reopens it, which refreshes the history.
        connectSocket(false, null);
        checkChat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // Tells the caller whether this question was closed here.
        intent.putExtra("removed", questionClosed);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

}

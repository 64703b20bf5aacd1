/*
 * Shows one question with its author, age and groups, and lets the viewer open chats, edit the
 * text, close the question or delete it. onCreate wires the views and listeners and hides the form
 * behind a progress bar. It then loads the current user and, only once that user arrives, asks
 * questionDetailsApiCalls to load the question into obQuestion. update runs when obQuestion
 * notifies this activity; it reads the loaded question, fills the views and picks the controls
 * shown to the owner, a group admin or anyone else. Close and remove call the questions service
 * through Retrofit, and the result intent on back reports whether a close succeeded.
 */
package com.rentalin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

import com.rentalin.adapter.ChatsAdapter;
import com.rentalin.api.ApiChatIndividual;
import com.rentalin.api.ApiQuestionGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionResponse;
import com.rentalin.api_calls.QuestionDetailsApiCalls;
import com.rentalin.callback.VolleyCallback;
import com.rentalin.control.ListButton;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;
import com.rentalin.model.TimeCalculator;
import com.rentalin.model.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.List;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements java.util.Observer so that obQuestion, which registers this activity in onCreate, can
 * call update once question details are loaded.
 */
public class QuestionDetailsActivity extends AppCompatActivity implements Observer {

    private Toolbar toolbar;
    private EditText questionEditText;
    private TextView questionTextView;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView groupTextView;
    private Context context;
    private CircleImageView itemImageViewPerson;
    private String apiKey;
    private NestedScrollView questionScrollView;
    private QuestionDetailsApiCalls questionDetailsApiCalls;
    private ListButton closeButton;
    private ListButton chatButton;
    private ListButton removeButton;
    private LinearLayout editClick;
    private LinearLayout saveClick;
    private LinearLayout cancelClick;
    private ContentLoadingProgressBar loadingProgressBar;
    private Observable obQuestion;
    private LinearLayout chatsLayout;
    private TimeCalculator timeCalculator;
    private User currentUser;
    private Question question;
    /**
     * Becomes true only after a successful close call; onBackPressed hands it back to the caller
     * under the "removed" extra.
     */
    private Boolean questionClosed;
    private RecyclerView buttonsRecyclerView;
    private TextView titleChatsTextView;
    private ChatsAdapter chatsAdapter;
    /**
     * Author id copied from the loaded question; it stays null until update runs, so tapping the
     * user info earlier passes a null "user_id".
     */
    private String userId;
    /**
     * Read from the "question" intent extra and used as the question id in every load, edit,
     * close, remove and chat call.
     */
    private String questionId;


    //creating layouts, making buttons and imageView's
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        questionClosed = false;
        setContentView(R.layout.activity_question_details);
        questionDetailsApiCalls = new QuestionDetailsApiCalls();
        context = this;

        timeCalculator = new TimeCalculator(this);
        buttonsRecyclerView = findViewById(R.id.buttonsLayout);
        buttonsRecyclerView.setNestedScrollingEnabled(false);
        // One intent is shared by the chat row clicks and the chat button, so each click clears
        // the old extras before setting new ones.
        final Intent chatIntent = new Intent(context, ChatFullActivity.class);
        chatsAdapter = new ChatsAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getChildLayoutPosition turns the tapped row view into its position, which
                // indexes both the chat item and the unread reset below.
                int buttonPosition = buttonsRecyclerView.getChildLayoutPosition(v);
                ApiChatIndividual chatIndividual = chatsAdapter.getItemByPosition(buttonPosition);
                // The unread count for the row is reset before the null check, so it is reset even
                // when no chat item is found there.
                chatsAdapter.resetChatUnreadMessages(buttonPosition);
                if (chatIndividual != null){
                    chatIntent.removeExtra("question");
                    chatIntent.removeExtra("responder");
                    chatIntent.putExtra("question", questionId);
                    chatIntent.putExtra("responder", chatIndividual.getResponder().getId());
                    startActivity(chatIntent);
                }
            }
        });

        // Runs before any data arrives because update hides editClick for non-owners and needs it
        // already assigned.
        createOnClickEdit();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        buttonsRecyclerView.setLayoutManager(layoutManager);
        buttonsRecyclerView.setAdapter(chatsAdapter);

        setTitle(R.string.questiondetails_title);
        questionId = getIntent().getStringExtra("question");

        //create calls
        obQuestion = new Observable();
        obQuestion.addObserver(this);
        apiKey = RestHelper.getApiKey(this);

        //get the user and the questionDetails for this question
        // Save the response to the observer and currentuser to display the correct button
        RestHelper.loadCurrentUser(new VolleyCallback() {
            @Override
            public void onSuccess(User result) {
                currentUser = result;
                // Details load only inside this callback, so currentUser is set by the time update
                // compares the question author with it.
                questionDetailsApiCalls.loadQuestionDetails(apiKey, obQuestion, questionId);
            }
        });

        //initialise fields
        questionScrollView = findViewById(R.id.questionScrollView);
        toolbar = findViewById(R.id.toolbar);
        questionTextView = findViewById(R.id.questionIdTextView);
        questionEditText = findViewById(R.id.questionIdEditText);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        chatsLayout = findViewById(R.id.chatsLayout);
        closeButton = findViewById(R.id.closeButton);
        chatButton = findViewById(R.id.chatButton);
        removeButton = findViewById(R.id.removeButton);
        nameTextView = findViewById(R.id.user_name);
        groupTextView = findViewById(R.id.questionGroupsTextView);
        dateTextView = findViewById(R.id.question_time);
        titleChatsTextView = findViewById(R.id.titleChatsTextView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        itemImageViewPerson = findViewById(R.id.user_image);
        // Shows only the progress bar until update finishes and calls setFormVisibility(true).
        setFormVisibility(false);


        //onclicklistener for the close button
        closeButton.setOnClickListener(v -> closeQuestion());

        chatButton.setOnClickListener(v -> {
            // Dropping "responder" keeps an id left by an earlier chat row tap out of the general
            // chat this button opens.
            chatIntent.removeExtra("question");
            chatIntent.removeExtra("responder");
            chatIntent.putExtra("question", questionId);
            startActivity(chatIntent);
        });

        LinearLayout userInfoLayout = findViewById(R.id.user_info);
        userInfoLayout.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), ProfileInfoActivity.class);
            intent.putExtra("user_id", userId);
            startActivity(intent);
        });

        // The dialog is cancelable and its negative button does nothing, so only the positive
        // button leads to removeQuestion.
        if (removeButton != null) {
            removeButton.setOnClickListener(v -> {
                String title = getResources().getString(R.string.dialog_removequestion_title);
                String negativeButton = getResources().getString(R.string.dialog_joingroup_cancel);
                String positiveButton = getResources().getString(R.string.dialog_removegroup_confirm);
                AlertDialog.Builder builder = new AlertDialog.Builder(QuestionDetailsActivity.this)
                        .setTitle(title).setCancelable(true)
                        .setPositiveButton(positiveButton, (dialogInterface, i) -> {
                            removeQuestion();
                        })
                        .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) { }
                        });
                builder.show();
            });
        }
    }

    /**
     * Shows either the scroll view or the progress bar, never both: true shows the form and hides
     * the loader, false does the reverse.
     */
    private void setFormVisibility(boolean visible) {
        questionScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.GONE :View.VISIBLE);
    }

    //Observable, responds to the changes of the observer and the Retrofit calls
    @Override
    public void update(java.util.Observable obs, Object obj) {
        // Reads the question from questionDetailsApiCalls rather than from the obj argument, so it
        // depends on that object already holding the loaded result.
        question = questionDetailsApiCalls.getQuestionDetails();
        try {
            userId = question.getUser().getId();
            questionTextView.setText(question.getQuestionTitle());
            questionEditText.setText(question.getQuestionTitle());

            nameTextView.setText(question.getUser().getFullName());
            // getTimeAgo can throw ParseException; the catch skips the image load below, but the
            // rest of update still runs.
            dateTextView.setText(timeCalculator.getTimeAgo(question.getDate()));

            Picasso.get()
                    .load(question.getUser().getImage())
                    .placeholder(R.drawable.default_user_icon)
                    .into(itemImageViewPerson);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The owner sees the group list, the remove button and the chat list, with the name
        // replaced by "U"; everyone else has removal, groups, editing and chats hidden.
        if (question.getUser().getId().equals(currentUser.getId())){
            try {
                String groupsText = getResources().getString(R.string.menu_groups) + ": " + getGroupsString(question.getGroups());
                groupTextView.setText(groupsText);
                chatButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.VISIBLE);
                nameTextView.setText("U");
                chatsAdapter.setItems(question.getChatsObject());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            removeButton.setVisibility(View.GONE);
            groupTextView.setVisibility(View.GONE);
            editClick.setVisibility(View.GONE);
            chatsLayout.setVisibility(View.GONE);
        }
        // An empty chat list keeps its adapter rows empty and swaps the chats title for the
        // no-talks text.
        if (question.getChatsObject().isEmpty()){
            titleChatsTextView.setText(R.string.noTalks);
        }

        //edit close button
        if (question.getClosed() == 0 && question.getUser().getId().equals(currentUser.getId())) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            for (ApiQuestionGroup apiQuestionGroup : question.getGroups()) {
                // The "adminInGroups" extra is read again for every group of the question and
                // compared as group id strings.
                for (String group : getIntent().getStringArrayListExtra("adminInGroups")) {
                    if (apiQuestionGroup.getGroup().getId().equals(group)) {
                        if (question.getClosed() == 0) {
                            closeButton.setVisibility(View.VISIBLE);
                            closeButton.setText(getString(R.string.CloseQuestionAdmin));
                        }
                    }
                }
            }
        }
        // Runs after every branch, so the form appears even when a ParseException was caught
        // above.
        setFormVisibility(true);
    }

    //checking if home is pressed
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemMenu = item.getItemId();
        // The toolbar up arrow goes through onBackPressed so the same result intent is set as for
        // the system back key.
        if (itemMenu == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //if the history back button is pressed, the page will stop
    @Override
    public void onBackPressed() {
        // The caller always gets RESULT_OK; the "removed" flag tells it whether this screen closed
        // the question.
        Intent intent = new Intent();
        intent.putExtra("removed", questionClosed);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Joins the names of the question's groups for the owner view; the ParseException it declares
     * is caught in update.
     */
    private String getGroupsString(List<ApiQuestionGroup> groups) throws ParseException {
        if (!groups.isEmpty()) {
            StringBuilder builder = new StringBuilder();

            for (ApiQuestionGroup questionGroup : groups) {
                builder.append(questionGroup.getGroup().getName());
                builder.append(", \n");
            }
            // Each name is followed by ", \n". Without MULTILINE, "$" also matches before a final
            // line terminator, so only the last ", " goes, e.g. groups A, B give "A, \nB\n". An
            // empty list gives an empty string.
            return builder.toString().replaceAll(", $", "");
        }
        return "";
    }

    private void removeQuestion() {
        // The service call sends the API key as a Bearer token with the question id; the response
        // is handled asynchronously in the callback below.
        retrofit2.Call<UserQuestionResponse> call = RestHelper.getInstance().getQuestionsService()
                .removeQuestion("Bearer " + apiKey, questionId);
        call.enqueue(new Callback<UserQuestionResponse>() {
            @Override
            public void onResponse(retrofit2.Call<UserQuestionResponse> call, Response<UserQuestionResponse> response) {
                if (response.isSuccessful()){
                    Toast.makeText(context, R.string.removed_question, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(QuestionDetailsActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the current task before
                    // MainActivity starts, so back cannot return to the deleted question.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(context, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UserQuestionResponse> call, Throwable t) {
                // onFailure covers calls that got no response at all, so it shows the connection
                // warning instead of the generic one.
                Toast.makeText(context, R.string.warning_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //closing a question call
    private void closeQuestion() {
        // Sends "1" as the closed value for this question, with the same Bearer token as
        // removeQuestion.
        Call<UserQuestionResponse> call = RestHelper.getInstance().getQuestionsService()
                .closeQuestion("Bearer " + apiKey, questionId, "1");

        call.enqueue(new Callback<UserQuestionResponse>() {
            @Override
            public void onResponse(Call<UserQuestionResponse> call, Response<UserQuestionResponse> response) {
                if ((response.isSuccessful())) {
                    Toast.makeText(context, R.string.closed_question, Toast.LENGTH_SHORT).show();
                    // The button is hidden locally after success, since update does not run again
                    // to recompute its visibility.
                    closeButton.setVisibility(View.GONE);
                    questionClosed = true;
                } else {
                    Toast.makeText(context, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            //if the call fails, show a connection warning
            @Override
            public void onFailure(Call<UserQuestionResponse> call, Throwable t) {
                Toast.makeText(context, R.string.warning_internet, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Sets up the edit, save and cancel rows; edit mode swaps the TextView for the EditText, and
     * save or cancel swaps them back.
     */
    private void createOnClickEdit() {
        editClick = findViewById(R.id.editClick);
        saveClick = findViewById(R.id.saveClick);
        cancelClick = findViewById(R.id.cancelClick);

        editClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                questionTextView.setVisibility(View.GONE);
                editClick.setVisibility(View.GONE);
                questionEditText.setVisibility(View.VISIBLE);
                saveClick.setVisibility(View.VISIBLE);
                cancelClick.setVisibility(View.VISIBLE);
                questionEditText.requestFocus();
                // Puts the cursor after the last character so typing continues at the end of the
                // current text.
                questionEditText.setSelection(questionEditText.getText().length());
                openKeyboard();
            }
        });

        saveClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();
                questionTextView.setVisibility(View.VISIBLE);
                editClick.setVisibility(View.VISIBLE);
                questionEditText.setVisibility(View.GONE);
                saveClick.setVisibility(View.GONE);
                cancelClick.setVisibility(View.GONE);

                // The TextView shows the new text right away, before changeQuestionText has sent
                // it, so the screen does not wait on the network.
                String newQuestionText = questionEditText.getText().toString();
                questionTextView.setText(newQuestionText);
                questionDetailsApiCalls.changeQuestionText(apiKey, newQuestionText, questionId, context);
            }
        });

        // Cancel only restores the view state; it sends nothing and leaves the EditText content as
        // typed.
        cancelClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeKeyboard();
                questionTextView.setVisibility(View.VISIBLE);
                editClick.setVisibility(View.VISIBLE);
                questionEditText.setVisibility(View.GONE);
                saveClick.setVisibility(View.GONE);
                cancelClick.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the soft keyboard using the window token of the content view; nothing happens if that
     * view is not found.
     */
    private void removeKeyboard() {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Forces the keyboard open with SHOW_FORCED after the edit field has taken focus in edit mode.
     */
    private void openKeyboard() {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(view.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Called when the user leaves the activity, for example with the home key, so an open keyboard
     * is hidden first.
     */
    @Override
    public void onUserLeaveHint() {
        removeKeyboard();
    }
}

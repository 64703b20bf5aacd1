/*
 * Shows the home screen's two question lists: the signed-in user's own questions and everyone
 * else's, both loaded in one call and split by each question's other flag. onActivityCreated
 * starts the user load and the question load. update(), the Observer of obQuestions, sorts the
 * questions newest first into myQuestions and otherQuestions, gives them to the two adapters, and
 * then shows the lists, an empty message or a tappable error layout. Tapping a row records its
 * list and position and opens a detail or chat screen through
 * questionDetailActivityResultLauncher; the result sets readIsClosed, and onResume then marks that
 * row read or removes it. Once the user has loaded, checkAdminInGoups fetches the groups the user
 * administers and subscribes to a messaging topic for each one.
 */
package com.rentalin.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.CreateQuestionActivity;
import com.rentalin.MainActivity;
import com.rentalin.QuestionChatActivity;
import com.rentalin.QuestionDetailsActivity;
import com.rentalin.R;
import com.rentalin.adapter.HomeQuestionsAdapter;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupsResponse;
import com.rentalin.api_calls.StartApiCalls;
import com.rentalin.model.FirebaseHelper;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;
import com.rentalin.model.User;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements java.util.Observer so the end of the StartApiCalls load reaches update() through
 * obQuestions. It must be hosted in MainActivity, because onResume casts its activity to that
 * class.
 */
public class StartFragment extends Fragment implements Observer {

    /**
     * Root inflated in onCreateView. onActivityCreated finds every child view on it, so it relies
     * on onCreateView having run first.
     */
    private View view;
    private StartApiCalls startApiCalls;
    /**
     * Created anew in each onActivityCreated and handed to every load, including the retries from
     * the error layout.
     */
    private Observable obQuestions;
    private RecyclerView myQuestionRecyclerView;
    private RecyclerView otherQuestionRecyclerView;
    private TextView welcomeTextView;

    private ActivityResultLauncher<Intent> questionDetailActivityResultLauncher;

    /**
     * Which list the last tapped row came from: null when no row is pending, true for
     * otherQuestions, false for myQuestions. onResume acts on it once and then sets it back to
     * null.
     */
    private Boolean readIsOtherQuestion = null;
    /**
     * Set from the opened screen's result. When true, onResume deletes the recorded row instead of
     * marking it read.
     */
    private Boolean readIsClosed = false;
    /**
     * Layout position of the tapped row, which onResume uses as an index into myQuestions or
     * otherQuestions. This works only while those lists keep the order update() gave the adapters.
     */
    private int readPosition;

    private LinearLayout errorLayout;
    private TextView errorTv;
    private ContentLoadingProgressBar loadingProgressBar;
    private TextView noMyQuestions;
    private TextView noOtherQuestions;

    private FloatingActionButton addButton;
    private HomeQuestionsAdapter myQuestionsAdapter;
    private HomeQuestionsAdapter otherQuestionsAdapter;
    /**
     * Cleared and rebuilt by update() on each load, so a reload never duplicates rows.
     */
    private ArrayList<Question> myQuestions = new ArrayList<>();
    private ArrayList<Question> otherQuestions = new ArrayList<>();

    /**
     * Null until RestHelper.loadCurrentUser delivers; checkAdminInGoups adds admin group ids to it
     * later.
     */
    private User currentUser;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance only wraps it.
     */
    public StartFragment() {
    }

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.start_fragment, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        //opens questions details trough activity with result
        questionDetailActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->{
            // Other result codes leave readIsClosed at the value set by the previous result.
            if(result.getResultCode() == Activity.RESULT_OK || result.getResultCode() == Activity.RESULT_CANCELED){
                Intent intent = result.getData();
                // A missing "removed" extra counts as not removed, so the row is marked read
                // instead of deleted. A screen that finishes without a result, as the chat does
                // after its load error, sends no data at all.
                readIsClosed = intent != null && intent.getBooleanExtra("removed", false);
            }
        });
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // update() later reads getOtherQuestions, getLoadError and getErrorMessages from this
        // instance.
        startApiCalls = new StartApiCalls();

        welcomeTextView = view.findViewById(R.id.welcomeTextView);

        RestHelper.getApiKey(getActivity());
        // The user loads asynchronously. checkAdminInGoups dereferences currentUser, so it runs
        // from this callback; update() and the row taps also work while currentUser is null.
        RestHelper.loadCurrentUser(currentUser -> {
            this.currentUser = currentUser;
            if(currentUser != null) {
                welcomeTextView.setText("Welkom " + this.currentUser.getFirstName());
                checkAdminInGoups();
            }
        });
        addButton = view.findViewById(R.id.addBtn);
        errorLayout = view.findViewById(R.id.errorLayout);
        errorTv = view.findViewById(R.id.errorMessage);

        if(addButton != null){
            addButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    //opens activity to make new question
                    Intent intent = new Intent(getActivity(), CreateQuestionActivity.class);
                    startActivity(intent);
                }
            });
        }

        noOtherQuestions = view.findViewById(R.id.noOtherQuestions);
        noMyQuestions = view.findViewById(R.id.noMyQuestions);
        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);

        myQuestionRecyclerView = view.findViewById(R.id.myQuestionRecyclerView);
        otherQuestionRecyclerView = view.findViewById(R.id.questionRecyclerView);

        // Hides both lists and shows the progress bar until update() runs.
        setFormVisibility(false);

        // This observer must be added before the load on the next lines starts, or its completion
        // would not reach update().
        obQuestions = new Observable();
        obQuestions.addObserver(this);
        String apiKey = RestHelper.getApiKey(getContext());
        // update() uses the adapters created further down, so its notification must not be
        // delivered during this call.
        startApiCalls.loadOtherQuestions(apiKey, obQuestions);

        if(errorLayout !=null){
            errorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //If empty question list -> onclick error message starts questions call and makes error gone
                    startApiCalls.loadOtherQuestions(apiKey, obQuestions);
                    // The lists stay hidden until the reload's update() calls
                    // setFormVisibility(true).
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
            });
        }

        myQuestionsAdapter = new HomeQuestionsAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //onclick on recyclerview question opens activity that opens question details
                int clickedItemPosition = myQuestionRecyclerView.getChildLayoutPosition(view);
                Question question = myQuestionsAdapter.getItemByPosition(clickedItemPosition);
                if (question != null) {
                    Intent intent = new Intent(getActivity(), QuestionDetailsActivity.class);
                    intent.putExtra("question", question.getId());
                    // Before the user has loaded, no admin groups are known yet.
                    intent.putStringArrayListExtra("adminInGroups", currentUser != null ? currentUser.getAdminInGroups() : new ArrayList<>());
                    String adminId = question.getUser().getId();
                    // Recorded before launching so onResume knows which row to handle on return;
                    // false selects myQuestions.
                    readIsOtherQuestion = false;
                    readPosition = clickedItemPosition;
                    questionDetailActivityResultLauncher.launch(intent);
                }
            }
        });

        otherQuestionsAdapter = new HomeQuestionsAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //onclick on recyclerview question opens activity that opens question details
                int clickedItemPosition = otherQuestionRecyclerView.getChildLayoutPosition(view);
                Question question = otherQuestionsAdapter.getItemByPosition(clickedItemPosition);
                if (question != null) {
                    // Other users' questions open the chat screen instead of the details screen,
                    // and both report back through the same launcher.
                    Intent intent = new Intent(getActivity(), QuestionChatActivity.class);
                    intent.putExtra("question", question.getId());
                    intent.putStringArrayListExtra("adminInGroups", currentUser != null ? currentUser.getAdminInGroups() : new ArrayList<>());
                    readIsOtherQuestion = true;
                    readPosition = clickedItemPosition;
                    questionDetailActivityResultLauncher.launch(intent);
                }
            }
        });
        //linearlayout manager to order the recyclerViews
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Each RecyclerView needs its own layout manager, because one instance cannot be attached
        // to two lists.
        LinearLayoutManager otherLinearLayoutManager = new LinearLayoutManager(getActivity());
        myQuestionRecyclerView.setLayoutManager(linearLayoutManager);
        otherQuestionRecyclerView.setLayoutManager(otherLinearLayoutManager);

        myQuestionRecyclerView.setAdapter(myQuestionsAdapter);
        otherQuestionRecyclerView.setAdapter(otherQuestionsAdapter);

        myQuestionRecyclerView.setNestedScrollingEnabled(false);
        otherQuestionRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void onResume(){
        super.onResume();
        //when users go back to homepage -> marks the opened question as read or removes it when it was closed
        if(readIsOtherQuestion != null && !readIsClosed){
            if (readIsOtherQuestion){
                // Example: tapping the third row of otherQuestions records readPosition 2, so this
                // marks otherQuestions.get(2), and the whole list is then redrawn.
                otherQuestions.get(readPosition).setUnreadMessages(-1);
                otherQuestionsAdapter.notifyDataSetChanged();
            }else{
                myQuestions.get(readPosition).setUnreadMessages(-1);
                myQuestionsAdapter.notifyDataSetChanged();
            }
        }
        // A removed question is taken out of the list it was opened from, at the position recorded
        // on click. The recorded row is handled once.
        if(readIsOtherQuestion != null) {
            if (readIsOtherQuestion && readIsClosed) {
                // notifyItemRemoved follows the list change, so the adapter drops just that row.
                // With readPosition 2, every later row moves up by one.
                otherQuestions.remove(readPosition);
                otherQuestionsAdapter.notifyItemRemoved(readPosition);
            } else if (!readIsOtherQuestion && readIsClosed) {
                myQuestions.remove(readPosition);
                myQuestionsAdapter.notifyItemRemoved(readPosition);
            }
            // Reset so that a later resume, such as returning from another app, does not touch the
            // row again.
            readIsOtherQuestion = null;
        }
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(R.string.menu_start);
    }

    /**
     * With false, both lists are hidden and the progress bar is shown; with true, the reverse.
     * update() may still hide the lists right after for an error.
     */
    private void setFormVisibility(boolean loadingFinished) {
        //question recuclerView only visible when all questions are loaded
        myQuestionRecyclerView.setVisibility(loadingFinished ? View.VISIBLE : View.GONE);
        otherQuestionRecyclerView.setVisibility(loadingFinished ? View.VISIBLE : View.GONE);

        //progressbar only visible when loading data
        loadingProgressBar.setVisibility(loadingFinished ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable o, Object arg) {
        //splits the loaded questions into own and other questions, newest first
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", new Locale("nl_NL"));
        // The adapters get the user as it stands now, which is null if the user load has not
        // finished.
        myQuestionsAdapter.setCurrentUser(currentUser);
        otherQuestionsAdapter.setCurrentUser(currentUser);
        // Cleared so that a reload from the error layout rebuilds both lists from scratch.
        myQuestions.clear();
        otherQuestions.clear();

        ArrayList<Question> list = startApiCalls.getOtherQuestions();
        if (list.size() > 0){
            for(Question question : list){
                // StartApiCalls marked the signed-in user's own questions before this update, also
                // when this fragment's own user load has not delivered yet.
                if(!question.getOther()){
                    boolean didAdd = false;
                    // Insertion sort, newest first: the question goes before the first entry dated
                    // strictly earlier. Example: with existing dates 10:00 and 08:00 and a new
                    // 09:00, index 0 is not earlier and index 1 is, so it is inserted at index 1.
                    // A question whose date equals an entry's lands after that entry.
                    for(int i = 0; i < myQuestions.size(); i++){
                        try {
                            // The pattern treats Z as literal text, so both dates parse in the
                            // same default time zone and their order holds. A date that fails to
                            // parse only skips that one comparison.
                            if(simpleDateFormat.parse(myQuestions.get(i).getDate()).getTime() < simpleDateFormat.parse(question.getDate()).getTime()){
                                myQuestions.add(i, question);
                                didAdd = true;
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // No earlier entry was found, or the list was empty, so the question goes
                    // last. This also happens when every comparison failed to parse.
                    if(!didAdd) {
                        myQuestions.add(question);
                    }
                } else {
                    // Same newest-first insertion as above, for other users' questions.
                    boolean didAdd = false;
                    for(int i = 0; i < otherQuestions.size(); i++){
                        try {
                            if(simpleDateFormat.parse(otherQuestions.get(i).getDate()).getTime() < simpleDateFormat.parse(question.getDate()).getTime()){
                                otherQuestions.add(i, question);
                                didAdd = true;
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    if(!didAdd) {
                        otherQuestions.add(question);
                    }
                }
            }
        }
        // These empty messages are set per list, but the error branches below can still hide both
        // lists.
        if (myQuestions.size() == 0) {
            noMyQuestions.setVisibility(View.VISIBLE);
        }
        else {
            noMyQuestions.setVisibility(View.GONE);
        }
        if (otherQuestions.size() == 0) {
            //shows error message if question list is empty
            noOtherQuestions.setVisibility(View.VISIBLE);
        }
        else {
            noOtherQuestions.setVisibility(View.GONE);
        }
        // The adapters get the fragment's own lists, which onResume later changes by readPosition.
        myQuestionsAdapter.setItems(myQuestions);
        otherQuestionsAdapter.setItems(otherQuestions);
        setFormVisibility(true);
        // Null once the fragment is detached. That check keeps the getResources() calls below,
        // which fail on a detached fragment, from running.
        FragmentActivity activity = getActivity();

        // A load error takes precedence over the empty-list message and hides both lists even when
        // some items were loaded. Like that message, it needs the activity, which is gone when the
        // result arrives after the user has left this tab.
        if (startApiCalls.getLoadError() && activity != null) {
            errorTv.setText(getResources().getString(R.string.error_message));
            myQuestionRecyclerView.setVisibility(View.GONE);
            otherQuestionRecyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorTv.setText(getResources().getString(R.string.error_message));
        }

        else if (startApiCalls.getOtherQuestions().isEmpty() && activity != null) {
            myQuestionRecyclerView.setVisibility(View.GONE);
            otherQuestionRecyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorTv.setText(startApiCalls.getErrorMessages().get(0));
        }
        else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void checkAdminInGoups() {
        //loads the groups the user is admin in and subscribes to their topics
        final String apiKey= RestHelper.getApiKey(getContext());
        // Called only from the user-load callback after its null check, since currentUser is
        // dereferenced here. The key is sent as a Bearer token.
        Call<UserGroupsResponse> call = RestHelper.getInstance().getGroupsService().getAdminGroups("Bearer " + apiKey, currentUser.getId());
        call.enqueue(new Callback<UserGroupsResponse>() {
            @Override
            public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                // Retrofit gives a null body for unsuccessful responses; in that case nothing is
                // added or subscribed.
                UserGroupsResponse result = response.body();
                if (result != null) {
                    for(ApiUserGroup userGroup : result.getUserGroups()) {
                        // Row taps pass on the user's admin groups, so a tap before this response
                        // arrives carries the list as it was at that moment.
                        currentUser.addAdminGroup(userGroup.getGroup().getId());
                        // Each administered group also becomes a messaging topic subscription,
                        // with the topic name built by FirebaseHelper.
                        FirebaseMessaging.getInstance().subscribeToTopic(FirebaseHelper.getGroupTopicString(userGroup.getGroup().getId()));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                // The fragment may have left its screen by the time the failure arrives.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.warning_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

/*
 * Shows the user's open and closed questions in two lists and offers a button that opens the
 * screen for creating a question. onCreateView inflates and keeps the root view, and
 * onActivityCreated then builds the API call object, both adapters and the list layouts, and
 * starts loading the current user. Each onResume hides the open list behind the progress bar,
 * makes a new observable with this fragment added as observer and starts loading the questions.
 * When that observable notifies, update reads both the open and the closed lists from the same
 * QuestionsApiCalls object, fills the adapters and shows the list again. onActivityCreated must
 * run before onResume, because onResume uses the API call object and the views found there.
 */
package com.rentalin.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.CreateQuestionActivity;
import com.rentalin.MainActivity;
import com.rentalin.QuestionDetailsActivity;
import com.rentalin.R;
import com.rentalin.adapter.QuestionsAdapter;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.QuestionsApiCalls;
import com.rentalin.callback.VolleyCallback;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;
import com.rentalin.model.User;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.Observer;

public class QuestionsFragment extends Fragment implements Observer {

    /**
     * Created in onActivityCreated; holds the loaded open and closed lists that update() reads
     * after a load notifies.
     */
    private QuestionsApiCalls questionsApiCalls;
    //list
    private QuestionsAdapter myQuestionsAdapter;
    private QuestionsAdapter myClosedQuestionsAdapter;

    //Floating question add button
    private ExtendedFloatingActionButton addButton;
    /**
     * Replaced by a new instance on every onResume, so each load reports to a fresh observable
     * with this fragment added as observer.
     */
    private Observable obMyQuestions;
    private Observable obMyClosedQuestions;
    private View view;
    private ContentLoadingProgressBar loadingProgressBar;
    private RecyclerView myQuestionsRecyclerView;
    private RecyclerView myClosedQuestionsRecyclerView;
    private TextView closedQuestionsTextView;
    /**
     * Set only when the loadCurrentUser callback runs; until then it stays null, which both click
     * handlers allow for.
     */
    private User currentUser;


    public static QuestionsFragment newInstance() {
        return new QuestionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.questions_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        questionsApiCalls = new QuestionsApiCalls();

        addButton = view.findViewById(R.id.addBtn);
        if(addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), CreateQuestionActivity.class);

                    startActivity(intent);
                }
            });
        }

        // The user loads in the background, so a question tapped before this callback runs still
        // opens, with no admin groups passed.
        RestHelper.loadCurrentUser(new VolleyCallback() {
            @Override
            public void onSuccess(User user) {
                currentUser = user;
            }
        });

        loadingProgressBar = view.findViewById(R.id.loadingProgressBar);
        myQuestionsRecyclerView = view.findViewById(R.id.MyQuestionsRecyclerView);

        myClosedQuestionsRecyclerView = view.findViewById(R.id.MyClosedQuestionsRecyclerView);

        myQuestionsAdapter = new QuestionsAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's layout position is mapped back to its question by the adapter;
                // when no question is found, the tap does nothing.
                int position = myQuestionsRecyclerView.getChildLayoutPosition(view);
                Question question = myQuestionsAdapter.getItemByPosition(position);

                if (question != null) {
                    Intent intent = new Intent(getActivity(), QuestionDetailsActivity.class);

                    intent.putExtra("question", question.getId());
                    // The question id and the current user's admin group list go to the details
                    // screen; the closed list passes the same extras. Before the user has loaded,
                    // no admin groups are known yet, so the list is empty.
                    intent.putStringArrayListExtra("adminInGroups", currentUser != null ? currentUser.getAdminInGroups() : new ArrayList<>());

                    startActivity(intent);
                }
            }
        });

        // Same handling as the open list, but positions are looked up in the closed list and its
        // own adapter, so each list maps taps by its own rows.
        myClosedQuestionsAdapter = new QuestionsAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = myClosedQuestionsRecyclerView.getChildLayoutPosition(view);
                Question question = myClosedQuestionsAdapter.getItemByPosition(position);

                if (question != null) {
                    Intent intent = new Intent(getActivity(), QuestionDetailsActivity.class);

                    intent.putExtra("question", question.getId());
                    intent.putStringArrayListExtra("adminInGroups", currentUser != null ? currentUser.getAdminInGroups() : new ArrayList<>());

                    startActivity(intent);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Each RecyclerView gets its own layout manager, since one manager cannot be attached to
        // two lists at once.
        LinearLayoutManager closedQuestionsLayoutManager = new LinearLayoutManager(getActivity());

        myQuestionsRecyclerView.setLayoutManager(layoutManager);
        myQuestionsRecyclerView.setAdapter(myQuestionsAdapter);

        myClosedQuestionsRecyclerView.setLayoutManager(closedQuestionsLayoutManager);
        myClosedQuestionsRecyclerView.setAdapter(myClosedQuestionsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The open list is hidden and the progress bar shown until update() fills the lists after
        // this load.
        setFormVisibility(false);

        // Load the questions.
        obMyQuestions = new Observable();
        obMyQuestions.addObserver(this);

        String apiKey = RestHelper.getApiKey(getContext());
        questionsApiCalls.loadMyQuestions(apiKey, obMyQuestions);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.questions_title);
    }

    /**
     * Only the open-questions list and the progress bar are toggled; the closed list keeps its own
     * visibility. Example: false gives list GONE and bar VISIBLE, true the reverse.
     */
    private void setFormVisibility(boolean visible) {
        myQuestionsRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable observable, Object o) {
        // An empty result clears the adapter and shows the matching empty-state view instead of
        // the rows.
        ArrayList<Question> myQuestions = questionsApiCalls.getMyQuestions();
        if(myQuestions.size() != 0){
            this.myQuestionsAdapter.setItems(myQuestions);
            view.findViewById(R.id.noOpenQuestionListView).setVisibility(View.GONE);

        } else {
            // An empty list is set rather than skipping the call, so rows left from an earlier
            // load are cleared.
            this.myQuestionsAdapter.setItems(new ArrayList<Question>());
            view.findViewById(R.id.noOpenQuestionListView).setVisibility(View.VISIBLE);
        }

        ArrayList<Question> myClosedQuestions = questionsApiCalls.getMyClosedQuestions();
        if(myClosedQuestions.size() != 0){
            this.myClosedQuestionsAdapter.setItems(myClosedQuestions);
            view.findViewById(R.id.noClosedQuestionListView).setVisibility(View.GONE);
        } else {
            this.myClosedQuestionsAdapter.setItems(new ArrayList<Question>());
            view.findViewById(R.id.noClosedQuestionListView).setVisibility(View.VISIBLE);
        }

        // Shown only after both adapters hold their new items.
        setFormVisibility(true);
    }
}

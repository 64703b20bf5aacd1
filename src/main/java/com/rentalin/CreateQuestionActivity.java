package com.rentalin;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalin.adapter.ChooseSuggestionAdapter;
import com.rentalin.adapter.VisibilityAdapter;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionsResponse;
import com.rentalin.api_calls.GroupApiCalls;
import com.rentalin.api_calls.SuggestionApiCalls;
import com.rentalin.model.NewQuestion;
import com.rentalin.model.Observable;
import com.rentalin.model.ShareSetting;
import com.rentalin.model.TextInputLayoutUtil;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks a new question in the groups the user chooses. Each group row has a box per audience of
 * that group, and the boxes give the share that is sent for it, as on the visibility settings.
 */
public class CreateQuestionActivity extends AppCompatActivity implements Observer {

    private TextInputLayout questionLayout;
    private NestedScrollView questionScrollView;
    private ContentLoadingProgressBar loadingProgressBar;
    private VisibilityAdapter groupsAdapter;
    private GroupApiCalls groupApiCalls;
    private String apiKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_create);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.new_question);

        questionLayout = findViewById(R.id.questionIL);
        questionScrollView = findViewById(R.id.questionScrollView);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        apiKey = RestHelper.getApiKey(this);

        // A tapped previous question or suggestion is written into questionEt by the adapter.
        ChooseSuggestionAdapter suggestionAdapter = new ChooseSuggestionAdapter(this);
        RecyclerView suggestionsRecyclerView = findViewById(R.id.groupSuggestionsChooseRecyclerView);
        suggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        suggestionsRecyclerView.setAdapter(suggestionAdapter);
        SuggestionApiCalls suggestionApiCalls = new SuggestionApiCalls(null, suggestionAdapter);
        suggestionApiCalls.loadPreviousQuestions(apiKey);
        suggestionApiCalls.loadAllSuggestions(apiKey, true);

        groupsAdapter = new VisibilityAdapter(null);
        RecyclerView groupsRecyclerView = findViewById(R.id.groupsVisibilityRecyclerView);
        groupsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        groupsRecyclerView.setAdapter(groupsAdapter);

        findViewById(R.id.questionBtn).setOnClickListener(v -> sendQuestion());

        // The form shows once the groups are known, because without a group nothing can be asked.
        setFormVisibility(false);
        Observable obGroups = new Observable();
        obGroups.addObserver(this);
        groupApiCalls = new GroupApiCalls();
        // Visitors may not ask, so only the groups where the user is occupant or admin are offered.
        groupApiCalls.loadMyNot3Groups(apiKey, obGroups);
    }

    private void setFormVisibility(boolean loadingFinished) {
        questionScrollView.setVisibility(loadingFinished ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(loadingFinished ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable observable, Object o) {
        // The rows start from the user's own share per group and change it in place.
        groupsAdapter.setItems(groupApiCalls.getMyUserGroups());
        setFormVisibility(true);
        if (groupsAdapter.getItemCount() == 0) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.have_to_bo_occupant)
                    .setCancelable(false)
                    .setPositiveButton(R.string.back, (dialog, which) -> finish())
                    .show();
        }
    }

    private void sendQuestion() {
        if (TextInputLayoutUtil.isLayoutTextEmpty(questionLayout)) {
            questionLayout.setError(getString(R.string.empty_question_error_message));
            return;
        }
        questionLayout.setError(null);

        NewQuestion newQuestion = new NewQuestion(TextInputLayoutUtil.getInputLayoutText(questionLayout).trim());
        for (int i = 0; i < groupsAdapter.getItemCount(); i++) {
            ApiUserGroup userGroup = groupsAdapter.getItemByPosition(i);
            // A group without any ticked audience is not asked.
            if (userGroup.getShare() != 0) {
                newQuestion.addSetting(new ShareSetting(userGroup.getGroup().getId(), userGroup.getShare()));
            }
        }
        // Without any group the question would reach nobody, so the user is asked to choose one.
        if (newQuestion.getShareSettings().isEmpty()) {
            Toast.makeText(this, R.string.questioncreate_share, Toast.LENGTH_LONG).show();
            return;
        }

        RestHelper.getInstance().getQuestionsService()
                .setQuestion("Bearer " + apiKey, newQuestion)
                .enqueue(new Callback<UserQuestionsResponse>() {
                    @Override
                    public void onResponse(Call<UserQuestionsResponse> call, Response<UserQuestionsResponse> response) {
                        UserQuestionsResponse questionsResponse = response.body();
                        if (questionsResponse == null) {
                            Toast.makeText(CreateQuestionActivity.this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                        } else if (questionsResponse.hasErrors()) {
                            // The server's reasons concern the question, so they show on its field.
                            questionLayout.setError(questionsResponse.getErrors().get(0).getMessage());
                        } else {
                            Toast.makeText(CreateQuestionActivity.this, R.string.confirmed_question, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserQuestionsResponse> call, Throwable t) {
                        Toast.makeText(CreateQuestionActivity.this, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

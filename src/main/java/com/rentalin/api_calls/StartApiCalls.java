package com.rentalin.api_calls;

import com.rentalin.api.OtherQuestionsResponse;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionResponse;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds the api calls for the home screen
public class StartApiCalls {
    /**
     * Holds the questions of the home screen, the user's own ones included. The list is replaced,
     * not cleared, on every load, so a list an adapter still shows is never changed under it.
     */
    private ArrayList<Question> otherQuestions = new ArrayList<>();
    private List<String> errorMessages = new ArrayList<>();
    private boolean loadError;

    //loads the ids of the home questions and then each question's details
    public void loadOtherQuestions(String authorizationToken, final Observable obQuestions) {
        RestHelper.getInstance().getQuestionsService()
                .otherQuestions("Bearer " + authorizationToken)
                .enqueue(new Callback<OtherQuestionsResponse>() {
                    @Override
                    public void onResponse(Call<OtherQuestionsResponse> call, Response<OtherQuestionsResponse> response) {
                        OtherQuestionsResponse questionsResponse = response.body();
                        if (questionsResponse == null || questionsResponse.getQuestions() == null) {
                            showResult(obQuestions, new ArrayList<>(), true);
                            return;
                        }
                        // The server explains an empty home screen through these messages.
                        if (questionsResponse.getErrors() != null) {
                            errorMessages = questionsResponse.getErrors();
                        }
                        loadDetails(authorizationToken, obQuestions, questionsResponse.getQuestions());
                    }

                    @Override
                    public void onFailure(Call<OtherQuestionsResponse> call, Throwable t) {
                        showResult(obQuestions, new ArrayList<>(), true);
                    }
                });
    }

    /**
     * The home questions arrive as ids only, while the home rows need the user, the groups and the
     * chats of each question. The observer hears once: when every question has arrived, or at the
     * first one that fails.
     */
    private void loadDetails(String authorizationToken, final Observable obQuestions, final List<String> questionIds) {
        final ArrayList<Question> questions = new ArrayList<>();
        if (questionIds.isEmpty()) {
            showResult(obQuestions, questions, false);
            return;
        }
        final boolean[] failed = {false};
        for (String questionId : questionIds) {
            RestHelper.getInstance().getQuestionsService()
                    .detailsQuestion("Bearer " + authorizationToken, questionId)
                    .enqueue(new Callback<UserQuestionResponse>() {
                        @Override
                        public void onResponse(Call<UserQuestionResponse> call, Response<UserQuestionResponse> response) {
                            UserQuestionResponse questionResponse = response.body();
                            if (questionResponse == null || questionResponse.getQuestions() == null) {
                                onFailure(call, null);
                                return;
                            }
                            questions.add(new Question(questionResponse.getQuestions()));
                            if (!failed[0] && questions.size() == questionIds.size()) {
                                showResult(obQuestions, questions, false);
                            }
                        }

                        @Override
                        public void onFailure(Call<UserQuestionResponse> call, Throwable t) {
                            if (!failed[0]) {
                                failed[0] = true;
                                showResult(obQuestions, questions, true);
                            }
                        }
                    });
        }
    }

    /**
     * HomeQuestionsAdapter picks a row's view type from getOther() before it binds the row, so
     * the flag is set here from the signed-in user instead of at the first bind.
     */
    private void showResult(final Observable obQuestions, final ArrayList<Question> questions, boolean error) {
        loadError = error;
        RestHelper.loadCurrentUser(user -> {
            for (Question question : questions) {
                question.setOther(user == null || !question.getUser().getId().equals(user.getId()));
            }
            otherQuestions = questions;
            obQuestions.update();
        });
    }

    public ArrayList<Question> getOtherQuestions() {
        return otherQuestions;
    }

    public boolean getLoadError() {
        return loadError;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }
}

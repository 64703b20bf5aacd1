/*
 * Loads the signed-in user's questions and splits them by their closed value into two lists.
 * getMyQuestions and getMyClosedQuestions return those lists once the observer is told.
 */
package com.rentalin.api_calls;

import com.rentalin.api.ApiUserQuestion;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionsResponse;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds the api calls for my questions
public class QuestionsApiCalls {
    /**
     * Both lists are replaced, not cleared, on every load, because the adapters keep the lists
     * they were given.
     */
    private ArrayList<Question> myQuestions = new ArrayList<>();
    private ArrayList<Question> myClosedQuestions = new ArrayList<>();

    //loads my questions and splits them into open and closed ones
    public void loadMyQuestions(String authorizationToken, final Observable obMyQuestions) {
        RestHelper.getInstance().getQuestionsService()
                .myQuestions("Bearer " + authorizationToken)
                .enqueue(new Callback<UserQuestionsResponse>() {
                    @Override
                    public void onResponse(Call<UserQuestionsResponse> call, Response<UserQuestionsResponse> response) {
                        UserQuestionsResponse questionsResponse = response.body();
                        // A missing body or question list keeps both old lists and notifies
                        // nobody; onFailure does the same.
                        if (questionsResponse != null && questionsResponse.getQuestions() != null) {
                            ArrayList<Question> open = new ArrayList<>();
                            ArrayList<Question> closed = new ArrayList<>();
                            for (ApiUserQuestion apiUserQuestion : questionsResponse.getQuestions()) {
                                Question question = new Question(apiUserQuestion);
                                (question.getClosed() == 0 ? open : closed).add(question);
                            }
                            // Both lists are swapped together before the update, so an observer
                            // never sees one list from this load and the other from the last.
                            myQuestions = open;
                            myClosedQuestions = closed;
                            obMyQuestions.update();
                        }
                    }

                    // Left empty, so when the call fails no observer hears of it.
                    @Override
                    public void onFailure(Call<UserQuestionsResponse> call, Throwable t) {

                    }
                });
    }

    public ArrayList<Question> getMyQuestions() {
        return myQuestions;
    }

    public ArrayList<Question> getMyClosedQuestions() {
        return myClosedQuestions;
    }
}

/*
 * Loads one question by id for an observer, and saves a new text for a question with a toast about
 * the result. loadQuestionDetails stores the built Question in a field that getQuestionDetails
 * returns once the observer is told. changeQuestionText needs no observer and reports only through
 * toasts on the given context.
 */
package com.rentalin.api_calls;

import android.content.Context;
import android.widget.Toast;

import com.rentalin.R;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserQuestionResponse;
import com.rentalin.model.Observable;
import com.rentalin.model.Question;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds the api calls for one question
public class QuestionDetailsApiCalls {
    /**
     * Built from the individual question, so its user, groups and chat objects are filled.
     */
    private Question questionDetails;

    //loads one question with its groups and chats
    public void loadQuestionDetails(String authorizationToken, final Observable obQuestion, String questionId) {
        // The field is not cleared before the call, so until a reply arrives getQuestionDetails
        // returns the previous question, or null the first time.
        RestHelper.getInstance().getQuestionsService()
                .detailsQuestion("Bearer " + authorizationToken, questionId)
                .enqueue(new Callback<UserQuestionResponse>() {
                    @Override
                    public void onResponse(Call<UserQuestionResponse> call, Response<UserQuestionResponse> response) {
                        UserQuestionResponse questionResponse = response.body();
                        // An empty body or a reply without the question leaves the field as it was
                        // and notifies nobody.
                        if (questionResponse != null && questionResponse.getQuestions() != null) {
                            questionDetails = new Question(questionResponse.getQuestions());
                            obQuestion.update();
                        }
                    }

                    // A network failure likewise stays silent: the observer is never told.
                    @Override
                    public void onFailure(Call<UserQuestionResponse> call, Throwable t) {

                    }
                });
    }

    //changes the text of a question and tells the user whether that worked
    public void changeQuestionText(String authorizationToken, String newText, String questionId, final Context context) {
        RestHelper.getInstance().getQuestionsService()
                .changeDetailsQuestion("Bearer " + authorizationToken, questionId, newText)
                .enqueue(new Callback<UserQuestionResponse>() {
                    @Override
                    public void onResponse(Call<UserQuestionResponse> call, Response<UserQuestionResponse> response) {
                        // Counts as saved only when a body came back and it reports no errors.
                        if (response.body() != null && !response.body().hasErrors()) {
                            Toast.makeText(context, R.string.saveChanges, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserQuestionResponse> call, Throwable t) {
                        // A separate message for a call that got no answer at all.
                        Toast.makeText(context, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public Question getQuestionDetails() {
        return questionDetails;
    }
}

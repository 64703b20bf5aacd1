/*
 * Wraps the groups service's suggestion endpoints in asynchronous Retrofit requests and pushes
 * their results into the two list adapters given at construction. Each method adds the bearer
 * prefix and a JSON content type, enqueues the call and handles the reply in a callback, so every
 * method returns before any data arrives. The load methods fill two lists held by the instance,
 * hand them to the adapters and then ask for a redraw. The add and edit methods only report the
 * outcome with toasts or by closing the screen. loadPreviousQuestions and loadAllSuggestions write
 * into the same list, which feeds the choose adapter.
 */
package com.rentalin.api_calls;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.rentalin.R;
import com.rentalin.adapter.ChooseSuggestionAdapter;
import com.rentalin.adapter.SuggestionsAdapter;
import com.rentalin.api.ApiSuggestions;
import com.rentalin.api.ApiUserQuestion;
import com.rentalin.api.RestHelper;
import com.rentalin.api.SuggestionsResponse;
import com.rentalin.api.UserQuestionsResponse;
import com.rentalin.model.Suggestion;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds all the api calls for an suggestion
public class SuggestionApiCalls {

    /**
     * Rows for suggestionsAdapter; cleared at the start of each loadSuggestions call and refilled
     * when its reply arrives.
     */
    private ArrayList<Suggestion> suggestions = new ArrayList<>();
    /**
     * Titles for chooseSuggestionAdapter; only loadPreviousQuestions clears it, so
     * loadAllSuggestions appends to whatever is already there.
     */
    private ArrayList<String> chooseSuggestionItems = new ArrayList<>();

    private SuggestionsAdapter suggestionsAdapter;
    private ChooseSuggestionAdapter chooseSuggestionAdapter;

    /**
     * Each adapter is used only inside the callbacks of its own load methods, so neither is
     * touched by the add, edit or delete calls.
     */
    public SuggestionApiCalls(SuggestionsAdapter suggestionsAdapter, ChooseSuggestionAdapter chooseSuggestionAdapter){
        this.suggestionsAdapter = suggestionsAdapter;
        this.chooseSuggestionAdapter = chooseSuggestionAdapter;
    }

    //gets all mySuggestions
    public void loadSuggestions(String authorizationToken, String group_id) {
        //clear old suggestions
        suggestions.clear();

        // The list is cleared before sending rather than on reply, so two overlapping calls both
        // append into the same list and the rows of both replies end up shown.
        RestHelper.getInstance().getGroupsService()
                .mySuggestions("Bearer " + authorizationToken, "application/json", group_id)
                .enqueue(new Callback<SuggestionsResponse>() {
                    @Override
                    public void onResponse(Call<SuggestionsResponse> call, Response<SuggestionsResponse> response) {
                        // Retrofit gives a null body for non-2xx statuses, so an error reply
                        // changes nothing here.
                        SuggestionsResponse suggestionsResponse = response.body();
                        if (suggestionsResponse != null) {

                            List<ApiSuggestions> suggestionsArrayList = suggestionsResponse.getSuggestions();
                            for (ApiSuggestions apiSuggestions : suggestionsArrayList) {
                                // Entries without suggestion text are skipped; a reply of three
                                // entries, one with null text, yields two rows.
                                if (apiSuggestions.getSuggestion() != null) {
                                    suggestions.add(new Suggestion(apiSuggestions));
                                }
                            }
                            // Once after the loop, so an empty array also clears the shown rows.
                            suggestionsAdapter.setItems(suggestions);
                            suggestionsAdapter.notifyDataSetChanged();
                        }
                    }

                    // A network failure is dropped silently: the list stays cleared but the
                    // adapter is not notified.
                    @Override
                    public void onFailure(Call<SuggestionsResponse> call, Throwable t) {

                    }
                });
    }

    //get my previous questions to select as posible question
    public void loadPreviousQuestions(String authorizationToken) {
        //clear old items
        chooseSuggestionItems.clear();

        RestHelper.getInstance().getGroupsService()
                .myPreviousQuestions("Bearer " + authorizationToken, "application/json")
                .enqueue(new Callback<UserQuestionsResponse>() {
                    @Override
                    public void onResponse(Call<UserQuestionsResponse> call, Response<UserQuestionsResponse> response) {
                        // As in loadSuggestions, only a successful reply with a body refreshes the
                        // choose adapter.
                        UserQuestionsResponse userQuestionsResponse = response.body();
                        if (userQuestionsResponse != null) {
                            List<ApiUserQuestion> questionList = userQuestionsResponse.getQuestions();
                            for (ApiUserQuestion apiUserQuestion : questionList) {
                                // Only the title is kept, as a plain string, so the choose list
                                // holds no ids.
                                if (apiUserQuestion.getQuestionTitle() != null) {
                                    chooseSuggestionItems.add(apiUserQuestion.getQuestionTitle());

                                }
                            }
                            chooseSuggestionAdapter.setItems(chooseSuggestionItems);
                            chooseSuggestionAdapter.notifyDataSetChanged();
                        }
                    }

                    // Failures are ignored, leaving chooseSuggestionItems empty and the adapter
                    // unnotified.
                    @Override
                    public void onFailure(Call<UserQuestionsResponse> call, Throwable t) {
                    }
                });

    }

    //load all mysuggestions, optionally limited to 10 items
    public void loadAllSuggestions(String authorizationToken, Boolean MyLast10) {
        // Unlike the other load methods, this one does not clear chooseSuggestionItems before
        // sending.
        RestHelper.getInstance().getGroupsService()
                .allMySuggestions("Bearer " + authorizationToken, "application/json")
                .enqueue(new Callback<SuggestionsResponse>() {
                    @Override
                    public void onResponse(Call<SuggestionsResponse> call, Response<SuggestionsResponse> response) {
                        SuggestionsResponse suggestionsResponse = response.body();
                        if (suggestionsResponse != null) {
                            List<ApiSuggestions> suggestionsArrayList = suggestionsResponse.getSuggestions();
                            for (ApiSuggestions apiSuggestions : suggestionsArrayList) {

                                if (apiSuggestions.getSuggestion() != null) {
                                    // The cap of 10 counts everything in the shared list,
                                    // including titles left by loadPreviousQuestions: with 4
                                    // already there and MyLast10 true, at most 6 suggestions are
                                    // added. With MyLast10 false every entry with text is added.
                                    // MyLast10 is unboxed here, so it must not be null once a
                                    // reply holds an entry with text.
                                    if(MyLast10 && chooseSuggestionItems.size() < 10){
                                        chooseSuggestionItems.add(apiSuggestions.getSuggestion());
                                    }
                                    else if(!MyLast10){
                                        chooseSuggestionItems.add(apiSuggestions.getSuggestion());
                                    }
                                }
                            }
                            chooseSuggestionAdapter.setItems(chooseSuggestionItems);
                            chooseSuggestionAdapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onFailure(Call<SuggestionsResponse> call, Throwable t) {

                    }
                });
    }


    //Add a suggestion
    public void addSuggestion(String authorizationToken, String group_id, String suggestion, final Context context) {
        // Does not touch the lists or adapters; the caller has to reload to see the new
        // suggestion.
        RestHelper.getInstance().getGroupsService()
                .addSuggestions("Bearer " + authorizationToken, "application/json", group_id, suggestion)
                .enqueue(new Callback<SuggestionsResponse>() {
                    @Override
                    public void onResponse(Call<SuggestionsResponse> call, Response<SuggestionsResponse> response) {
                        SuggestionsResponse suggestionsResponse = response.body();
                        // A successful status with a parsed body counts as saved; an error status
                        // leaves the body null and gives the failure toast.
                        if (suggestionsResponse != null) {
                            Toast.makeText(context, "Suggestie is opgeslagen.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "Het opslaan is niet gelukt.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SuggestionsResponse> call, Throwable t) {
                        // A network failure shows a string resource rather than the inline
                        // save-failed text.
                        Toast.makeText(context, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //Edit a suggestion
    public void editSuggestion(String authorizationToken, String suggestion_id, String suggestion, final Context context) {
        // context must be an Activity, because a successful save closes it through a cast; any
        // other Context type throws a ClassCastException there.
        RestHelper.getInstance().getGroupsService()
                .editSuggestions("Bearer " + authorizationToken, "application/json", suggestion_id, suggestion)
                .enqueue(new Callback<SuggestionsResponse>() {
                    @Override
                    public void onResponse(Call<SuggestionsResponse> call, Response<SuggestionsResponse> response) {

                        SuggestionsResponse suggestionsResponse = response.body();
                        // The screen is finished only on success; on failure it stays open.
                        if (suggestionsResponse != null) {
                            Toast.makeText(context, "Suggestie is aangepast.", Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                        } else {
                            Toast.makeText(context, "Het opslaan is niet gelukt.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SuggestionsResponse> call, Throwable t) {
                        Toast.makeText(context, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //deletes a suggestion
    public void deleteSuggestion(String authorizationToken, String suggestion_id, final Context context) {
        // The outcome is not reported: both callbacks are empty and context is never used.
        RestHelper.getInstance().getGroupsService()
                .deleteSuggestions("Bearer " + authorizationToken, "application/json", suggestion_id)
                .enqueue(new Callback<SuggestionsResponse>() {
                    @Override
                    public void onResponse(Call<SuggestionsResponse> call, Response<SuggestionsResponse> response) {

                    }

                    @Override
                    public void onFailure(Call<SuggestionsResponse> call, Throwable t) {

                    }
                });
    }
}

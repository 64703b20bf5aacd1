/*
 * Holds the Gson-parsed reply for calls that return a list of questions, plus errors.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class UserQuestionsResponse {
    private List<ApiUserQuestion> questions;
    private List<ApiError> errors;

    /**
     * Only errors starts empty; questions stays null when the key is absent.
     */
    public UserQuestionsResponse() {
        errors = new ArrayList<>();
    }

    public List<ApiUserQuestion> getQuestions() {
        return questions;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        // An empty or explicitly null errors list counts as no errors.
        return errors != null && errors.size() > 0;
    }
}

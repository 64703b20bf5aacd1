/*
 * Holds the Gson-parsed reply for a single question call: one question object plus errors.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class UserQuestionResponse {
    private ApiUserQuestionIndividual questions;
    private List<ApiError> errors;

    /**
     * Only errors starts empty; questions stays null when the reply omits it.
     */
    public UserQuestionResponse() {
        errors = new ArrayList<>();
    }

    public ApiUserQuestionIndividual getQuestions() {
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

/*
 * Holds the Gson-parsed body of the suggestion calls: a list of suggestions and a list of errors.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsResponse {

    private List<ApiSuggestions> suggestions;
    private List<ApiError> errors;

    /**
     * Both lists start empty, so when a key is absent from the reply its getter returns an empty
     * list, not null.
     */
    public SuggestionsResponse() {
        suggestions = new ArrayList<>();
        errors = new ArrayList<>();
    }

    public List<ApiSuggestions> getSuggestions() {
        return suggestions;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        return errors != null && errors.size() > 0;
    }
}

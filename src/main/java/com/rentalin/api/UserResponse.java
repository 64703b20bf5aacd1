/*
 * Holds the Gson-parsed reply for user calls: one user plus errors.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class UserResponse {
    private ApiUser user;
    private List<ApiError> errors;

    /**
     * Only errors starts empty; user stays null when the reply omits it.
     */
    public UserResponse() {
        errors = new ArrayList<>();
    }

    public ApiUser getUser() {
        return user;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        // An empty or null errors list counts as no errors.
        return errors != null && errors.size() > 0;
    }
}

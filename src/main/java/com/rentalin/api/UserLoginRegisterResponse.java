/*
 * Holds the Gson-parsed reply to login, signup and the role check: one user plus errors.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

//Response class for logging in or registering a user
public class UserLoginRegisterResponse {
    private ApiUserLogin user;
    private List<ApiError> errors;

    /**
     * Only errors starts empty; user stays null when the reply has no user key.
     */
    public UserLoginRegisterResponse() {
        errors = new ArrayList<>();
    }

    public ApiUserLogin getUser() {
        return user;
    }
    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        // An explicit JSON null for errors is handled, and an empty list means no errors.
        return errors != null && errors.size() > 0;
    }
}

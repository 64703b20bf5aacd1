/*
 * One error entry from the API, naming the property it concerns and a message; the response
 * classes gather these in their errors lists.
 */
package com.rentalin.api;

public class ApiError {

    private String property;
    private String message;

    public ApiError(String property, String message) {
        this.property = property;
        this.message = message;
    }

    public String getProperty() {
        return property;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Wraps the chat returned by the ChatService open calls together with any errors; hasErrors is
 * true only for a non-null, non-empty error list.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class ChatResponse {

    private ApiChat chat;
    private List<ApiError> errors = new ArrayList<>();

    public ApiChat getChat() {
        return chat;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        return errors != null && errors.size() > 0;
    }

}

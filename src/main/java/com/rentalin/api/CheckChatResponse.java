package com.rentalin.api;

/**
 * Result of a chat check call, holding only whether a chat was found; the value is null when the
 * JSON omits it.
 */
public class CheckChatResponse {

    private Boolean found;

    public Boolean getFound() {
        return found;
    }

}

package com.rentalin.api;

/**
 * The "user" object of the login and signup replies. The app keeps only its token, which becomes
 * the stored API key.
 */
public class ApiUserLogin {
    private String token;

    public String getToken() {
        return token;
    }
}

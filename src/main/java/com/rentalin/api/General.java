package com.rentalin.api;

/**
 * Holds the about text inside ApiAbout's general section.
 */
public class General {

    private String about;

    public String getAbout() {
        return about;
    }
}

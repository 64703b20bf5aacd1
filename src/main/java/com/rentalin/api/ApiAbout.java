/*
 * Holds a parsed response with a General section and a list of errors; hasErrors is true only when
 * that list exists and is not empty.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class ApiAbout {
    private General general;
    private List<ApiError> errors = new ArrayList<>();

    public General getGeneral() {
        return general;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        return errors != null && errors.size() > 0;
    }

}

package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Response holding a list of groups and a list of errors; hasErrors is true only when the errors
 * list exists and has at least one entry.
 */
public class GroupsResponse {

    private List<ApiGroup> groups = new ArrayList<>();
    private List<ApiError> errors = new ArrayList<>();

    public List<ApiGroup> getGroups() {
        return groups;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        return errors != null && errors.size() > 0;
    }

}

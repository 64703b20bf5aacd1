/*
 * Holds the Gson-parsed list of user groups returned by the group calls, plus errors.
 */
package com.rentalin.api;

import java.util.ArrayList;
import java.util.List;

public class UserGroupsResponse {
    private List<ApiUserGroup> usergroups;
    private List<ApiError> errors;

    /**
     * Starting both lists empty means an absent key reads as an empty list, not null.
     */
    public UserGroupsResponse () {
        usergroups = new ArrayList<>();
        errors = new ArrayList<>();
    }

    public List<ApiUserGroup> getUserGroups() {
        return usergroups;
    }
    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        // An empty list or an explicit JSON null both count as no errors.
        return errors != null && errors.size() > 0;
    }
}

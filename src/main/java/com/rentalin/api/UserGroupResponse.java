/*
 * Holds the Gson-parsed reply to joining a user group: the list under the usergroup key, plus
 * errors.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/*
* This object is used when joining a user group
* */
public class UserGroupResponse {
    /**
     * SerializedName maps the lowercase JSON key onto this camel-case field.
     */
    @SerializedName("usergroup")
    private List<ApiUserGroup> userGroup;
    private List<ApiError> errors;

    /**
     * Both lists start empty, so a key absent from the reply leaves an empty list, not null.
     */
    public UserGroupResponse() {
        userGroup = new ArrayList<>();
        errors = new ArrayList<>();
    }

    public List<ApiUserGroup> getUserGroup() {
        return userGroup;
    }

    public List<ApiError> getErrors() {
        return errors;
    }

    public Boolean hasErrors() {
        // An explicit JSON null can still clear the list, hence the null check; an empty list
        // means no errors.
        return errors != null && errors.size() > 0;
    }
}

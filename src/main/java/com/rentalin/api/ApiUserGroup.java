/*
 * One user's membership in a group: the group, a role, a share setting, the user id from "user",
 * and blocked and verified flags; "_id" is read by its field name. Share is the only value that
 * can change, written by VisibilityAdapter's checkboxes as 0 to 3.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

public class ApiUserGroup {

    private String _id;
    private ApiGroup group;
    private int role;
    private Integer share;
    @SerializedName("user")
    private String userId;
    private Boolean blocked;
    private Boolean verified;

    public String getId() {
        return _id;
    }

    public ApiGroup getGroup() {
        return group;
    }

    public int getRole() {
        return role;
    }

    public Integer getShare() {
        return share;
    }

    /**
     * Only changes this object locally; VisibilityAdapter calls it on each checkbox click.
     */
    public void setShare(int newShare) {
        share = newShare;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public boolean getVerified() {
        return verified;
    }
}

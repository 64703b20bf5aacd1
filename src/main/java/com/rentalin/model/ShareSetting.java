/*
 * Pairs a group id with an integer share value; the constructor stores its id argument as the
 * group.
 */
package com.rentalin.model;

public class ShareSetting {
    private String group;
    private int share;

    public String getGroup() {
        return group;
    }
    public int getShare() { return share; }

    public ShareSetting(String id, int share) {
        this.group = id;
        this.share = share;
    }
}

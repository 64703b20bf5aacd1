/*
 * A question posted by a user, with its "_id", a status, the title taken from "text", the groups
 * it was sent to, a date, the author, the ids of its chats as strings, a closed value as an int
 * and an unread message count. getGroup returns the whole list of groups, not a single one.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiUserQuestion {

    @SerializedName("_id")
    private String id;
    private int status;
    @SerializedName("text")
    private String questionTitle;
    private List<ApiQuestionGroup> groups;
    private String date;
    private ApiUser user;
    private List<String> chats;
    private int closed;
    private int unreadMessages;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public List<ApiQuestionGroup> getGroup() {
        return groups;
    }

    public String getDate() {
        return date;
    }

    public ApiUser getUser() {
        return user;
    }

    public  List<String> getChats() {
        return chats;
    }

    public int getClosed() {
        return closed;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}

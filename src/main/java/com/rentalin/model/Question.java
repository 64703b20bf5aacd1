/*
 * Builds a question model from either of two API shapes. The ApiUserQuestion constructor fills
 * chatsStrings and the unread-message count. The ApiUserQuestionIndividual constructor fills
 * chatsObject instead. Each constructor assigns only one of the two chat fields and leaves the
 * other null. Both wrap the API user in a new User.
 */
package com.rentalin.model;

import com.rentalin.api.ApiChatIndividual;
import com.rentalin.api.ApiQuestionGroup;
import com.rentalin.api.ApiUserQuestion;
import com.rentalin.api.ApiUserQuestionIndividual;

import java.util.List;

public class Question {

    private String id;
    private int status;
    private String questionTitle;
    private List<ApiQuestionGroup> groups;
    private String date;
    private User user;
    private List<String> chatsStrings;
    private List<ApiChatIndividual> chatsObject;
    /**
     * False by default; only setOther changes it.
     */
    private boolean other;
    private int closed;
    /**
     * Stays zero for questions built from an individual question until setUnreadMessages is
     * called.
     */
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
    public List<ApiQuestionGroup> getGroups() {
        return groups;
    }
    public String getDate() {
        return date;
    }
    public User getUser() {
        return user;
    }
    public boolean getOther() { return other; }
    public List<String> getChatsStrings() { return chatsStrings; }
    public List<ApiChatIndividual> getChatsObject() { return chatsObject; }
    public int getClosed() { return closed; }
    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
    public int getUnreadMessages() { return unreadMessages; }

    public Question(ApiUserQuestion apiUserQuestion) {
        id = apiUserQuestion.getId();
        status = apiUserQuestion.getStatus();
        questionTitle = apiUserQuestion.getQuestionTitle();
        groups = apiUserQuestion.getGroup();
        date = apiUserQuestion.getDate();
        // Converts the API user into the app's User model; a null API user fails on its first
        // getter call inside the User constructor.
        user = new User(apiUserQuestion.getUser());
        chatsStrings = apiUserQuestion.getChats();
        closed = apiUserQuestion.getClosed();
        unreadMessages = apiUserQuestion.getUnreadMessages();
    }

    public Question(ApiUserQuestionIndividual apiQuestionIndividual) {
        id = apiQuestionIndividual.getId();
        status = apiQuestionIndividual.getStatus();
        questionTitle = apiQuestionIndividual.getQuestionTitle();
        groups = apiQuestionIndividual.getGroup();
        date = apiQuestionIndividual.getDate();
        user = new User(apiQuestionIndividual.getUser());
        chatsObject = apiQuestionIndividual.getChats();
        closed = apiQuestionIndividual.getClosed();
    }

    /**
     * Unboxes the Boolean, so null throws a NullPointerException.
     */
    public void setOther(Boolean other) {
        this.other = other;
    }
}

/*
 * Builds a group topic name by putting a fixed prefix in front of the group id.
 */
package com.rentalin.model;

public class FirebaseHelper {
    private static final String TOPIC_GROUPS = "groups_";
    public static String getGroupTopicString(String groupId) {
        return TOPIC_GROUPS + groupId;
    }
}

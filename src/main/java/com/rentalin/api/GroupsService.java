package com.rentalin.api;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * All calls take the Authorization value as given and send it unchanged, so callers must pass the
 * full "Bearer <key>" string, as RestHelper builds it.
 */
public interface GroupsService {
    @GET("groups?")
    Call<GroupsResponse> mySearchGroups(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Query("name") String name);

    /**
     * The JSONArray is not run through Gson. Retrofit sends its toString() JSON text as one form
     * field named "members".
     */
    @FormUrlEncoded
    @PUT("groups/{id}/verify")
    Call<UserGroupsResponse> setVerification(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Path("id") String id,
            @Field("members") JSONArray members);

    // Returns a list of groups that are within a radius from the given location
    @GET("groups/nearby/{radius}/{lat}/{long}")
    Call<GroupsResponse> nearby(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Path("radius") int radius,
            @Path("lat") double latitude,
            @Path("long") double longitude
    );
    /*
    * This class defines the request for setting a user as "verified" or as "blocked"
    * id -> the userId of the user that you want to verify OR block
    * verified -> set this to TRUE if you want to verify the member
    * blocked -> set this to TRUE if you want to block the member
    * !!IMPORTANT!! This means that when you do a request, the value of either verified, or blocked also has to be true
    *
    * Example 1: You set verified = True and blocked = False
    * Example 2: You set verified = False and blocked = True
    * */
    class MemberStatus
    {
        /**
         * These are boxed Booleans, so they can be null. Per the note above, exactly one of
         * verified and blocked is expected to be TRUE.
         */
        private String id;
        private Boolean verified;
        private Boolean blocked;

        public String getId()
        {
            return id;
        }

        public void setId(String id)
        {
            this.id = id;
        }

        public Boolean getVerified()
        {
            return verified;
        }

        public void setVerified(Boolean verified)
        {
            this.verified = verified;
        }

        public Boolean getBlocked()
        {
            return blocked;
        }

        public void setBlocked(Boolean blocked)
        {
            this.blocked = blocked;
        }

        /**
         * The values are stored as given. Keeping the one-TRUE rule above is left to the caller.
         */
        public MemberStatus(String id, Boolean verified, Boolean blocked) {
            this.id = id;
            this.verified = verified;
            this.blocked = blocked;
        }
    }

    //Request all data of my usergroups
    @GET("usergroups/me")
    Call<UserGroupsResponse> myGroups(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept
    );

    /**
     * Accept is fixed by the annotation here rather than passed in. A null group drops the query
     * parameter.
     */
    @Headers({"Accept: application/json"})
    //Request deletion of usergroup
    @DELETE("usergroups/delete?")
    Call<UserGroupsResponse> leaveUserGroup(
            @Header("Authorization") String bearer,
            @Query("group") String groupIdentifier
    );

    /**
     * Retrofit URL-encodes the id before it is put into the path segment.
     */
    @GET("groups/{id}")
    @Headers({"Accept: application/json"})
    Call<GroupsResponse> groupDetails(
            @Header("Authorization") String bearer,
            @Path("id") String id
    );

    /**
     * Both values are sent form-encoded. The group field carries the group identifier, not a name.
     */
    @POST("suggestions")
    @FormUrlEncoded
    Call<SuggestionsResponse> addSuggestions(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Field("group") String group,
            @Field("text") String text);

    /**
     * With a null group, the query parameter is dropped and the request goes to "suggestions"
     * unfiltered.
     */
    @GET("suggestions?")
    Call<SuggestionsResponse> mySuggestions(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Query("group") String group
    );

    @DELETE("suggestions/{id}")
    Call<SuggestionsResponse> deleteSuggestions(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Path("id") String id);

    //Request all my suggestions
    @GET("suggestions/me")
    Call<SuggestionsResponse> allMySuggestions(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept
    );

    /**
     * This replaces only the text. The suggestion's group is not sent.
     */
    @PUT("suggestions/{id}")
    @FormUrlEncoded
    Call<SuggestionsResponse> editSuggestions(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Path("id") String id,
            @Field("text") String text
    );

    /**
     * This is the same PUT usergroups/{id} endpoint as blockUserGroup. Only the form field
     * differs: an int share here, a String blocked there.
     */
    @PUT("usergroups/{id}")
    @FormUrlEncoded
    Call<UserGroupsResponse> editUserGroupShare(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept,
            @Path("id") String id,
            @Field("share") int share
    );

    // Authenticated
    @POST("usergroups")
    @FormUrlEncoded
    Call<UserGroupResponse> joinUserGroup(
            @Header("Authorization") String bearer,
            @Field("group") String groupIdentifier,
            @Field("role") int role
    );

    // Get my usergroups, excluding those where my role is 3 (visitor)
    @GET("usergroups/me?notRole=3")
    Call<UserGroupsResponse> myNot3Groups(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept
    );

    //Returns up to 5 of the questions that I asked
    @GET("questions/me?limit=5")
    Call<UserQuestionsResponse> myPreviousQuestions(
            @Header("Authorization") String bearer,
            @Header("Accept") String accept
    );

    // Get users of admin groups specified
    @GET("usergroups/{id}/admin")
    @Headers({"Accept: application/json"})
    Call<UserGroupsResponse> getAdminGroups(
            @Header("Authorization") String bearer,
            @Path("id") String id
    );

    //Block a user of a group
    @PUT("usergroups/{id}")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<UserGroupsResponse> blockUserGroup(
            @Header("Authorization") String bearer,
            @Path("id") String id,
            @Field("blocked") String blocked);


}

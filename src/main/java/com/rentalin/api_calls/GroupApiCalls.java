package com.rentalin.api_calls;

import com.rentalin.api.ApiGroup;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.GroupsResponse;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupsResponse;
import com.rentalin.model.Group;
import com.rentalin.model.Observable;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds all the api calls for groups
public class GroupApiCalls {
    /**
     * A neighbourhood spans about two kilometres, so groups within 2000 metres count as nearby.
     */
    private static final int NEARBY_RADIUS = 2000;

    /**
     * Each response replaces a list instead of clearing it, because adapters hold the list they
     * were given and must not see it change before they are told.
     */
    private ArrayList<Group> myGroups = new ArrayList<>();
    private ArrayList<Group> groupsNearby = new ArrayList<>();
    private ArrayList<Group> mySearchGroups = new ArrayList<>();
    private ArrayList<ApiUserGroup> myUserGroups = new ArrayList<>();
    private Group groupDetails;

    //gets the groups I am a member of, each with my role in it
    public void loadMyGroups(String apiKey, final Observable ob, final Runnable done) {
        RestHelper.getInstance().getGroupsService()
                .myGroups("Bearer " + apiKey, "application/json")
                .enqueue(new Callback<UserGroupsResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                        ArrayList<Group> groups = new ArrayList<>();
                        if (response.body() != null) {
                            for (ApiUserGroup userGroup : response.body().getUserGroups()) {
                                // The role lives on the membership, not on the group, and the
                                // adapters show it as owner or as the group's join name.
                                Group group = new Group(userGroup.getGroup());
                                group.setRole(userGroup.getRole());
                                groups.add(group);
                            }
                        }
                        myGroups = groups;
                        ob.update();
                        done.run();
                    }

                    @Override
                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                        // The screen still stops loading and shows what it has.
                        ob.update();
                        done.run();
                    }
                });
    }

    //gets the groups near the given location, nearest first as the server sends them
    public void loadGroupsNearby(String apiKey, final Observable ob, double lat, double lon) {
        RestHelper.getInstance().getGroupsService()
                .nearby("Bearer " + apiKey, "application/json", NEARBY_RADIUS, lat, lon)
                .enqueue(new GroupsCallback(ob) {
                    @Override
                    void setGroups(ArrayList<Group> groups) {
                        groupsNearby = groups;
                    }
                });
    }

    //gets the groups whose name contains the query
    public void loadMySearchGroups(String query, String apiKey, final Observable ob) {
        RestHelper.getInstance().getGroupsService()
                .mySearchGroups("Bearer " + apiKey, "application/json", query)
                .enqueue(new GroupsCallback(ob) {
                    @Override
                    void setGroups(ArrayList<Group> groups) {
                        mySearchGroups = groups;
                    }
                });
    }

    //gets one group with its members and owners; getGroupDetails is null when it failed
    public void loadGroupDetails(String apiKey, final Observable ob, String groupId) {
        groupDetails = null;

        RestHelper.getInstance().getGroupsService()
                .groupDetails("Bearer " + apiKey, groupId)
                .enqueue(new GroupsCallback(ob) {
                    @Override
                    void setGroups(ArrayList<Group> groups) {
                        groupDetails = groups.isEmpty() ? null : groups.get(0);
                    }
                });
    }

    //gets my memberships in which I am no visitor, for the visibility of my questions
    public void loadMyNot3Groups(String apiKey, final Observable ob) {
        RestHelper.getInstance().getGroupsService()
                .myNot3Groups("Bearer " + apiKey, "application/json")
                .enqueue(new Callback<UserGroupsResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                        if (response.body() != null) {
                            myUserGroups = new ArrayList<>(response.body().getUserGroups());
                        }
                        ob.update();
                    }

                    @Override
                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                        ob.update();
                    }
                });
    }

    public void clearSearchGroup() {
        mySearchGroups = new ArrayList<>();
    }

    public ArrayList<Group> getMyGroups() {
        return myGroups;
    }

    public ArrayList<Group> getGroupsNearby() {
        return groupsNearby;
    }

    public ArrayList<Group> getMySearchGroups() {
        return mySearchGroups;
    }

    public ArrayList<ApiUserGroup> getMyUserGroups() {
        return myUserGroups;
    }

    public Group getGroupDetails() {
        return groupDetails;
    }

    /**
     * Turns a list of groups into app groups for one of the fields, then notifies; a failed call
     * leaves the field as it was.
     */
    private abstract static class GroupsCallback implements Callback<GroupsResponse> {
        private final Observable ob;

        GroupsCallback(Observable ob) {
            this.ob = ob;
        }

        abstract void setGroups(ArrayList<Group> groups);

        @Override
        public void onResponse(Call<GroupsResponse> call, Response<GroupsResponse> response) {
            if (response.body() != null) {
                ArrayList<Group> groups = new ArrayList<>();
                for (ApiGroup apiGroup : response.body().getGroups()) {
                    groups.add(new Group(apiGroup));
                }
                setGroups(groups);
            }
            ob.update();
        }

        @Override
        public void onFailure(Call<GroupsResponse> call, Throwable t) {
            ob.update();
        }
    }
}

/*
 * Shows the members of one group and saves their verified and blocked ticks. onCreate wires the
 * list and registers the activity on obGroup, and onResume asks GroupApiCalls for the group
 * details. When obGroup notifies, update either fills the adapter from those details or closes the
 * screen if there are none. The save menu item sends one status per listed user, taken from the
 * User objects the adapter shows, so the list must be loaded before a save sends anything.
 */
package com.rentalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rentalin.adapter.MembersAdapter;
import com.rentalin.api.GroupsService;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupsResponse;
import com.rentalin.api_calls.GroupApiCalls;
import com.rentalin.helper.ProfileHelper;
import com.rentalin.model.Group;
import com.rentalin.model.Observable;
import com.rentalin.model.User;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The members of a group (extra "group" = its id) for its admin, who ticks them verified or
 * blocked and saves that; tapping a member opens the profile.
 */
public class MembersActivity extends AppCompatActivity implements Observer {

    /**
     * Read from the stored key in onCreate and sent as a Bearer token with every call.
     */
    private String apiKey;
    private String groupId;
    /**
     * Kept for the activity's life; update reads its groupDetails, which it nulls at the start of
     * each load.
     */
    private GroupApiCalls groupApiCalls = new GroupApiCalls();
    private Observable obGroup = new Observable();
    private MembersAdapter membersAdapter;
    private RecyclerView membersRecyclerView;
    private ContentLoadingProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar was just called; the navigation click
        // finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        setTitle(R.string.members_title);

        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        membersRecyclerView = findViewById(R.id.membersRecyclerView);
        membersAdapter = new MembersAdapter(view -> {
            // The tapped row's layout position picks the user; a row with no user behind it opens
            // nothing.
            User user = membersAdapter.getItemByPosition(membersRecyclerView.getChildLayoutPosition(view));
            if (user != null) {
                Intent intent = new Intent(this, ProfileInfoActivity.class);
                intent.putExtras(ProfileHelper.createBundle(user));
                startActivity(intent);
            }
        });
        membersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        membersRecyclerView.setAdapter(membersAdapter);
        // The spinner shows and the list stays hidden until the first details arrive in update.
        setFormVisibility(false);

        groupId = getIntent().getStringExtra("group");
        apiKey = RestHelper.getApiKey(this);
        // Registered before onResume starts the first load, so the reply has an observer to
        // notify.
        obGroup.addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The members come with the group's details, each with its role name and flags. They load
        // again on every return, so a block made on a member's profile shows here.
        groupApiCalls.loadGroupDetails(apiKey, obGroup, groupId);
    }

    private void setFormVisibility(boolean visible) {
        membersRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable observable, Object o) {
        // Null both when the call failed and when the reply held no group, since loadGroupDetails
        // clears it first and its callback leaves it cleared on failure.
        Group group = groupApiCalls.getGroupDetails();
        if (group == null) {
            Toast.makeText(this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Each reload hands the adapter the fresh member list, whose users are the ones save later
        // reads through getItems.
        membersAdapter.setItems(group.getMembers());
        setFormVisibility(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.visibility_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the ticks of every member. The adapter's checkboxes change the users in place.
     */
    private void save() {
        // Example: two members, one verified and one blocked, give two entries in list order, each
        // with its id and both flags.
        ArrayList<GroupsService.MemberStatus> statuses = new ArrayList<>();
        for (User user : membersAdapter.getItems()) {
            statuses.add(new GroupsService.MemberStatus(user.getId(), user.getVerified(), user.getBlocked()));
        }
        JSONArray members;
        try {
            // Gson writes the statuses as a JSON string, which is parsed into the JSONArray the
            // service method takes.
            members = new JSONArray(new Gson().toJson(statuses));
        } catch (JSONException e) {
            // Gson always writes a valid array, so this cannot happen.
            throw new IllegalStateException(e);
        }

        RestHelper.getInstance().getGroupsService()
                .setVerification("Bearer " + apiKey, "application/json", groupId, members)
                .enqueue(new Callback<UserGroupsResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                        // Retrofit gives no body for a non-2xx reply, so a server refusal and a
                        // reply with errors both show the warning.
                        boolean saved = response.body() != null && !response.body().hasErrors();
                        Toast.makeText(MembersActivity.this, saved ? R.string.saveChanges : R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                        // Reached when the request got no answer at all, for instance with no
                        // connection.
                        Toast.makeText(MembersActivity.this, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

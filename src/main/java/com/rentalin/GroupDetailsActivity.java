package com.rentalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import com.google.firebase.messaging.FirebaseMessaging;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupResponse;
import com.rentalin.api.UserGroupRoles;
import com.rentalin.api.UserGroupsResponse;
import com.rentalin.api_calls.GroupApiCalls;
import com.rentalin.control.ListButton;
import com.rentalin.model.FirebaseHelper;
import com.rentalin.model.Group;
import com.rentalin.model.Observable;
import com.rentalin.model.User;

import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one group (extra "group" = its id). Someone who is no member joins it with a role and that
 * role's invitation code, a member leaves it, and an admin of the group reaches its members and
 * suggestions through the menu.
 */
public class GroupDetailsActivity extends AppCompatActivity implements Observer {

    private String apiKey;
    private String groupId;
    private Group group;
    /**
     * My role in this group, null while I am no member.
     */
    private Integer role;
    private GroupApiCalls groupApiCalls = new GroupApiCalls();
    private Observable obGroup;
    private ContentLoadingProgressBar loadingProgressBar;
    private ScrollView groupScrollView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView locationTextView;
    private TextView zipTextView;
    private TextView ownerTextView;
    private TextView contactTextView;
    private TextView membersTextView;
    private ListButton joinButton;
    private ListButton leaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
        setTitle(R.string.groupdetails_title);

        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        groupScrollView = findViewById(R.id.groupScrollView);
        nameTextView = findViewById(R.id.groupName);
        descriptionTextView = findViewById(R.id.groupDescriptionTextView);
        locationTextView = findViewById(R.id.groupLocationTextView);
        zipTextView = findViewById(R.id.groupLocationZipTextView);
        ownerTextView = findViewById(R.id.groupOwnerNameTextView);
        contactTextView = findViewById(R.id.groupContactTextView);
        membersTextView = findViewById(R.id.groupMembersTextView);
        joinButton = findViewById(R.id.joinButton);
        leaveButton = findViewById(R.id.leaveButton);

        joinButton.setOnClickListener(view -> chooseRole());
        leaveButton.setOnClickListener(view -> new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_leavegroup_title)
                .setPositiveButton(R.string.dialog_leavegroup_confirm, (dialog, which) -> leave())
                .setNegativeButton(R.string.dialog_joingroup_cancel, null)
                .show());

        groupId = getIntent().getStringExtra("group");
        apiKey = RestHelper.getApiKey(this);
        obGroup = new Observable();
        obGroup.addObserver(this);
        load();
    }

    /**
     * Loads the group and then my role in it, which decides the buttons and the menu; it runs
     * again after joining or leaving.
     */
    private void load() {
        setFormVisibility(false);
        groupApiCalls.loadGroupDetails(apiKey, obGroup, groupId);
    }

    private void setFormVisibility(boolean visible) {
        groupScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update(java.util.Observable observable, Object o) {
        group = groupApiCalls.getGroupDetails();
        if (group == null) {
            Toast.makeText(this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        nameTextView.setText(group.getName());
        descriptionTextView.setText(group.getDescription());
        locationTextView.setText(group.getAdress() + " " + group.getHouseNumber());
        zipTextView.setText(group.getZipCode() + " " + group.getCity());
        if (!group.getOwners().isEmpty()) {
            User owner = group.getOwners().get(0);
            ownerTextView.setText(getString(R.string.groupdetails_label) + ": " + owner.getFullName());
            contactTextView.setText(owner.getEmail());
        }
        int count = group.getMembers().size();
        membersTextView.setText(count + " " + getString(count == 1 ? R.string.member : R.string.members));

        groupApiCalls.loadMyGroups(apiKey, new Observable(), this::showMembership);
    }

    private void showMembership() {
        role = null;
        for (Group myGroup : groupApiCalls.getMyGroups()) {
            if (myGroup.getId().equals(groupId)) {
                role = myGroup.getRole();
            }
        }
        joinButton.setVisibility(role == null ? View.VISIBLE : View.GONE);
        leaveButton.setVisibility(role == null ? View.GONE : View.VISIBLE);
        // The admin menu depends on the role, which is only known now.
        invalidateOptionsMenu();
        setFormVisibility(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (role != null && role == UserGroupRoles.ADMINISTRATOR) {
            getMenuInflater().inflate(R.menu.group_detail_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen = null;
        if (item.getItemId() == R.id.edit_members) {
            screen = MembersActivity.class;
        } else if (item.getItemId() == R.id.edit_suggestions) {
            screen = GroupSuggestionsActivity.class;
        }
        if (screen == null) {
            return super.onOptionsItemSelected(item);
        }
        startActivity(new Intent(this, screen).putExtra("group", groupId));
        return true;
    }

    /**
     * Occupants and visitors join with different codes, so the role is asked for first.
     */
    private void chooseRole() {
        String[] choices = {getString(R.string.grouproles_choice_occupant), getString(R.string.grouproles_choice_visitor)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_joingroup_title)
                .setItems(choices, (dialog, which) -> askCode(which == 0 ? UserGroupRoles.OCCUPANT : UserGroupRoles.VISITOR))
                .setNegativeButton(R.string.dialog_joingroup_cancel, null)
                .show();
    }

    private void askCode(int selectedRole) {
        EditText codeEditText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.joingroup_code_title)
                .setMessage(R.string.joingroup_code_message)
                .setView(codeEditText)
                .setPositiveButton(R.string.joingroup_code_join, (dialog, which) -> {
                    if (codeEditText.getText().toString().trim().equals(group.getInvitationCode(selectedRole))) {
                        join(selectedRole);
                    } else {
                        Toast.makeText(this, R.string.joingroup_code_incorrect, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.joingroup_code_cancel, null)
                .show();
    }

    private void join(int selectedRole) {
        RestHelper.getInstance().getGroupsService()
                .joinUserGroup("Bearer " + apiKey, groupId, selectedRole)
                .enqueue(new Callback<UserGroupResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupResponse> call, Response<UserGroupResponse> response) {
                        if (response.body() != null && !response.body().hasErrors()) {
                            Toast.makeText(GroupDetailsActivity.this, R.string.joingroup_successful, Toast.LENGTH_SHORT).show();
                            // New questions in this group reach its members through the group's topic.
                            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseHelper.getGroupTopicString(groupId));
                            load();
                        } else {
                            Toast.makeText(GroupDetailsActivity.this, R.string.joingroup_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserGroupResponse> call, Throwable t) {
                        Toast.makeText(GroupDetailsActivity.this, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void leave() {
        RestHelper.getInstance().getGroupsService()
                .leaveUserGroup("Bearer " + apiKey, groupId)
                .enqueue(new Callback<UserGroupsResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                        // The server refuses in the body, e.g. when the last admin would leave.
                        if (response.body() != null && !response.body().hasErrors()) {
                            Toast.makeText(GroupDetailsActivity.this, R.string.left_group, Toast.LENGTH_SHORT).show();
                            FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseHelper.getGroupTopicString(groupId));
                            load();
                        } else {
                            Toast.makeText(GroupDetailsActivity.this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                        Toast.makeText(GroupDetailsActivity.this, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}

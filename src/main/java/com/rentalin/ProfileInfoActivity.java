/*
 * Shows one user's profile, fetched by the "user_id" extra, and lets an admin block that user from
 * a group. onCreate binds the views and starts the fetch through getUserInfo, which registers this
 * activity as an observer on a fresh Observable handed to userApiCalls. The update callback then
 * reads the loaded user back from userApiCalls and fills the views. The block button opens a
 * confirmation dialog whose positive choice calls blockUser. blockUser uses the apiKey stored by
 * getUserInfo and the usergroupId read in onCreate, so getUserInfo must run first.
 */
package com.rentalin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupRoles;
import com.rentalin.api.UserGroupsResponse;
import com.rentalin.api_calls.UserApiCalls;
import com.rentalin.control.ListButton;
import com.rentalin.model.Observable;
import com.rentalin.model.User;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Observer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileInfoActivity extends AppCompatActivity implements Observer {
    private CircleImageView profilePicture;
    private DownloadTask imageDownload;
    private String apiKey;
    private String usergroupId;
    private LinearLayout verifiedView;
    private TextView name;
    private TextView email;
    private LinearLayout emailLayout;
    private TextView subsribeDate;
    private TextView age;
    private TextView remarks;
    private TextView bio;
    private ProgressBar strenght;
    private User user;
    private Boolean blocked;
    private boolean fromAdmin;
    private int role;
    private ListButton blockButton;
    private Context context;
    private Observable obUsers;
    /**
     * Holds the fetched user after the request; update reads it back from here rather than from
     * the notification arguments.
     */
    private UserApiCalls userApiCalls = new UserApiCalls();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);

        context = this;
        subsribeDate = findViewById(R.id.subsribeDate);
        blockButton = findViewById(R.id.blockButton);
        name = findViewById(R.id.name);
        age = findViewById(R.id.age);
        remarks = findViewById(R.id.remarks);
        bio = findViewById(R.id.bio);
        strenght = findViewById(R.id.strenght);
        email = findViewById(R.id.email);
        emailLayout = findViewById(R.id.user_email);
        // Email stays hidden unless update finds fromAdmin set.
        emailLayout.setVisibility(View.GONE);
        profilePicture = findViewById(R.id.user_image);
        verifiedView = findViewById(R.id.verified_view);

        setTitle(R.string.profile_info);

        Toolbar toolbar = findViewById(R.id.toolbar);

        if(toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The toolbar's up arrow closes this activity and returns to the previous screen.
        toolbar.setNavigationOnClickListener(view -> ProfileInfoActivity.this.finish());

        // Runs before the extras below are read, but it sets apiKey and fromAdmin itself, so
        // blockUser and update have what they need.
        getUserInfo();

        final Intent myIntent = getIntent();
        usergroupId = myIntent.getStringExtra("usergroup_id");
        fromAdmin = myIntent.getBooleanExtra("from_admin", false);
        role = myIntent.getIntExtra("role", 0);
        blocked = myIntent.getBooleanExtra("blocked", false);

        // The block button is shown only when opened from the admin side with a usergroup id, a
        // role other than administrator, and a user not already blocked; in every other case it is
        // hidden.
        if(fromAdmin && usergroupId != null && role != UserGroupRoles.ADMINISTRATOR &&!blocked) {
            blockButton.setVisibility(View.VISIBLE);
            // Drops these extras from the activity's intent once their values are held in fields,
            // so any later getIntent() read no longer sees them.
            ProfileInfoActivity.this.getIntent().removeExtra("usergroup_id");
            ProfileInfoActivity.this.getIntent().removeExtra("role");

            if (blockButton != null) {
                blockButton.setOnClickListener(v -> {
                    String fromDialogTitle = getResources().getString(R.string.block_title);
                    String fromDialogText = getResources().getString(R.string.block_text);
                    String fromDialogNegative = getResources().getString(R.string.block_negative);
                    String fromDialogPositive = getResources().getString(R.string.block_positive);

                    // The dialog is cancelable, so back or an outside tap dismisses it like the
                    // negative button, which does nothing. Only the positive button triggers the
                    // block request.
                    new AlertDialog.Builder(ProfileInfoActivity.this)
                            .setTitle(fromDialogTitle)
                            .setMessage(fromDialogText)
                            .setCancelable(true)
                            .setPositiveButton(fromDialogPositive, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    blockUser();
                                }
                            }).setNegativeButton(fromDialogNegative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { }
                    }).show();
                });
            }
        }else {
            blockButton.setVisibility(View.GONE);
        }

    }

    /**
     * gets user info and calls other functions to set it into the view.
     */
    private void getUserInfo(){
        final Intent myIntent = getIntent();
        String userId = myIntent.getStringExtra("user_id");
        // Read again here, with the same key and default as in onCreate, so the value is set even
        // before onCreate reaches its own read.
        fromAdmin = myIntent.getBooleanExtra("from_admin", false);
        apiKey = RestHelper.getApiKey(this);
        obUsers = new Observable();
        obUsers.addObserver(this);
        // The result is not returned; update is the observer callback through which this activity
        // receives it.
        userApiCalls.getUserbyId(apiKey, userId,obUsers);

    }

    /**
     * sets user into the view letting the data show.
     */
    @Override
    public void update(java.util.Observable o, Object arg) {
        // Ignores both arguments and takes the user from userApiCalls, which must already hold it
        // when notified.
        user = userApiCalls.getUser();
        name.setText(user.getFullName());

        if (fromAdmin) {
            email.setText(user.getEmail());
            emailLayout.setVisibility(View.VISIBLE);
        }

        Picasso.get().load(user.getImage()).placeholder(R.drawable.default_user_icon).into(profilePicture);
        String date = user.getSubscribeDate();
        // Keeps only the text before the first "T", turning a timestamp like yyyy-MM-ddTHH:mm:ss
        // into yyyy-MM-dd. The two formats below then reorder it to dd-MM-yyyy.
        String modifiedDate = date.substring(0, date.indexOf("T"));

        SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateOutputFormat = new SimpleDateFormat("dd-MM-yyyy");
        String outputDateStr = null;
        try {
            outputDateStr = dateOutputFormat.format(dateInputFormat.parse(modifiedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String activeSinceText = getResources().getString(R.string.activeSince) + " " + outputDateStr;
        subsribeDate.setText(activeSinceText);

        // Strength is used directly as progress. ProgressBar clamps values outside 0 to its max.
        strenght.setProgress(user.getStrength());

        // Age, remarks and bio each fall back to "-" when the user has no value.
        if(user.getAge() == null){
            age.setText("-");
        }
        else{
            age.setText(user.getAge());
        }
        if(user.getRemarks() == null){
            remarks.setText("-");
        }
        else{
            remarks.setText(user.getRemarks());
        }
        if(user.getBio() == null){
            bio.setText("-");
        }
        else{
            bio.setText(user.getBio());
        }

        // Only ever made visible here; for unverified users the view keeps the visibility set in
        // the layout.
        if(user.getVerified()) {
            verifiedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blocks user from a group
     */
    private void blockUser() {
        // Sends the stored apiKey as a Bearer token along with the usergroupId from the intent.
        // The result arrives asynchronously through Retrofit's enqueue callback.
        RestHelper
                .getInstance()
                .getGroupsService()
                .blockUserGroup("Bearer " + apiKey, usergroupId, "1")
                .enqueue(new Callback<UserGroupsResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                        // A non-2xx HTTP reply counts as a server-side failure and shows the
                        // generic warning. Transport errors go to onFailure and show the
                        // connection warning instead.
                        if(response.isSuccessful()){
                            Toast.makeText(context, getResources().getString(R.string.user_blocked), Toast.LENGTH_SHORT).show();
                            // Hides the button after a successful block so the same request cannot
                            // be sent again from this screen.
                            blockButton.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.warning_wrong), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                        Toast.makeText(context, getResources().getString(R.string.warning_internet), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}

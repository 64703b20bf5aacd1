package com.rentalin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import com.rentalin.api.ApiError;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupsResponse;
import com.rentalin.api.UserLoginRegisterResponse;
import com.rentalin.model.FirebaseHelper;
import com.rentalin.model.TextInputLayoutUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login screen, opened from registration. After a successful login it does what registration does
 * after signup: it stores the key, registers the device and opens the main screen.
 */
public class LoginActivity extends AppCompatActivity {
    private LinearLayout loginFormLayout;
    private ContentLoadingProgressBar loadingProgressBar;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.button_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registration stays open below this screen, so up goes back to it.
        toolbar.setNavigationOnClickListener(v -> finish());

        loginFormLayout = findViewById(R.id.loginFormLayout);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        emailLayout = findViewById(R.id.emailIL);
        passwordLayout = findViewById(R.id.passwordIL);

        findViewById(R.id.loginBtn).setOnClickListener(v -> login());
    }

    /**
     * Both fields are checked, so both errors show at once. Checking again also clears the
     * server's errors of a previous attempt.
     */
    private boolean formHasErrors() {
        emailLayout.setError(TextInputLayoutUtil.isLayoutTextEmpty(emailLayout) ? getString(R.string.error_register_login_emptyEmail) : null);
        passwordLayout.setError(TextInputLayoutUtil.isLayoutTextEmpty(passwordLayout) ? getString(R.string.error_register_login_emptyPassword) : null);
        return emailLayout.getError() != null || passwordLayout.getError() != null;
    }

    /**
     * An error about the e-mail goes under the e-mail field; any other, such as a wrong password,
     * under the password field.
     */
    private void setErrors(List<ApiError> errorList) {
        for (ApiError error : errorList) {
            if ("email".equals(error.getProperty())) {
                emailLayout.setError(error.getMessage());
            } else {
                passwordLayout.setError(error.getMessage());
            }
        }
    }

    private void setFormVisibility(boolean visible) {
        loginFormLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void login() {
        // Nothing is sent while a field is empty.
        if (formHasErrors()) return;

        setFormVisibility(false);

        RestHelper.getInstance().getIndexService()
                .login(TextInputLayoutUtil.getInputLayoutText(emailLayout), TextInputLayoutUtil.getInputLayoutText(passwordLayout))
                .enqueue(new Callback<UserLoginRegisterResponse>() {
                    @Override
                    public void onResponse(Call<UserLoginRegisterResponse> call, Response<UserLoginRegisterResponse> response) {
                        UserLoginRegisterResponse loginResponse = response.body();
                        if (loginResponse != null && !loginResponse.hasErrors() && loginResponse.getUser() != null) {
                            signIn(loginResponse.getUser().getToken());
                        } else {
                            setFormVisibility(true);
                            // A reply without a body or a user carries no message of its own.
                            if (loginResponse != null && loginResponse.hasErrors()) {
                                setErrors(loginResponse.getErrors());
                            } else {
                                Toast.makeText(LoginActivity.this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserLoginRegisterResponse> call, Throwable t) {
                        setFormVisibility(true);
                        Toast.makeText(LoginActivity.this, R.string.warning_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void signIn(String token) {
        RestHelper.setApiKey(this, token);
        RestHelper.updateFirebaseDeviceToken("Bearer " + token);

        // Each of the user's groups is a topic, so push notifications of new questions arrive for
        // these groups only.
        RestHelper.getInstance().getGroupsService().myGroups("Bearer " + token, "application/json").enqueue(new Callback<UserGroupsResponse>() {
            @Override
            public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                UserGroupsResponse groupsResponse = response.body();
                if (groupsResponse != null) {
                    for (ApiUserGroup userGroup : groupsResponse.getUserGroups()) {
                        FirebaseMessaging.getInstance().subscribeToTopic(FirebaseHelper.getGroupTopicString(userGroup.getGroup().getId()));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserGroupsResponse> call, Throwable t) {}
        });

        // Clearing the task removes registration and this screen, so Back from the main screen
        // leaves the app.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}

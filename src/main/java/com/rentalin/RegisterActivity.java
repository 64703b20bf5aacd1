/*
 * Runs the sign-up screen: it validates a seven-field form plus a terms checkbox, sends the values
 * to the signup API and, on success, stores the returned token and opens the main screen. Each
 * text field gets a watcher that flags it while empty, and formHasErrors re-runs every check,
 * including the password match, before register sends anything. A server-side validation reply is
 * mapped back onto the fields by setErrors. The form and a progress bar take turns on screen
 * through setFormVisibility, so the form is hidden while a request is pending and shown again on
 * every outcome except success.
 */
package com.rentalin;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import com.rentalin.api.ApiError;
import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.ApiUserLogin;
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

public class RegisterActivity extends AppCompatActivity {
    private Toolbar toolBar;
    private Button registerBtn;
    private Button loginButton;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout passwordVerifyLayout;
    private TextInputLayout zipCodeLayout;
    private TextInputLayout houseNumberLayout;
    private CheckBox termsCheckBox;
    /**
     * Exactly one of this layout and loadingProgressBar is visible at a time; setFormVisibility
     * switches them as a pair.
     */
    private LinearLayout registerFormLayout;
    private ContentLoadingProgressBar loadingProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or every lookup would return
        // null.
        setContentView(R.layout.activity_register);
        setTitle(R.string.register_title);

        toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        registerFormLayout = findViewById(R.id.registerFormLayout);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);
        firstNameLayout = findViewById(R.id.firstNameLayout);
        emailLayout = findViewById(R.id.emailLayout);
        passwordLayout = findViewById(R.id.passwordLayout);
        passwordVerifyLayout = findViewById(R.id.passwordVerifyLayout);
        zipCodeLayout = findViewById(R.id.zipCodeLayout);
        houseNumberLayout = findViewById(R.id.houseNumberLayout);
        registerBtn = findViewById(R.id.registerBtn);
        lastNameLayout = findViewById(R.id.lastNameLayout);
        termsCheckBox = findViewById(R.id.checkBox);
        loginButton = findViewById(R.id.loginButton);

        TextView termsTextView = findViewById(R.id.termsTextView);
        // Without LinkMovementMethod, links in the terms text are drawn but cannot be tapped.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // This activity is not finished, so pressing back from the login screen returns to this
        // form with its input intact.
        if(loginButton != null){
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }

        // Every tap re-validates the whole form; register itself decides whether a request is
        // sent.
        registerBtn.setOnClickListener(v -> register());

        // Check input against TextInputLayout when entering text
        if( firstNameLayout != null && firstNameLayout.getEditText() != null){
            // The six watchers below only test for empty text; the password match and the terms
            // checkbox are checked only on submit, in formHasErrors.
            firstNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every edit, so deleting the last character shows the error and
                    // typing one character clears it. A message placed here earlier by setErrors
                    // is also overwritten on the next edit.
                    firstNameLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(firstNameLayout)) ?  getString(R.string.error_register_emptyName) : null);
                }
            });
        }

        if( lastNameLayout != null && lastNameLayout.getEditText() != null){
            lastNameLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    lastNameLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(lastNameLayout)) ?  getString(R.string.error_register_emptySurname) : null);
                }
            });
        }

        if( emailLayout != null && emailLayout.getEditText() != null){
            emailLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    emailLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(emailLayout)) ?  getString(R.string.error_register_login_emptyEmail) : null);
                }
            });
        }

        if( passwordLayout != null && passwordLayout.getEditText() != null){
            passwordLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    passwordLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(passwordLayout)) ?  getString(R.string.error_register_login_emptyPassword) : null);
                }
            });
        }

        if( passwordVerifyLayout != null && passwordVerifyLayout.getEditText() != null){
            passwordVerifyLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    passwordVerifyLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(passwordVerifyLayout)) ?  getString(R.string.error_register_login_emptyPasswordVerify) : null);
                }
            });
        }

        if( zipCodeLayout != null && zipCodeLayout.getEditText() != null){
            zipCodeLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    zipCodeLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(zipCodeLayout)) ?  getString(R.string.error_register_emptyZipCode) : null);
                }
            });
        }

        if( houseNumberLayout != null && houseNumberLayout.getEditText() != null){
            houseNumberLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }

                @Override
                public void afterTextChanged(Editable s) {
                    houseNumberLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(houseNumberLayout)) ?  getString(R.string.error_register_emptyHouseNumber) : null);
                }
            });
        }
    }


    /**
     * Recomputes the error of every field from its current text before reading them back, so
     * leftover messages, including ones from the server, never decide the result. Returns true
     * when at least one field or the checkbox holds an error; each message stays visible on its
     * field.
     */
    private Boolean formHasErrors() {
        // Check name for error
        if(TextInputLayoutUtil.editTextNotNull(firstNameLayout))
            firstNameLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(firstNameLayout)) ?  getString(R.string.error_register_emptyName) : null);

        // Check last name for error
        if(TextInputLayoutUtil.editTextNotNull(lastNameLayout))
            lastNameLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(lastNameLayout)) ?  getString(R.string.error_register_emptySurname) : null);

        // Check email for error
        if(TextInputLayoutUtil.editTextNotNull(emailLayout))
            emailLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(emailLayout)) ?  getString(R.string.error_register_login_emptyEmail) : null);

        // Check password for error
        if(TextInputLayoutUtil.editTextNotNull(passwordLayout))
            passwordLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(passwordLayout)) ?  getString(R.string.error_register_login_emptyPassword) : null);

        // Check password verify layout for empty and if password is verified
        if(TextInputLayoutUtil.editTextNotNull(passwordVerifyLayout)){
            // Emptiness is tested first, so an empty verify field reports the empty message rather
            // than a mismatch.
            if(TextInputLayoutUtil.isLayoutTextEmpty(passwordVerifyLayout)){
                passwordVerifyLayout.setError(getString(R.string.error_register_login_emptyPasswordVerify));
            }else if(!TextInputLayoutUtil.getInputLayoutText(passwordLayout).equals(TextInputLayoutUtil.getInputLayoutText(passwordVerifyLayout))){
                passwordVerifyLayout.setError(getString(R.string.error_register_login_passwordVerifyFail));
            }else{
                passwordVerifyLayout.setError(null);
            }
        }

        // Check zipcode for error
        if(TextInputLayoutUtil.editTextNotNull(zipCodeLayout))
            zipCodeLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(zipCodeLayout)) ?  getString(R.string.error_register_emptyZipCode) : null);

        // Check house number for error
        if(TextInputLayoutUtil.editTextNotNull(houseNumberLayout))
            houseNumberLayout.setError((TextInputLayoutUtil.isLayoutTextEmpty(houseNumberLayout)) ?  getString(R.string.error_register_emptyHouseNumber) : null);

        // Check if terms of service are checked
        termsCheckBox.setError((!termsCheckBox.isChecked()) ? getString(R.string.error_register_termsUnchecked) : null);


        // Reads the errors just written above, so the result matches what the user now sees.
        return (firstNameLayout.getError() != null || lastNameLayout.getError() != null || emailLayout.getError() != null ||
                passwordLayout.getError() != null || passwordVerifyLayout.getError() != null || zipCodeLayout.getError() != null || houseNumberLayout.getError() != null ||
                termsCheckBox.getError() != null);
    }

    /**
     * Sets the errors of specific TextInputLayouts if present
     * @param errorList errors returned by the API
     */
    private void setErrors(List<ApiError> errorList) {
        // Properties with no matching case, for example one for the verify field or the checkbox,
        // are skipped without a message.
        for(ApiError error : errorList) {
            String property = error.getProperty();
            String message = error.getMessage();

            switch(property){
                case "lastName":
                    lastNameLayout.setError(message);
                    break;
                case "address":
                    zipCodeLayout.setError(message);
                    // A single space puts the house number field into its error state without
                    // repeating the message, so an address rejection marks both fields while the
                    // text appears once, under the zip code.
                    houseNumberLayout.setError(" ");
                    break;
                case "email":
                    emailLayout.setError(message);
                    break;
                case "firstName":
                    firstNameLayout.setError(message);
                    break;
                case "password":
                    passwordLayout.setError(message);
                    break;
            }
        }
    }

    /**
     * Any view in this window supplies a usable token; the first name layout is used because it is
     * always in the form.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(firstNameLayout.getWindowToken(), 0);
    }

    /**
     * Called with false before the signup request and with true on every non-success outcome, so
     * the form is never left hidden after a reply or failure.
     */
    private void setFormVisibility(boolean visible) {
        registerFormLayout.setVisibility((visible) ? View.VISIBLE : View.GONE);
        loadingProgressBar.setVisibility((visible) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends nothing while any field is in error; in that case formHasErrors has already put the
     * reasons on screen.
     */
    private void register() {
        if(!formHasErrors()) {
            hideKeyboard();

            // Get user credentials
            String firstName = TextInputLayoutUtil.getInputLayoutText(firstNameLayout);
            // The password verify value is not sent; it only serves the match check in
            // formHasErrors.
            String lastName = TextInputLayoutUtil.getInputLayoutText(lastNameLayout);
            String email = TextInputLayoutUtil.getInputLayoutText(emailLayout);
            String password = TextInputLayoutUtil.getInputLayoutText(passwordLayout);
            String zipCode = TextInputLayoutUtil.getInputLayoutText(zipCodeLayout);
            String houseNumber = TextInputLayoutUtil.getInputLayoutText(houseNumberLayout);

            // Display progress bar
            setFormVisibility(false);

            // Call register API
            RestHelper.getInstance().getIndexService().signup(firstName, lastName, email, password, zipCode, houseNumber).enqueue(new Callback<UserLoginRegisterResponse>() {
                // Runs on the main thread, which lets it change views and start activities
                // directly.
                @Override
                public void onResponse(Call<UserLoginRegisterResponse> call, Response<UserLoginRegisterResponse> response) {
                    // A null body, such as an unparsable or non-2xx response, or a reply without
                    // errors and without a user, brings the form back with a warning.
                    UserLoginRegisterResponse userResponse = response.body();
                    if(userResponse != null) {
                        // A body that reports errors goes to setErrors, so server messages appear
                        // next to the fields the form check had accepted.
                        if(!userResponse.hasErrors()) {
                            ApiUserLogin user = userResponse.getUser();
                            if(user != null) {
                                // Save accesstoken
                                RestHelper.setApiKey(RegisterActivity.this, user.getToken());
                                // The same token is stored raw for the app and sent with a "Bearer
                                // " prefix in authorization values.
                                RestHelper.updateFirebaseDeviceToken("Bearer " + user.getToken());

                                // Get groups and subscribe to their topics
                                RestHelper.getInstance().getGroupsService().myGroups("Bearer " + user.getToken(), "application/json").enqueue(new Callback<UserGroupsResponse>() {
                                    // The group lookup is started but not awaited; the main screen
                                    // opens at once, and this callback only subscribes topics and
                                    // touches no views of this activity.
                                    @Override
                                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                                        UserGroupsResponse groupsResponse = response.body();
                                        if(groupsResponse != null) {
                                            List<ApiUserGroup> userGroups = groupsResponse.getUserGroups();

                                            // One topic per group, built from the group id, so
                                            // notifications for posts in each of the user's groups
                                            // reach this device.
                                            for(ApiUserGroup userGroup : userGroups) {
                                                // Subscribe to group topic for push notifications of new posts in this group
                                                FirebaseMessaging.getInstance().subscribeToTopic(FirebaseHelper.getGroupTopicString(userGroup.getGroup().getId()));
                                            }
                                        }
                                    }

                                    // A failed group lookup is ignored; the user still ends up
                                    // logged in without those subscriptions.
                                    @Override
                                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {}
                                });

                                // Start intent
                                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                                // Clearing the task removes this screen and any login screen below
                                // it, so back from the main screen leaves the app.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // Passed as the string "3" rather than a number; the main screen
                                // reads the value under the "page" key.
                                intent.putExtra("page", "3");
                                startActivity(intent);
                                // Finishing as well keeps this form from coming back if the new
                                // task is ever recreated.
                                finish();
                            } else {
                                // A success reply without a user is treated like an unreadable
                                // one: form back plus a generic warning.
                                setFormVisibility(true);
                                Toast.makeText(RegisterActivity.this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Add errors to layouts
                            setErrors(userResponse.getErrors());

                            // Hide progress bar
                            setFormVisibility(true);
                        }
                    } else {
                        setFormVisibility(true);
                        Toast.makeText(RegisterActivity.this, R.string.warning_wrong, Toast.LENGTH_SHORT).show();
                    }
                }

                // On a network or conversion failure the form returns with no message, and all
                // typed values are still in place.
                @Override
                public void onFailure(Call<UserLoginRegisterResponse> call, Throwable t) {
                    // Hide progress bar
                    setFormVisibility(true);
                }
            });
        }
    }
}

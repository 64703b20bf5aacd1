/*
 * Lets a user edit their profile: onCreate wires the form and calls getMe, and update fills the
 * fields when the Observable handed to that call notifies this activity. The camera and library
 * buttons set a new picture and imageUri; the camera asks for permission first. save checks the
 * required fields, copies the values into fields and derives the birth date from the picker. It
 * then either calls updateMe at once, or first uploads the image on a background thread and calls
 * updateMe from uploadedImage with the stored file location. setErrors puts field errors returned
 * by the API onto the matching inputs.
 */
package com.rentalin;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import com.rentalin.api.ApiError;
import com.rentalin.api.RestHelper;
import com.rentalin.api_calls.UserApiCalls;
import com.rentalin.model.Observable;
import com.rentalin.model.TextInputLayoutUtil;
import com.rentalin.model.User;
import com.google.android.material.textfield.TextInputLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observer;

/**
 * Implements Observer so that update receives the result of getMe; the input layouts below are
 * filled in update and read back in save.
 */
public class ProfileEditActivity extends AppCompatActivity implements Observer {
    //firstname
    private TextInputLayout firstName;
    //lastname
    private TextInputLayout lastName;
    //office address
    //postcode
    private TextInputLayout street;
    private TextInputLayout number;
    private TextInputLayout postcode;
    private TextInputLayout city;
    //contact details
    //email
    private TextInputLayout email;
    //about me section
    //bio
    private TextInputLayout bio;
    //remark
    private TextInputLayout remarks;
    //date of birth
    private DatePicker birthday;
    /**
     * Day-month-year format, used only in save to compare the picker's date with today's.
     */
    private SimpleDateFormat parser;
    /**
     * Year-month-day format in which update reads the user's birth date and save writes birthDate.
     */
    private SimpleDateFormat saveFormat;

    private CircleImageView picture;
    /**
     * Null until a picture is chosen, then either the gallery's content URI or a file URI to the
     * cached camera PNG. A non-null value makes save upload the image before updating the profile.
     */
    private Uri imageUri;
    private UserApiCalls userApiCalls = new UserApiCalls();
    private Button saveButton;
    private String apiKey;
    private User user;
    private Observable obUsers;
    private LinearLayout profileEdit;
    private ContentLoadingProgressBar loadingProgressBar;
    /**
     * Loads the user's current picture into picture; update runs it only when the user has an
     * image.
     */
    private DownloadTask imageDownload;

    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to tell the
     * gallery, camera and permission results apart.
     */
    private static final int RESULT_LOAD_IMAGE = 404;
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int CAMERA_PERMISSON = 1;
    /**
     * Values captured by save and kept as fields, so uploadedImage, which runs after the upload
     * thread finishes, sends the same data.
     */
    private String emailValue;
    private String firstNameValue;
    private String lastNameValue;
    private String streetValue;
    private String numberValue;
    private String postcodeValue;
    private String cityValue;
    private String birthDate;
    private String remarksValue;
    private String bioValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Null means the birth date is left out of the update, unless save finds a picker date
        // other than today.
        birthDate = null;
        //Opening activity
        setContentView(R.layout.activity_profile_edit);
        setTitle(R.string.profile_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's back arrow closes the activity without saving.
        toolbar.setNavigationOnClickListener(view -> finish());
        //Get id's
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        //office address
        //postcode
        street = findViewById(R.id.street);
        number = findViewById(R.id.number);
        postcode = findViewById(R.id.postcode);
        city = findViewById(R.id.city);
        //contact details
        //email
        email = findViewById(R.id.email);
        //about me section

        //bio
        bio = findViewById(R.id.bio);
        //remark
        remarks = findViewById(R.id.remarks);
        profileEdit = findViewById(R.id.profile_edit_layout);
        loadingProgressBar = findViewById(R.id.loadingProgressBar);

        //date of birth
        parser = new SimpleDateFormat("dd-MM-yyyy");
        saveFormat = new SimpleDateFormat("yyyy-MM-dd");
        birthday = findViewById(R.id.bithday);

        picture = findViewById(R.id.user_image);

        saveButton = findViewById(R.id.saveButton);
        // The button and the profile_save menu item both lead to save.
        saveButton.setOnClickListener(view -> save());
        imageUri = null;
        imageDownload = new DownloadTask(picture);

        //errorChecking
        errorChecking();

        photoOptions();

        apiKey = RestHelper.getApiKey(this);
        obUsers = new Observable();
        // Registered before getMe is called, so the notification from that call reaches update.
        obUsers.addObserver(this);

        //Set text
        userApiCalls.getMe(apiKey, obUsers);
    }

    public void photoOptions() {
        // uses an intent to get the camera and gallery apps on your device to open
        Button cameraButton = findViewById(R.id.camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission it asks first; onRequestPermissionsResult then opens
                // the camera if permission is granted, so the user need not press again.
                if (ContextCompat.checkSelfPermission(ProfileEditActivity.this,
                        android.Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ProfileEditActivity.this,
                            new String[]{android.Manifest.permission.CAMERA},
                            CAMERA_PERMISSON);
                } else {
                    openCamera();
                }
            }
        });
        Button libraryButton = findViewById(R.id.library);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK with an image type lets a gallery app return a content URI, handled
                // under RESULT_LOAD_IMAGE.
                Intent GalleryIntent = new Intent(
                        Intent.ACTION_PICK);
                // Sets the type as image/*. This ensures only components of type image are selected
                GalleryIntent.setType("image/*");
                startActivityForResult(GalleryIntent, RESULT_LOAD_IMAGE);
                // This will be called once we select a picture. See onActivityResult below.
            }
        });
    }

    // creates an Intent to start the Camera application
    private void openCamera() {
        // With no output URI given, the capture app returns a small bitmap in the result extras,
        // read under CAMERA_PIC_REQUEST.
        Intent camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(camera_intent, CAMERA_PIC_REQUEST);
    }

    @Override // this will trigger once we choose a picture.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); //call this first
        // A cancelled pick or capture leaves the current picture and imageUri unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RESULT_LOAD_IMAGE) {
                try {
                    // This local shadows the field; the field is set only after decoding and
                    // closing succeed, so an IOException keeps the previous choice.
                    final Uri imageUri = data.getData();
                    final InputStream imageStream = getContentResolver().openInputStream(imageUri);
                    // The image is decoded at full size on the main thread.
                    final Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    picture.setImageBitmap(selectedImage);
                    this.imageUri = data.getData();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (requestCode == CAMERA_PIC_REQUEST) {
                try {
                    // The camera result carries a bitmap in the "data" extra and no URI, so the
                    // bitmap is kept in a file for save() to upload. The catch covers a result
                    // without extras.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    this.picture.setImageBitmap(bitmap);
                    // The same cache file name is used each time, so a new camera shot overwrites
                    // the last one.
                    File photo = new File(getCacheDir(), "camera.png");
                    try (FileOutputStream out = new FileOutputStream(photo)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    imageUri = Uri.fromFile(photo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSON: {
                // An empty grantResults array is treated as a denial, and a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
            }
        }
    }

    /**
     * Adds watchers that set or clear an error on the five required fields after every edit, so a
     * message appears as soon as a field is emptied and disappears once it has text again. Street,
     * city, bio and remarks may stay empty.
     */
    private void errorChecking() {
        // listener for the firstname because it can not be empty
        if (firstName != null && firstName.getEditText() != null) {
            firstName.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    firstName.setError(TextInputLayoutUtil.isLayoutTextEmpty(firstName) ?
                            getString(R.string.error_register_emptyName) : null);
                }
            });
        }
        // listener for the lastname because it can not be empty
        if (lastName != null && lastName.getEditText() != null) {
            lastName.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    lastName.setError(TextInputLayoutUtil.isLayoutTextEmpty(lastName) ?
                            getString(R.string.error_register_emptySurname) : null);
                }
            });
        }
        // listener for email because it can be not empty
        if (email != null && email.getEditText() != null) {
            email.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    email.setError(TextInputLayoutUtil.isLayoutTextEmpty(email) ?
                            getString(R.string.error_register_login_emptyEmail) : null);
                }
            });
        }
        // listener for zipcode because it can not be empty
        if (postcode != null && postcode.getEditText() != null) {
            postcode.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    postcode.setError(TextInputLayoutUtil.isLayoutTextEmpty(postcode) ?
                            getString(R.string.error_register_emptyZipCode) : null);
                }
            });
        }
        // listener for number because it can not be empty
        if (number != null && number.getEditText() != null) {
            number.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    number.setError(TextInputLayoutUtil.isLayoutTextEmpty(number) ?
                            getString(R.string.error_register_emptyHouseNumber) : null);
                }
            });
        }

    }

    // formHasErrors returns true if the fields contain any errors
    private Boolean formHasErrors() {
        // Repeats the watcher checks, because a field the user never touched has fired no watcher.
        // A non-empty field gets its error set to null, which also clears a message left there by
        // setErrors.
        if (TextInputLayoutUtil.editTextNotNull(firstName)) {
            firstName.setError(TextInputLayoutUtil.isLayoutTextEmpty(firstName) ?
                    getString(R.string.error_register_emptyName) : null);
        }
        if (TextInputLayoutUtil.editTextNotNull(lastName)) {
            lastName.setError(TextInputLayoutUtil.isLayoutTextEmpty(lastName) ?
                    getString(R.string.error_register_emptySurname) : null);
        }
        if (TextInputLayoutUtil.editTextNotNull(email)) {
            email.setError(TextInputLayoutUtil.isLayoutTextEmpty(email) ?
                    getString(R.string.error_register_login_emptyEmail) : null);
        }
        if (TextInputLayoutUtil.editTextNotNull(postcode)) {
            postcode.setError(TextInputLayoutUtil.isLayoutTextEmpty(postcode) ?
                    getString(R.string.error_register_emptyZipCode) : null);
        }
        if (TextInputLayoutUtil.editTextNotNull(number)) {
            number.setError(TextInputLayoutUtil.isLayoutTextEmpty(number) ?
                    getString(R.string.error_register_emptyHouseNumber) : null);
        }
        // True when at least one of the five required fields shows an error.
        return !(firstName.getError() == null && lastName.getError() == null && email.getError() == null
                && postcode.getError() == null  && number.getError() == null);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view in the window can supply the token; firstName is used here.
        imm.hideSoftInputFromWindow(firstName.getWindowToken(), 0);
    }

    private void setFormVisibility(boolean canBeEdited) {
        // True shows the form and hides the progress bar; false does the reverse.
        this.profileEdit.setVisibility(canBeEdited == true ? View.VISIBLE : View.GONE);
        this.loadingProgressBar.setVisibility(canBeEdited == false ? View.VISIBLE : View.GONE);
    }

    @Override
    public void update(java.util.Observable observable, Object arg) {
        // Called when obUsers notifies; the loaded user is read from userApiCalls, not from arg.
        user = userApiCalls.getUser();
        //firstname
        firstName.getEditText().setText(user.getFirstName());
        //lastname
        lastName.getEditText().setText(user.getLastName());
        //office address
        //postcode
        street.getEditText().setText(user.getAddress());
        number.getEditText().setText(user.getHouseNumber());
        postcode.getEditText().setText(user.getZipCode());
        city.getEditText().setText(user.getCity());
        //contact details
        //email
        email.getEditText().setText(user.getEmail());
        //about me section
        bio.getEditText().setText(user.getBio());
        remarks.getEditText().setText(user.getRemarks());
        if (user.getImage() != null) {
            imageDownload.execute(user.getImage());
        }

        //date of birth
        if (user.getBirthDate() != null) {
            Date birthdate = new Date();
            try {
                // If parsing fails, birthdate keeps the current date and the picker is set to
                // today.
                birthdate = saveFormat.parse(user.getBirthDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Each part is formatted and parsed back to an int. MM is 1-based while DatePicker
            // months start at 0, so "03" becomes month index 2.
            String Day = (String) DateFormat.format("dd", birthdate);
            String Month = (String) DateFormat.format("MM", birthdate);
            String Year = (String) DateFormat.format("yyyy", birthdate);

            birthday.updateDate(Integer.parseInt(Year), Integer.parseInt(Month) - 1, Integer.parseInt(Day));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile_edit, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.profile_save) {
            save();
            return true;
        }

        // Any other item returns false, so the event is not consumed here.
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow behaves like the Back button.
        onBackPressed();

        return true;
    }

    public void save() {
        // Nothing is sent while any required field is empty; formHasErrors has already shown the
        // messages.
        if (!formHasErrors()) {
            hideKeyboard();
            //Set text
            firstNameValue = TextInputLayoutUtil.getInputLayoutText(firstName);
            lastNameValue = TextInputLayoutUtil.getInputLayoutText(lastName);
            // Empty optional fields are passed to updateMe as null instead of as an empty string.
            streetValue = !(TextInputLayoutUtil.getInputLayoutText(street).isEmpty()) ?
                    TextInputLayoutUtil.getInputLayoutText(street) : null;
            numberValue = TextInputLayoutUtil.getInputLayoutText(number);
            postcodeValue = TextInputLayoutUtil.getInputLayoutText(postcode);
            cityValue = !(TextInputLayoutUtil.getInputLayoutText(city).isEmpty())
                    ? TextInputLayoutUtil.getInputLayoutText(city) : null;
            emailValue = TextInputLayoutUtil.getInputLayoutText(email);
            bioValue = !(TextInputLayoutUtil.getInputLayoutText(bio).isEmpty()) ?
                    TextInputLayoutUtil.getInputLayoutText(bio) : null;
            remarksValue = !(TextInputLayoutUtil.getInputLayoutText(remarks).isEmpty()) ?
                    TextInputLayoutUtil.getInputLayoutText(remarks) : null;
            // DatePicker and Calendar.MONTH both count months from 0, so month is passed on
            // unchanged.
            int year = birthday.getYear();
            int month = birthday.getMonth();
            int day = birthday.getDayOfMonth();

            // Starts from the current time, so only the date parts change; the formats below drop
            // the time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);

            Date date = calendar.getTime();

            String selectedDate = parser.format(date);

            Date currentDate = Calendar.getInstance().getTime();

            // A picker still on today's date counts as untouched and leaves birthDate as it was.
            // Example: day 7, month index 2, year 1990 formats as "07-03-1990", which differs from
            // today's string, so birthDate becomes "1990-03-07".
            if (!parser.format(currentDate).equals(selectedDate)) {
                birthDate = saveFormat.format(date);
            }
            // With a chosen image, the image is uploaded first and the profile is sent from
            // uploadedImage(). This path does not finish the activity.
            if (imageUri != null) {
                try {
                    // The stream is opened on the main thread and read by the upload thread;
                    // length is whatever available() reports right after opening.
                    InputStream is = getContentResolver().openInputStream(imageUri);
                    int length = is.available();
                    // Created on the main thread, so the runnables it posts run there and may
                    // touch views.
                    Handler handler = new Handler();
                    new Thread(() -> {
                        try {
                            // The upload runs off the main thread and returns the stored file
                            // name.
                            String fileName = ImageManager.UploadImage(is, length);
                            // post the result back to the main thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Prefixing STORAGE_URL turns the file name into the location
                                    // saved in the profile.
                                    uploadedImage(ImageManager.STORAGE_URL + fileName);
                                }
                            });
                        } catch (Exception ex) {
                            // On failure the message is shown as a toast and the profile is not
                            // updated.
                            final String msg = ex.getMessage();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ProfileEditActivity.this, msg, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    }).start();

                } catch (Exception e) {
                    // Covers failure to open the image stream; nothing is uploaded or sent.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Without a new image the image location is passed as null.
                userApiCalls.updateMe(apiKey, firstNameValue, lastNameValue,
                        emailValue, postcodeValue, numberValue
                        , streetValue, cityValue, birthDate, bioValue, remarksValue,
                        null, () -> {
                            // this means there is no error.
                            if (userApiCalls.getErrorMessages().isEmpty()) {
                                // The form is hidden behind the progress bar before the activity
                                // closes.
                                setFormVisibility(false);
                                finish();
                            } else {
                                // sends the errors to the user so he can fix them.
                                setErrors(userApiCalls.getErrorMessages());
                                // The form is shown again so the user can correct the marked
                                // fields.
                                setFormVisibility(true);
                            }
                        });
            }
        }

    }


    /**
     * Runs on the main thread after a successful upload and sends the values stored by save
     * together with the image URL.
     */
    private void uploadedImage(String fileLocation) {
        userApiCalls.updateMe(apiKey, firstNameValue, lastNameValue, emailValue, postcodeValue,
                numberValue, streetValue, cityValue, birthDate, bioValue, remarksValue, fileLocation, () -> {
                    // Shown once the server has taken the update; otherwise its errors are.
                    if (userApiCalls.getErrorMessages().isEmpty()) {
                        Toast.makeText(this, getResources().getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
                    } else {
                        // On errors the activity stays open with the messages on the matching
                        // fields.
                        setErrors(userApiCalls.getErrorMessages());
                    }
                });
    }

    // sets the errors from the api. (for example the email is already taken.
    private void setErrors(List<ApiError> errors) {
        // Only firstName, lastName and email errors are shown; any other property matches no case
        // and is ignored.
        for (ApiError apiError : errors) {
            switch (apiError.getProperty()) {
                case "firstName":
                    firstName.setError(apiError.getMessage());
                    break;
                case "lastName":
                    lastName.setError(apiError.getMessage());
                    break;
                case "email":
                    email.setError(apiError.getMessage());
                    break;

            }
        }
    }

}

/*
 * Robolectric tests that drive the profile edit screen against a running backend and check the
 * results through the users service, toasts and field errors. Before each test, a new user is
 * signed up and signed in, and the screen opens with her loaded profile. Tests then type into the
 * fields, optionally hand the screen a picture, and press save. A picture comes either from a
 * camera result carrying a small bitmap, or from a pick result whose content Uri is served by the
 * shadow content resolver.
 */
package com.rentalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputLayout;
import com.rentalin.api.ApiUser;
import com.rentalin.api.RestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Editing my profile, its checks, the server's errors and a picture from the library. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditActivityTest {
    private String key;
    private ProfileEditActivity activity;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The nanoTime suffix gives every test an address not used before, so signup does not run
        // into the taken-address error tested below.
        key = Backend.signup("Eva", "Bewerker", "e" + System.nanoTime() + "@test.nl", "geheim123");
        Backend.signIn(key);
        // The screen is opened only after signing in, so it loads this user's profile.
        activity = open();
    }

    private static ProfileEditActivity open() throws Exception {
        // setup() runs the activity through create, start and resume, but the profile arrives
        // later. Waiting until the first name reads "Eva" keeps a late load from overwriting text
        // the tests type.
        ProfileEditActivity screen = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        TextInputLayout firstName = screen.findViewById(R.id.firstName);
        Backend.waitUntil(() -> firstName.getEditText().getText().toString().equals("Eva"));
        return screen;
    }

    private TextInputLayout field(int id) {
        return activity.findViewById(id);
    }

    private ApiUser me() throws Exception {
        // Each call asks the server again, so assertions see what was actually stored, not what
        // the screen holds.
        return RestHelper.getInstance().getUsersService().me("Bearer " + key).execute().body().getUser();
    }

    @Test
    public void nameAndCityAreSaved() throws Exception {
        field(R.id.firstName).getEditText().setText("Eveline");
        field(R.id.city).getEditText().setText("Utrecht");
        activity.findViewById(R.id.saveButton).performClick();

        // The screen closing is the only sign of a successful save without a picture, so the test
        // waits for it before reading the server.
        Backend.waitUntil(activity::isFinishing);
        assertEquals("Eveline", me().getFirstName());
        assertEquals("Utrecht", me().getCity());
    }

    @Test
    public void anEmptyFirstNameIsRefusedAndATakenEmailComesBackOnTheField() throws Exception {
        field(R.id.firstName).getEditText().setText(" ");
        activity.findViewById(R.id.saveButton).performClick();
        // The check is asserted right after the click, without waiting, so it happens on the
        // device before any request. A lone space is refused too, so the name is judged after
        // trimming.
        assertEquals(activity.getString(R.string.error_register_emptyName), field(R.id.firstName).getError());

        field(R.id.firstName).getEditText().setText("Eva");
        field(R.id.email).getEditText().setText(Backend.ADMIN_EMAIL);
        activity.findViewById(R.id.saveButton).performClick();
        // The taken-address error comes back from the server asynchronously, hence the wait. The
        // next asserts show that the screen stays open and the name change was not stored either.
        Backend.waitUntil(() -> field(R.id.email).getError() != null);
        assertEquals("Dit e-mailadres is al in gebruik", field(R.id.email).getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals("Eva", me().getFirstName());

        // With a picture, the server's error shows on the field too, and nothing says it was saved.
        field(R.id.email).getEditText().setText("eva@test.nl");
        // With a picture taken, saving follows the upload path, which must report the server's
        // error on the field just the same.
        takePhoto();
        field(R.id.email).getEditText().setText(Backend.ADMIN_EMAIL);
        activity.findViewById(R.id.saveButton).performClick();
        Backend.waitUntil(() -> field(R.id.email).getError() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // The account was deleted meanwhile, so the server refuses the update with 401.
        String id = me().getId();
        // The account is removed with the same key the screen still uses, so its next update is
        // refused.
        RestHelper.getInstance().getUsersService().deleteAccount("Bearer " + key, id).execute();
        field(R.id.email).getEditText().setText("eva@test.nl");
        activity.findViewById(R.id.saveButton).performClick();
        // Nothing is expected to appear, so there is nothing to wait for. The loop runs the main
        // looper for two seconds, letting any callback post a toast, and sleeps so network threads
        // can progress.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** The camera hands back only a small bitmap, no file. */
    private void takePhoto() {
        // Granting the permission first makes the click start the capture directly instead of
        // asking for it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.camera).performClick();
        // The shadow records the intent instead of starting a camera. receiveResult then hands the
        // result back to the activity's onActivityResult with the matching request code.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aPhotoFromTheCameraIsUploaded() throws Exception {
        takePhoto();
        activity.findViewById(R.id.saveButton).performClick();
        // With a picture, success is reported by a toast, not by closing, so the test waits for
        // the toast and checks its text.
        Backend.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        // The stored image URL must be readable and non-empty, which shows the bitmap was
        // uploaded.
        try (InputStream stored = new URL(me().getImage()).openStream()) {
            assertTrue(stored.readAllBytes().length > 0);
        }
    }

    @Test
    public void aPickedPictureIsUploadedAndBecomesTheProfileImage() throws Exception {
        // A 3 by 2 picture, so that it can't be mistaken for the placeholder.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a fresh stream on each open, so the screen can read the picture more
        // than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

        activity.findViewById(R.id.library).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        activity.findViewById(R.id.saveButton).performClick();

        // me() throws checked exceptions, which the condition cannot throw, so they are rethrown
        // as AssertionError to fail the test.
        Backend.waitUntil(() -> {
            try {
                return me().getImage() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        String image = me().getImage();
        // Comparing bytes shows the picked PNG was uploaded unchanged, not re-encoded.
        assertTrue(image.startsWith(ImageManager.STORAGE_URL));
        try (InputStream stored = new URL(image).openStream()) {
            assertArrayEquals(png.toByteArray(), stored.readAllBytes());
        }

        // The next time the screen opens, DownloadTask shows the stored picture.
        ImageView picture = open().findViewById(R.id.user_image);
        Backend.waitUntil(() -> {
            Drawable shown = picture.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 3;
        });
    }
}

/*
 * Drives the profile-editing screen under Robolectric and checks both what it shows and what ends
 * up stored through the inherited Backend helpers. Each test signs up a user first, builds the
 * screen with open, fills fields through view, and then clicks done or picks a birth date with
 * pickBirthDate. Results are read back from the screen and through onServer, which looks the user
 * up again by object id, so assertions see stored values. Permission prompts are answered by hand
 * through answer, because Robolectric only records the requests the screen makes.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garmelia.rapidlove.Backend;
import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.camera.Activities.GalleryMediaActivity;
import com.garmelia.rapidlove.Rapidlove.profile.Activities.ProfileGalleryMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.UUID;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the device decodes and encodes real pixels
public class EditProfileActivityTest extends Backend {

    /**
     * setup() runs the activity through create, start, postCreate, resume and visible, so its
     * views exist and its listeners are set before a test clicks anything.
     */
    private static EditProfileActivity open(Intent intent) {
        return Robolectric.buildActivity(EditProfileActivity.class, intent).setup().get();
    }

    /**
     * The generic findViewById result is cast to TextView on return, so an id whose view is not a
     * TextView (or a subclass such as EditText, Button or RadioButton) fails with
     * ClassCastException.
     */
    private static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Picks the day {@code years} years before today, plus {@code days}. */
    private static void pickBirthDate(Activity a, int years, int days) {
        // Clicking the birth label opens the DatePickerDialog that getLatestDialog returns; the
        // date counts back from today, so years 30 with days 1 lands one day short of 30 years, an
        // age of 29.
        view(a, R.id.birth2).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -years);
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the value is
        // passed through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the positive click posted to the main thread before
        // the caller asserts on the label.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Replays a recorded request with a one-element result array, so it fits only
     * single-permission requests, as the arrays asserted in the last test show.
     */
    private static void answer(EditProfileActivity a, ShadowActivity.PermissionsRequest request, int result) {
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
    }

    private static User onServer(User user) throws Exception {
        return User.getUserQuery().get(user.getObjectId());
    }

    @Test
    public void validEditAndPickedPictureAreSaved() throws Exception {
        User user = signUp("Alice", "Smith");
        // Fills a 40×30 image with pure red: i walks every pixel row by row with x = i % 40 and y
        // = i / 40, so i = 41 sets pixel (1, 1).
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 40 * 30; i++) {
            red.setRGB(i % 40, i / 40, 0xFF0000);
        }
        File picture = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID() + ".png");
        ImageIO.write(red, "png", picture);

        EditProfileActivity a = open(new Intent().putExtra("fileName", picture.getPath()));
        assertEquals("Alice Smith " + user.getUsername(), view(a, R.id.input_name_first).getText() + " "
                + view(a, R.id.input_name_last).getText() + " " + view(a, R.id.input_username).getText());
        // The picture named by the fileName extra is expected to upload on opening, before any
        // edit, and to be announced in the snackbar.
        await(() -> "Profile photo Updated".equals(snackbar(a)));

        // An eight-character UUID suffix keeps the new username and email from colliding with
        // those of users already stored.
        String name = "Ann" + UUID.randomUUID().toString().substring(0, 8);
        view(a, R.id.input_name_first).setText("Ann");
        view(a, R.id.input_name_last).setText("Lee");
        view(a, R.id.input_username).setText(name);
        view(a, R.id.input_email).setText(name + "@example.com");
        view(a, R.id.input_bio).setText("Hi there");
        // radio_femele is expected to store the gender as the string false (asserted below), while
        // radio_male stores true in a later test.
        view(a, R.id.radio_femele).performClick();
        pickBirthDate(a, 30, 0);
        view(a, R.id.done_button).performClick();
        // Saving is asynchronous, so the test polls until the screen starts its next activity.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(RapidLoveActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        User saved = onServer(user);
        // The username is expected back in lower case while the email keeps its typed case, so a
        // mixed-case name checks that only the username is lowercased.
        assertEquals("Ann Lee " + name.toLowerCase() + " " + name + "@example.com false Hi there", saved.getColFirstName()
                + " " + saved.getColLastName() + " " + saved.getUsername() + " " + saved.getEmail() + " "
                + saved.getColGender() + " " + saved.getColBio());
        // The stored photo is downloaded from its URL; an opaque red centre pixel (ARGB
        // 0xFFFF0000) shows any scaling or re-encoding on upload kept the colour.
        BufferedImage avatar = ImageIO.read(new URL(saved.getPhotoUrl()));
        assertEquals(0xFFFF0000, avatar.getRGB(avatar.getWidth() / 2, avatar.getHeight() / 2));
    }

    @Test
    public void validateMarksEachBadFieldAndAsksForGender() throws Exception {
        signUp("Al", "Sm");
        EditProfileActivity a = open(new Intent());
        // "ab" and "ab@" are invalid; gender and birth date stay unset, and the two-letter names
        // from signUp fail too.
        view(a, R.id.input_username).setText("ab");
        view(a, R.id.input_email).setText("ab@");
        view(a, R.id.done_button).performClick();

        // Each row pairs a view id with the error string it must carry; all five are checked, so
        // validation must mark every bad field rather than stop at the first.
        int[][] errors = {{R.id.input_name_first, R.string.signup_name_at}, {R.id.input_name_last, R.string.signup_name_at},
                {R.id.input_username, R.string.signup_user_at}, {R.id.input_email, R.string.signup_valid_email},
                {R.id.birth2, R.string.signup_user_date}};
        for (int[] error : errors) {
            // A missing error is null, and String.valueOf turns it into "null" so the assert fails
            // with a readable message.
            assertEquals(a.getString(error[1]), String.valueOf(view(a, error[0]).getError()));
        }
        // A missing gender is asked in an AlertDialog rather than shown as a field error; it is
        // the latest dialog because no other opened in this test.
        assertEquals(a.getString(R.string.signup_gender), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals(a.getString(R.string.login_missi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takenUsernameIsRefusedWithTheServersMessage() throws Exception {
        User other = signUp("Bob", "Jones");
        signUp("Ann", "Lee");
        EditProfileActivity a = open(new Intent());
        // Upper-casing another user's username checks that the taken-name test ignores case.
        view(a, R.id.input_username).setText(other.getUsername().toUpperCase());
        view(a, R.id.input_email).setText(UUID.randomUUID() + "@example.com");
        view(a, R.id.radio_male).performClick();
        pickBirthDate(a, 20, 0);
        view(a, R.id.done_button).performClick();

        // The server's username-taken message must reach the snackbar, and no next screen may
        // start.
        await(() -> a.getString(R.string.signup_userta).equals(snackbar(a)));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void genderAndBirthDateAreSavedAtOnceWithTheAge() throws Exception {
        User user = signUp("Ann", "Lee");
        EditProfileActivity a = open(new Intent());
        view(a, R.id.radio_male).performClick();
        // One day short of 30 years reads 29 and exactly 30 years reads 30, so the age counts the
        // birthday itself as the turn.
        pickBirthDate(a, 30, 1);
        assertTrue(view(a, R.id.birth2).getText().toString().endsWith("(29 year old)"));
        pickBirthDate(a, 30, 0);
        assertTrue(view(a, R.id.birth2).getText().toString().endsWith("(30 year old)"));

        // No done click here: picking gender and date alone must store both, so the test polls the
        // stored user until age 30 and gender true appear.
        await(() -> onServer(user).getAge() == 30 && onServer(user).getColGender().equals("true"));
        // A fresh screen must read both values back from the stored user.
        EditProfileActivity again = open(new Intent());
        assertTrue(view(again, R.id.birth2).getText().toString().endsWith("(30 year old)"));
        assertTrue(((RadioButton) again.findViewById(R.id.radio_male)).isChecked());
    }

    @Test
    public void photoButtonsAskForStorageThenCamera() throws Exception {
        signUp("Ann", "Lee");
        EditProfileActivity a = open(new Intent());
        ShadowActivity s = shadowOf(a);
        // button_change asks for storage permission first.
        a.findViewById(R.id.button_change).performClick();
        ShadowActivity.PermissionsRequest storage = s.getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, storage.requestedPermissions);
        answer(a, storage, PERMISSION_DENIED);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("storage permission"));

        // Granting storage on the shadow application first makes the screen's own permission check
        // agree with the granted result before it moves on to the camera request.
        shadowOf(a.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        answer(a, storage, PERMISSION_GRANTED);
        ShadowActivity.PermissionsRequest camera = s.getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA}, camera.requestedPermissions);
        answer(a, camera, PERMISSION_DENIED);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("camera permission"));
        // A granted camera result starts the gallery screen straight away.
        answer(a, camera, PERMISSION_GRANTED);
        assertEquals(GalleryMediaActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());

        // With camera already granted, tapping profilePhoto must open ProfileGalleryMediaActivity
        // directly and finish this screen.
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        a.findViewById(R.id.profilePhoto).performClick();
        assertEquals(ProfileGalleryMediaActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}

/*
 * Lets the signed-in User edit their profile. onCreate fills the bound views from
 * User.getCurrentUser() and wires the listeners. The Done handler validates the fields, copies
 * them onto the user, saves in the background and maps Parse error codes to Snackbars. Birthday
 * and gender picks are saved as soon as they are made, apart from Done. Changing the photo runs a
 * storage-then-camera permission chain before opening a gallery screen, and an image path passed
 * in the "fileName" extra is loaded through setFeedImage. progressDialog is shared by the Done
 * save and the photo upload in ProfilePhotoTarget.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmelia.rapidlove.Class.User;
import com.garmelia.rapidlove.R;
import com.garmelia.rapidlove.Rapidlove.RapidLoveActivity;
import com.garmelia.rapidlove.Rapidlove.camera.Activities.GalleryMediaActivity;
import com.garmelia.rapidlove.Rapidlove.profile.Activities.ProfileGalleryMediaActivity;
import com.garmelia.rapidlove.Utils.images.InstaImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.ParseException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class EditProfileActivity extends AppCompatActivity {
    /**
     * The Parse user loaded once in onCreate; every listener and ProfilePhotoTarget write into
     * this same object before saving it.
     */
    User mCurrentUser;

    Intent mLoginIntent;
    @BindView(R.id.radio_male)
    RadioButton mGenderMale;
    @BindView(R.id.radio_femele)
    RadioButton mGenderFemale;
    @BindView(R.id.genderGroup)
    RadioGroup mGenderLayout;
    @BindView(R.id.birth2)
    TextView mBirth;
    @BindView(R.id.layout_signup)
    LinearLayout mSignUpActivity;

    /**
     * Last date chosen in mDateSetListener, with the month zero-based as in Calendar; they seed
     * the date picker when it is reopened.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set only by mDateSetListener, so validate passes its birthday check only after a date is
     * picked while this activity is open.
     */
    Date date;
    /**
     * Gender as the string "true" (male) or "false" (female), null until it is loaded from the
     * user or a radio is clicked; validate rejects null.
     */
    String gender = null;
    /**
     * Shared by showProgressBar and dismissProgressBar; a newer dialog replaces the reference to
     * an older one.
     */
    private Dialog progressDialog;

    @BindView(R.id.input_name_first)
    EditText _nameFisrtText;
    @BindView(R.id.input_name_last)
    EditText _nameLastText;
    @BindView(R.id.input_username)
    EditText _usernameText;
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_bio)
    EditText _bioText;
    @BindView(R.id.back_image)
    ImageView _backButton;
    @BindView(R.id.done_button)
    TextView _doneButton;
    @BindView(R.id.button_change)
    Button _changeButton;

    @BindView(R.id.profilePhoto)
    CircleImageView ProfilePhoto;
    /**
     * Request codes matched in onRequestPermissionsResult to tell the storage step from the camera
     * step.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 123;
    private static final int REQUEST_CAMERA = 124;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_profile);
        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this);

        mLoginIntent = getIntent();
        // The cast assumes the current Parse user is the User subclass; every later step
        // dereferences it, so a signed-in user is required.
        mCurrentUser = (User) User.getCurrentUser();

        mBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the fields year, month and day, which mDateSetListener
                // updates after each pick.
                DatePickerDialog dataPickerDialog = new DatePickerDialog(EditProfileActivity.this, mDateSetListener, year, month, day);
                Calendar minDate = Calendar.getInstance();
                Calendar maxDate = Calendar.getInstance();

                // The latest pickable date is today minus 18 years and the earliest is today minus
                // 65 years, so a picked birthday gives an age from 18 to 65.
                maxDate.add(Calendar.YEAR, -18);
                dataPickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());


                minDate.add(Calendar.YEAR, -65);
                dataPickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                dataPickerDialog.show();
            }
        });

        if (mCurrentUser.getBirthDate() != null) {


            // A period in years, months and days gives whole years: 29 years, 11 months and 30
            // days yields age 29.
            LocalDate birthdate = new LocalDate(mCurrentUser.getBithdate());
            LocalDate now = new LocalDate();
            Period period = new Period(birthdate, now, PeriodType.yearMonthDay());
            System.out.println(period.getDays());
            System.out.println(period.getMonths());
            System.out.println(period.getYears());
            Integer iAge = period.getYears();
            String age = iAge.toString();

            // The date with the age is shown only when the stored age is positive; otherwise only
            // the hint appears, even though a birth date exists.
            if (mCurrentUser.getAge() > 0) {
                mBirth.setText(mCurrentUser.getBirthDate() + " (" + age + " year old)");
            } else {
                mBirth.setHint("01/01/1990 ? Your birthday");
            }


            // Overwrites the age on the in-memory user with the freshly computed years; it reaches
            // the server only when a later save runs.
            mCurrentUser.setAge(Integer.parseInt(age));

        } else {
            mBirth.setHint("01/01/1990 ? Your birthday");
        }

        _nameFisrtText.setText(mCurrentUser.getColFirstName());
        _nameLastText.setText(mCurrentUser.getColLastName());
        _usernameText.setText(mCurrentUser.getUsername());
        _emailText.setText(mCurrentUser.getEmail());
        _bioText.setText(mCurrentUser.getColBio());

        // Gender is stored as a string, and equals is called on the stored value, so it must be
        // non-null here.
        if (mCurrentUser.getColGender().equals("true")) {
            mGenderLayout.check(R.id.radio_male);
            gender = "true";
        } else if (mCurrentUser.getColGender().equals("false")) {
            mGenderLayout.check(R.id.radio_femele);
            gender = "false";
        } else {
            mGenderLayout.clearCheck();
        }

        //closeButton
        _backButton.setOnClickListener(view -> finish());


        //image
        if(getIntent().getExtras() != null) {

            selectedImagePath = getIntent().getStringExtra("fileName");

            if (selectedImagePath != null) {
                setFeedImage(Uri.parse(selectedImagePath.startsWith("file:") ? selectedImagePath : "file://" + selectedImagePath),
                        null);
            }
        }

        // An empty photo URL shows the default drawable. Otherwise Glide loads the URL, using the
        // same drawable as placeholder and error image. getPhotoUrl must be non-null here.
        if (mCurrentUser.getPhotoUrl().isEmpty()) {
            ProfilePhoto.setImageResource(R.drawable.profile_default_photo);
        } else {
            Glide.with(this)
                    .load(mCurrentUser.getPhotoUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .error(R.drawable.profile_default_photo)
                    .fitCenter()
                    .placeholder(R.drawable.profile_default_photo)
                    .into(ProfilePhoto);
        }

        // Each gender radio saves its choice at once in the background, independent of Done.
        mGenderMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "true";
                mCurrentUser.setColGender(gender);
                mCurrentUser.saveInBackground();

            }
        });

        mGenderFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = "false";
                mCurrentUser.setColGender(gender);
                mCurrentUser.saveInBackground();

            }
        });



        // Done runs validate first, then the connectivity check, and only then copies the fields
        // onto the user and saves.
        _doneButton.setOnClickListener(view -> {

            if (!validate()) {
                onSignupFailed();
            }
            else {


                if (isInternetAvailable()) {
                    showProgressBar("Updating Profile...");
                    mCurrentUser.setColFirstName(_nameFisrtText.getText().toString().trim());
                    mCurrentUser.setColLastName(_nameLastText.getText().toString().trim());
                    // Usernames are saved trimmed and lowercased with Locale.US, so the result
                    // does not depend on the device locale (for example the Turkish dotless i).
                    mCurrentUser.setUsername(_usernameText.getText().toString().trim().toLowerCase(Locale.US));
                    mCurrentUser.setEmail(_emailText.getText().toString().trim());
                    // The bio keeps its surrounding whitespace, unlike the other fields.
                    mCurrentUser.setColBio(_bioText.getText().toString());
                    mCurrentUser.setColGender(gender);
                    // Failures arrive as ParseException codes. Each listed code dismisses the
                    // progress dialog and shows an indefinite Snackbar, whose OK action only
                    // closes it. Any other code just dismisses the dialog and shows nothing.
                    mCurrentUser.saveInBackground(e -> {
                        if (e != null) {
                            dismissProgressBar();

                            switch (e.getCode()) {

                                // OTHER_CAUSE shows the signup_request message, while TIMEOUT
                                // below uses signup_request_t.
                                case ParseException.OTHER_CAUSE:
                                    Log.d("MyApp", "time out");
                                    Snackbar.make(mSignUpActivity, R.string.signup_request, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.login_ok, v -> {
                                            })
                                            .setActionTextColor(Color.WHITE)
                                            .show();
                                    break;
                                case ParseException.USERNAME_TAKEN:

                                    Log.d("MyApp", "username taken");
                                    Snackbar.make(mSignUpActivity, R.string.signup_userta, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.login_ok, v -> {
                                            })
                                            .setActionTextColor(Color.rgb(255, 255, 168))
                                            .show();
                                    dismissProgressBar();
                                    break;

                                case ParseException.EMAIL_TAKEN:
                                    Log.d("MyApp", "email taken");
                                    Snackbar.make(mSignUpActivity, R.string.login_teken, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.login_ok, v -> {
                                            })
                                            .setActionTextColor(Color.WHITE)
                                            .show();
                                    dismissProgressBar();
                                    break;

                                case ParseException.CONNECTION_FAILED:
                                    Log.d("MyApp", "connection failed");
                                    Snackbar.make(mSignUpActivity, R.string.login_cant, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.login_ok, view1 -> {
                                            })
                                            .setActionTextColor(Color.WHITE)
                                            .show();
                                    dismissProgressBar();
                                    break;

                                case ParseException.TIMEOUT:
                                    Log.d("MyApp", "time out");
                                    Snackbar.make(mSignUpActivity, R.string.signup_request_t, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.login_ok, v -> {
                                            })
                                            .setActionTextColor(Color.WHITE)
                                            .show();
                                    dismissProgressBar();
                                    break;

                                // VALIDATION_ERROR is reported with the password_error string.
                                case ParseException.VALIDATION_ERROR:
                                    Log.d("MyApp", "internal server error");
                                    Snackbar.make(mSignUpActivity, R.string.password_error, Snackbar.LENGTH_INDEFINITE)
                                            .setAction(R.string.login_ok, v -> {
                                            })
                                            .setActionTextColor(Color.WHITE)
                                            .show();
                                    dismissProgressBar();
                                    break;


                            }


                        } else {

                            dismissProgressBar();
                            // On success the task is cleared and RapidLoveActivity becomes its
                            // only activity, so Back does not return here.
                            startActivity(new Intent(EditProfileActivity.this, RapidLoveActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));

                        }

                    });

                } else {
                    showInternetConnectionLostMessage();
                }
            }
        });


        _changeButton.setOnClickListener(view -> {


            // From API 23, dangerous permissions are granted at runtime, so the permission chain
            // runs first. Older versions grant them at install, so GalleryMediaActivity opens
            // directly.
            if (Build.VERSION.SDK_INT >= 23) {
                PermissionRequestStorage();
            } else {
                startActivity(new Intent(EditProfileActivity.this,GalleryMediaActivity.class));
            }


        });

        // Tapping the photo enters the permission chain without the API-level check used by the
        // Change button.
        ProfilePhoto.setOnClickListener(view -> {
            PermissionRequestStorage();
        });


        if(getIntent().getExtras() != null) {

            selectedImagePath = getIntent().getStringExtra("fileName");

            if (selectedImagePath != null) {
                setFeedImage(Uri.parse(selectedImagePath.startsWith("file:") ? selectedImagePath : "file://" + selectedImagePath),
                        null);
            }
        }

    }

    // ##############AQUI PEGA NAS IMAGENS##############

    private String selectedImagePath=null;

    /**
     * The URI branch hands ProfilePhotoTarget to InstaImageLoader, so a delivered bitmap is also
     * uploaded as the profile photo. The File branch passes the image view itself, and no upload
     * code runs there. Every call in this file uses the URI form.
     */
    private void setFeedImage(Uri imageUri, File imageFile) {

        ProfilePhotoTarget profilePhotoTarget = new ProfilePhotoTarget(this,ProfilePhoto);

        if (imageUri != null) {
            InstaImageLoader.loadSimpleImage(this, imageUri, profilePhotoTarget, R.drawable.holder_simple, 500);
        } else {
            InstaImageLoader.loadSimpleImage(this, imageFile, ProfilePhoto, 500);

        }
    }

    /**
     * Stores the pick in the fields, derives the age, displays both, and saves birth date and age
     * at once in the background.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            EditProfileActivity.this.year = year;
            EditProfileActivity.this.month = month;
            EditProfileActivity.this.day = dayOfMonth;

            // Calendar.set(year, month, day) keeps the current time of day, so date carries the
            // picked day at the present clock time.
            Calendar now = Calendar.getInstance();
            now.set(EditProfileActivity.this.year, EditProfileActivity.this.month, EditProfileActivity.this.day);
            Date date = now.getTime();


            Calendar dob = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            dob.set(EditProfileActivity.this.year, EditProfileActivity.this.month, EditProfileActivity.this.day);
            // Age is the difference in years, less one when today's day of year comes before the
            // birthday's. A difference of 30, with today at day 100 and the birthday at day 200,
            // gives 29.
            int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
            dob.set(Calendar.YEAR, today.get(Calendar.YEAR)); // same year, so a leap day doesn't shift the day of year
            if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            String sAge = String.valueOf(age);

            EditProfileActivity.this.date = date;
            mCurrentUser.setBirthDay(date);


            // Shown as day/month/year with month+1 because Calendar months count from 0, so month
            // 4 is displayed as 5.
            mBirth.setText(EditProfileActivity.this.day + "" + "/" + "" + (EditProfileActivity.this.month+1) + "/" + "" + EditProfileActivity.this.year + " " + " (" + sAge + " year old)");
            mCurrentUser.setAge(age);

            mCurrentUser.saveInBackground();


        }
    };

    /**
     * Runs every check without stopping at the first failure, so each invalid field gets its error
     * at once. Returns false if any check fails.
     */
    public boolean validate() {
        boolean valid = true;

        String nameFirst = _nameFisrtText.getText().toString();
        String nameLast = _nameLastText.getText().toString();
        String username = _usernameText.getText().toString();
        String email = _emailText.getText().toString();


        // First name, last name and username each need at least 3 characters.
        if (nameFirst.isEmpty() || nameFirst.length() < 3) {
            _nameFisrtText.setError(getString(R.string.signup_name_at));
            valid = false;
        } else {
            _nameFisrtText.setError(null);
        }

        if (nameLast.isEmpty() || nameLast.length() < 3) {
            _nameLastText.setError(getString(R.string.signup_name_at));
            valid = false;
        } else {
            _nameLastText.setError(null);
        }

        if (username.isEmpty() || username.length() < 3) {
            _usernameText.setError(getString(R.string.signup_user_at));
            valid = false;
        } else {
            _usernameText.setError(null);
        }

        // The email must match Android's Patterns.EMAIL_ADDRESS.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(getString(R.string.signup_valid_email));
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (date == null) {
            mBirth.setError(getString(R.string.signup_user_date));
            valid = false;
        } else {
            mBirth.setError(null);
        }

        // A missing gender shows a non-cancelable alert, in addition to the Toast the Done handler
        // shows through onSignupFailed.
        if (gender == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.signup_gender))
                    .setIcon(android.R.drawable.stat_notify_error)
                    .setMessage(getString(R.string.signup_gender_explzin))
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });


            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

            valid = false;
        }


        return valid;
    }

    /**
     * A generic Toast, shown by the Done handler whenever validate returns false.
     */
    public void onSignupFailed() {
        Toast.makeText(getApplicationContext(),R.string.login_missi, Toast.LENGTH_LONG).show();

    }

    //verificar conection
    public void showInternetConnectionLostMessage(){
        Snackbar.make(mSignUpActivity,R.string.login_no_int,Snackbar.LENGTH_SHORT).show();
    }
    /**
     * A network that is still connecting counts as available; no active network gives false.
     */
    public boolean isInternetAvailable(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        return net != null && net.isConnectedOrConnecting();
    }

    /**
     * Shows an indeterminate dialog with an empty title.
     */
    public void showProgressBar (String title){
        progressDialog = ProgressDialog.show(this, "", title, true);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so error paths can call it more
     * than once.
     */
    public void dismissProgressBar(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Repeats the "fileName" extra handling from onCreate, using the activity's current intent.
     */
    public void updateProfile() {

        if(getIntent().getExtras() != null) {

            selectedImagePath = getIntent().getStringExtra("fileName");

            if (selectedImagePath != null) {
                setFeedImage(Uri.parse(selectedImagePath.startsWith("file:") ? selectedImagePath : "file://" + selectedImagePath),
                        null);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissionsList[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted storage permission continues the chain with the camera check.
                    PermissionRequestCamera();


                } else {
                    Toast.makeText(this, "You denied the storage permission, We Disabled the function. Grant the permission to use this function !", Toast.LENGTH_LONG).show();

                }
                break;

            case REQUEST_CAMERA:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A camera grant reported here opens GalleryMediaActivity, while the
                    // already-granted path in PermissionRequestCamera opens
                    // ProfileGalleryMediaActivity.
                    Intent intent = new Intent(this, GalleryMediaActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "You denied the camera permission, We Disabled the function. Grant the permission to use this function !", Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * First link of the chain. It asks for storage, with an explanatory dialog when Android says a
     * rationale should be shown. If storage is already granted, it goes straight to
     * PermissionRequestCamera. Request results arrive in onRequestPermissionsResult.
     */
    public void PermissionRequestStorage() {

        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // The rationale dialog has only a Yes button; closing it any other way sends no
            // request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage("Storage permission is needed to access your gallery")
                        .setPositiveButton(android.R.string.yes,((dialog,which) -> {
                            ActivityCompat.requestPermissions(this
                                    , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                    , REQUEST_EXTERNAL_STORAGE);
                        }))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();


            } else {
                ActivityCompat.requestPermissions(this
                        , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                        , REQUEST_EXTERNAL_STORAGE);

            }
        } else {

            PermissionRequestCamera();
        }
    }

    /**
     * Second link of the chain. If camera permission is already granted, it opens
     * ProfileGalleryMediaActivity and finishes this activity. Otherwise it requests CAMERA, and
     * the answer arrives in onRequestPermissionsResult.
     */
    public void PermissionRequestCamera() {

        //Check the camera permission.
        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            //We have not camera permission.

            //Check if the camera permission has been denied before or not.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                //Ok the permission has been denied before. Explain the user.

                new AlertDialog.Builder(this)
                        .setTitle("Permission Needed")
                        .setMessage("Camera permission is needed to take picture")
                        .setPositiveButton(android.R.string.yes, ((dialog, which)
                                -> ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}
                                , REQUEST_CAMERA)))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else {
                //This is the first time we are asking for a permission. or the user said never ask again.
                //What ever we just do the simple thing. just ask him for the permission again.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}
                        , REQUEST_CAMERA);
            }
        } else {



            Intent intent = new Intent(this,ProfileGalleryMediaActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so Back from the gallery does not return here.
            finish();
        }
    }

}

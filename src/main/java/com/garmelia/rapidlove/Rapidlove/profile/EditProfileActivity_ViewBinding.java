/*
 * Connects an edit-profile screen's views to fields of an EditProfileActivity and later clears
 * those fields. The one-argument constructor takes the activity's window decor view as the search
 * root and passes it to the two-argument constructor. That constructor looks up each view by
 * resource id and assigns it with a checked type. unbind nulls the same fields. The binding holds
 * the activity only until the first unbind call, and any later call throws.
 */
package com.garmelia.rapidlove.Rapidlove.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garmelia.rapidlove.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // The decor view is the root of the whole window, so every id in the activity's content can be
    // found from it, but only after the layout has been set on the window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has a different type, and
    // the message names the field. A layout that drops or retypes one of these ids therefore fails
    // as soon as binding runs.
    target._nameFisrtText = Utils.findRequiredViewAsType(source, R.id.input_name_first, "field '_nameFisrtText'", EditText.class);
    target._nameLastText = Utils.findRequiredViewAsType(source, R.id.input_name_last, "field '_nameLastText'", EditText.class);
    target._usernameText = Utils.findRequiredViewAsType(source, R.id.input_username, "field '_usernameText'", EditText.class);
    target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
    target._bioText = Utils.findRequiredViewAsType(source, R.id.input_bio, "field '_bioText'", EditText.class);
    target.mGenderMale = Utils.findRequiredViewAsType(source, R.id.radio_male, "field 'mGenderMale'", RadioButton.class);
    target.mGenderFemale = Utils.findRequiredViewAsType(source, R.id.radio_femele, "field 'mGenderFemale'", RadioButton.class);
    target.mGenderLayout = Utils.findRequiredViewAsType(source, R.id.genderGroup, "field 'mGenderLayout'", RadioGroup.class);
    target._changeButton = Utils.findRequiredViewAsType(source, R.id.button_change, "field '_changeButton'", Button.class);
    target.ProfilePhoto = Utils.findRequiredViewAsType(source, R.id.profilePhoto, "field 'ProfilePhoto'", CircleImageView.class);
    target._backButton = Utils.findRequiredViewAsType(source, R.id.back_image, "field '_backButton'", ImageView.class);
    target._doneButton = Utils.findRequiredViewAsType(source, R.id.done_button, "field '_doneButton'", TextView.class);
    target.mBirth = Utils.findRequiredViewAsType(source, R.id.birth2, "field 'mBirth'", TextView.class);
    target.mSignUpActivity = Utils.findRequiredViewAsType(source, R.id.layout_signup, "field 'mSignUpActivity'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The activity is copied to a local before the field is cleared, so the fields below can still
    // be reached after this binding lets go of it.
    EditProfileActivity target = this.target;
    // This guard allows unbind only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._nameFisrtText = null;
    target._nameLastText = null;
    target._usernameText = null;
    target._emailText = null;
    target._bioText = null;
    target.mGenderMale = null;
    target.mGenderFemale = null;
    target.mGenderLayout = null;
    target._changeButton = null;
    target.ProfilePhoto = null;
    target._backButton = null;
    target._doneButton = null;
    target.mBirth = null;
    target.mSignUpActivity = null;
  }
}

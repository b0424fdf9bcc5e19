/*
 * Binds the fragment_pin_setup layout, which has two parallel sets of fields, first and second,
 * each with a FrameLayout, a PINInputLayout and a caption TextView, plus an error text, an image,
 * a title and the root itself. inflate creates the tree and delegates to bind; bind checks nine
 * child ids in alphabetical field order and throws on the first one absent. The root appears
 * twice: as the private rootView returned by getRoot and as the public pinSetupRoot field, both
 * the same LinearLayoutCompat instance.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;
import com.evtevo.authenticator.authentication.PINInputLayout;

public final class FragmentPinSetupBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Resolved first in bind, so if it and a later view are both absent, the error names this one.
   */
  @NonNull
  public final TextView pinSetupError;

  @NonNull
  public final FrameLayout pinSetupFirstGroup;

  @NonNull
  public final PINInputLayout pinSetupFirstGroupInput;

  @NonNull
  public final TextView pinSetupFirstGroupText;

  @NonNull
  public final AppCompatImageView pinSetupIv;

  /**
   * Refers to the same object as rootView; bind sets it from the root by a cast, not by an id
   * lookup.
   */
  @NonNull
  public final LinearLayoutCompat pinSetupRoot;

  @NonNull
  public final FrameLayout pinSetupSecondGroup;

  @NonNull
  public final PINInputLayout pinSetupSecondGroupInput;

  @NonNull
  public final TextView pinSetupSecondGroupText;

  @NonNull
  public final TextView pinSetupTitleTv;

  /**
   * Takes the root twice, once as rootView and once as pinSetupRoot; bind passes the same instance
   * for both.
   */
  private FragmentPinSetupBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull TextView pinSetupError, @NonNull FrameLayout pinSetupFirstGroup,
      @NonNull PINInputLayout pinSetupFirstGroupInput, @NonNull TextView pinSetupFirstGroupText,
      @NonNull AppCompatImageView pinSetupIv, @NonNull LinearLayoutCompat pinSetupRoot,
      @NonNull FrameLayout pinSetupSecondGroup, @NonNull PINInputLayout pinSetupSecondGroupInput,
      @NonNull TextView pinSetupSecondGroupText, @NonNull TextView pinSetupTitleTv) {
    this.rootView = rootView;
    this.pinSetupError = pinSetupError;
    this.pinSetupFirstGroup = pinSetupFirstGroup;
    this.pinSetupFirstGroupInput = pinSetupFirstGroupInput;
    this.pinSetupFirstGroupText = pinSetupFirstGroupText;
    this.pinSetupIv = pinSetupIv;
    this.pinSetupRoot = pinSetupRoot;
    this.pinSetupSecondGroup = pinSetupSecondGroup;
    this.pinSetupSecondGroupInput = pinSetupSecondGroupInput;
    this.pinSetupSecondGroupText = pinSetupSecondGroupText;
    this.pinSetupTitleTv = pinSetupTitleTv;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinSetupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment, if requested, is done separately so
    // the root is what bind receives.
    View root = inflater.inflate(R.layout.fragment_pin_setup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinSetupBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.pin_setup_error;
      TextView pinSetupError = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupError == null) {
        break missingId;
      }

      id = R.id.pin_setup_first_group;
      FrameLayout pinSetupFirstGroup = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupFirstGroup == null) {
        break missingId;
      }

      id = R.id.pin_setup_first_group_input;
      // Resolved by its own id, separate from the second group's input looked up further down, so
      // the two inputs are held in separate fields.
      PINInputLayout pinSetupFirstGroupInput = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupFirstGroupInput == null) {
        break missingId;
      }

      id = R.id.pin_setup_first_group_text;
      TextView pinSetupFirstGroupText = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupFirstGroupText == null) {
        break missingId;
      }

      id = R.id.pin_setup_iv;
      AppCompatImageView pinSetupIv = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupIv == null) {
        break missingId;
      }

      // The root is taken directly rather than searched for, so id is left unchanged: this step
      // has no break and cannot be the one reported.
      LinearLayoutCompat pinSetupRoot = (LinearLayoutCompat) rootView;

      id = R.id.pin_setup_second_group;
      FrameLayout pinSetupSecondGroup = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupSecondGroup == null) {
        break missingId;
      }

      id = R.id.pin_setup_second_group_input;
      // Mirrors the first group's input lookup; both must be present for a binding to be built.
      PINInputLayout pinSetupSecondGroupInput = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupSecondGroupInput == null) {
        break missingId;
      }

      id = R.id.pin_setup_second_group_text;
      TextView pinSetupSecondGroupText = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupSecondGroupText == null) {
        break missingId;
      }

      id = R.id.pin_setup_title_tv;
      // Last check; reaching the return means all nine lookups succeeded.
      TextView pinSetupTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (pinSetupTitleTv == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so the same instance fills both rootView
      // and pinSetupRoot.
      return new FragmentPinSetupBinding((LinearLayoutCompat) rootView, pinSetupError,
          pinSetupFirstGroup, pinSetupFirstGroupInput, pinSetupFirstGroupText, pinSetupIv,
          pinSetupRoot, pinSetupSecondGroup, pinSetupSecondGroupInput, pinSetupSecondGroupText,
          pinSetupTitleTv);
    }
    // Example: if pin_setup_second_group_text is absent while every earlier view is present, id
    // still holds that value here and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

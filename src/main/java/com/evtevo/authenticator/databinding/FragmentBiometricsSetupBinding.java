/*
 * Binds the fragment_biometrics_setup layout, whose root is a ConstraintLayout holding a confirm
 * button, a detail text, a picker icon, a picker title and another TextView,
 * authenticatorUsePinBtn, and exposes them as final typed fields. inflate creates the view tree
 * from the layout and passes its root to bind, which resolves the five children in declaration
 * order. The first lookup that yields null stops binding and the error names that view's id; when
 * all succeed the root is cast to ConstraintLayout and the holder is returned.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class FragmentBiometricsSetupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button authenticatorBioSetupConfirmBtn;

  @NonNull
  public final TextView authenticatorDetailText;

  @NonNull
  public final AppCompatImageView authenticatorPickerIcon;

  @NonNull
  public final TextView authenticatorPickerTitle;

  /**
   * Declared as TextView, not Button, even though a Button sits above; the lookup in bind also
   * assigns it as TextView, so callers only get TextView methods without a cast.
   */
  @NonNull
  public final TextView authenticatorUsePinBtn;

  private FragmentBiometricsSetupBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button authenticatorBioSetupConfirmBtn,
      @NonNull TextView authenticatorDetailText,
      @NonNull AppCompatImageView authenticatorPickerIcon,
      @NonNull TextView authenticatorPickerTitle, @NonNull TextView authenticatorUsePinBtn) {
    this.rootView = rootView;
    this.authenticatorBioSetupConfirmBtn = authenticatorBioSetupConfirmBtn;
    this.authenticatorDetailText = authenticatorDetailText;
    this.authenticatorPickerIcon = authenticatorPickerIcon;
    this.authenticatorPickerTitle = authenticatorPickerTitle;
    this.authenticatorUsePinBtn = authenticatorUsePinBtn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBiometricsSetupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the returned root is detached and can be added to
    // a container by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBiometricsSetupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_biometrics_setup, parent, false);
    // Attaching after inflation keeps the return value the inflated root; with attachToParent true
    // the parent must be non-null for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBiometricsSetupBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.authenticator_bio_setup_confirm_btn;
      Button authenticatorBioSetupConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorBioSetupConfirmBtn == null) {
        break missingId;
      }

      id = R.id.authenticator_detail_text;
      TextView authenticatorDetailText = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorDetailText == null) {
        break missingId;
      }

      id = R.id.authenticator_picker_icon;
      // findChildViewById is generic, so the assigned variable sets the expected type; a view of
      // an unrelated class under this id fails the implicit cast here rather than at a later use.
      AppCompatImageView authenticatorPickerIcon = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorPickerIcon == null) {
        break missingId;
      }

      id = R.id.authenticator_picker_title;
      TextView authenticatorPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorPickerTitle == null) {
        break missingId;
      }

      id = R.id.authenticator_use_pin_btn;
      // Last of the five checks; when it passes, id keeps this value but is not read again because
      // the method returns below.
      TextView authenticatorUsePinBtn = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorUsePinBtn == null) {
        break missingId;
      }

      // The root cast matches the ConstraintLayout type of rootView and getRoot.
      return new FragmentBiometricsSetupBinding((ConstraintLayout) rootView,
          authenticatorBioSetupConfirmBtn, authenticatorDetailText, authenticatorPickerIcon,
          authenticatorPickerTitle, authenticatorUsePinBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

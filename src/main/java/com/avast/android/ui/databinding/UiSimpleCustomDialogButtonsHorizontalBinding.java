package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;

/**
 * This class contains a view binding for the View in {@code ui_simple_custom_dialog_buttons_horizontal.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiSimpleCustomDialogButtonsHorizontalBinding implements ViewBinding {
  /**
   * The root {@link androidx.constraintlayout.widget.ConstraintLayout} of this binding.
   * Inflate this binding by calling one of the {@code inflate} methods included
   * in this class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The 'btn_negative' child View of this binding.
   */
  @NonNull
  public final MaterialButton btnNegative;

  /**
   * The 'btn_positive' child View of this binding.
   */
  @NonNull
  public final MaterialButton btnPositive;

  /**
   * The same View as {@link #rootView}.
   */
  @NonNull
  public final ConstraintLayout buttonContainer;

  private UiSimpleCustomDialogButtonsHorizontalBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNegative, @NonNull MaterialButton btnPositive,
      @NonNull ConstraintLayout buttonContainer) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.buttonContainer = buttonContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSimpleCustomDialogButtonsHorizontalBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSimpleCustomDialogButtonsHorizontalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the ConstraintLayout root directly.
    View root = inflater.inflate(R.layout.ui_simple_custom_dialog_buttons_horizontal, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSimpleCustomDialogButtonsHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // Only the two buttons are looked up; buttonContainer needs no lookup because it is the root.
    missingId: {
      id = R.id.btn_negative;
      MaterialButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      // buttonContainer is the root under a second name, so it and getRoot() return the same
      // object and cannot be null once the buttons are found.
      ConstraintLayout buttonContainer = (ConstraintLayout) rootView;

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new UiSimpleCustomDialogButtonsHorizontalBinding((ConstraintLayout) rootView,
          btnNegative, btnPositive, buttonContainer);
    }
    // Reached only after a break, so id names the missing button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

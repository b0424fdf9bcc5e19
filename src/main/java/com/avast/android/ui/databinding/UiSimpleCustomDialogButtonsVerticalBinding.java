package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;

/**
 * This class contains a view binding for the View in {@code ui_simple_custom_dialog_buttons_vertical.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiSimpleCustomDialogButtonsVerticalBinding implements ViewBinding {
  /**
   * The root {@link android.widget.LinearLayout} of this binding.
   * Inflate this binding by calling one of the {@code inflate} methods included
   * in this class.
   */
  @NonNull
  private final LinearLayout rootView;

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
  public final LinearLayout buttonContainer;

  private UiSimpleCustomDialogButtonsVerticalBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnNegative, @NonNull MaterialButton btnPositive,
      @NonNull LinearLayout buttonContainer) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
    this.buttonContainer = buttonContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiSimpleCustomDialogButtonsVerticalBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiSimpleCustomDialogButtonsVerticalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind gets the LinearLayout root directly.
    View root = inflater.inflate(R.layout.ui_simple_custom_dialog_buttons_vertical, parent, false);
    if (attachToParent) {
      // A null parent here throws when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiSimpleCustomDialogButtonsVerticalBinding bind(@NonNull View rootView) {
    int id;
    // btn_negative is checked first, so when both are missing only btn_negative appears in the
    // error.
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

      // buttonContainer is the root itself, so it shares identity with getRoot() and needs no null
      // check.
      LinearLayout buttonContainer = (LinearLayout) rootView;

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new UiSimpleCustomDialogButtonsVerticalBinding((LinearLayout) rootView, btnNegative,
          btnPositive, buttonContainer);
    }
    // Only reached via a break, so id holds the missing button's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

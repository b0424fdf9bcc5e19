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
 * This class contains a view binding for the View in {@code ui_rich_dialog_buttons_vertical.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiRichDialogButtonsVerticalBinding implements ViewBinding {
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

  private UiRichDialogButtonsVerticalBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnNegative, @NonNull MaterialButton btnPositive) {
    this.rootView = rootView;
    this.btnNegative = btnNegative;
    this.btnPositive = btnPositive;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiRichDialogButtonsVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRichDialogButtonsVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so bind receives this layout's root rather than the parent.
    View root = inflater.inflate(R.layout.ui_rich_dialog_buttons_vertical, parent, false);
    if (attachToParent) {
      // Throws if parent is null while attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRichDialogButtonsVerticalBinding bind(@NonNull View rootView) {
    int id;
    // btn_negative is looked up first, so when both buttons are missing the error names
    // btn_negative only.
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

      // Assumes the vertical layout's root is a ConstraintLayout; another root type throws
      // ClassCastException.
      return new UiRichDialogButtonsVerticalBinding((ConstraintLayout) rootView, btnNegative,
          btnPositive);
    }
    // Only reached via a break, so id holds the ID of the missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

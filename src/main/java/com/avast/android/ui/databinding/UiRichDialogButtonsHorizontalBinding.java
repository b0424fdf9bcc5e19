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
 * This class contains a view binding for the View in {@code ui_rich_dialog_buttons_horizontal.xml}.
 * <p>
 * Inflate the view binding by calling one of the {@code inflate} methods included in this class.
 */
public final class UiRichDialogButtonsHorizontalBinding implements ViewBinding {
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

  private UiRichDialogButtonsHorizontalBinding(@NonNull ConstraintLayout rootView,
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
  public static UiRichDialogButtonsHorizontalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiRichDialogButtonsHorizontalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is this layout's root; parent only supplies layout
    // params unless attachToParent is set.
    View root = inflater.inflate(R.layout.ui_rich_dialog_buttons_horizontal, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiRichDialogButtonsHorizontalBinding bind(@NonNull View rootView) {
    int id;
    // btn_negative is checked before btn_positive, so when both are missing the error names
    // btn_negative.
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

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new UiRichDialogButtonsHorizontalBinding((ConstraintLayout) rootView, btnNegative,
          btnPositive);
    }
    // The message names the first missing ID, which points at the layout that no longer matches
    // this binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the primary and secondary buttons of the horizontal rich card button
 * row, whose root is a ConstraintLayout. Inflation goes through the three-argument overload. It
 * inflates without attaching, adds the root to parent only on request, and hands the root to bind.
 * bind returns the binding or throws NullPointerException naming the first missing button id.
 */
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

public final class UiViewRichCardButtonsHorizontalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton richCardButtonPrimary;

  @NonNull
  public final MaterialButton richCardButtonSecondary;

  private UiViewRichCardButtonsHorizontalBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton richCardButtonPrimary,
      @NonNull MaterialButton richCardButtonSecondary) {
    this.rootView = rootView;
    this.richCardButtonPrimary = richCardButtonPrimary;
    this.richCardButtonSecondary = richCardButtonSecondary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewRichCardButtonsHorizontalBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewRichCardButtonsHorizontalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView, so callers that want the row
    // attached must pass a parent.
    View root = inflater.inflate(R.layout.ui_view_rich_card_buttons_horizontal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewRichCardButtonsHorizontalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // The primary button is checked first, so when both buttons are absent only
    // rich_card_button_primary is reported.
    missingId: {
      id = R.id.rich_card_button_primary;
      MaterialButton richCardButtonPrimary = ViewBindings.findChildViewById(rootView, id);
      if (richCardButtonPrimary == null) {
        break missingId;
      }

      id = R.id.rich_card_button_secondary;
      MaterialButton richCardButtonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (richCardButtonSecondary == null) {
        break missingId;
      }

      // The root is cast after both lookups succeed; anything other than a ConstraintLayout throws
      // ClassCastException here.
      return new UiViewRichCardButtonsHorizontalBinding((ConstraintLayout) rootView,
          richCardButtonPrimary, richCardButtonSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the primary and secondary buttons of the vertical rich card button
 * row, rooted at a ConstraintLayout. The inflate overloads build the root, optionally attach it,
 * and pass it to bind. bind throws NullPointerException naming the first missing id. Lookups go by
 * id alone, and the ids match the horizontal row's, so a root holding both rows would match
 * whichever button the search meets first.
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

public final class UiViewRichCardButtonsVerticalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton richCardButtonPrimary;

  @NonNull
  public final MaterialButton richCardButtonSecondary;

  private UiViewRichCardButtonsVerticalBinding(@NonNull ConstraintLayout rootView,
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
  public static UiViewRichCardButtonsVerticalBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent means no parent layout params and no attaching; the caller must add getRoot to a
    // container itself if it should be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewRichCardButtonsVerticalBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because the root is added with parent.addView
    // rather than by the inflater.
    View root = inflater.inflate(R.layout.ui_view_rich_card_buttons_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewRichCardButtonsVerticalBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // A break leaves id on the failed lookup; for example, a missing secondary button gives the
    // resource name for rich_card_button_secondary.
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

      // The cast comes only after both buttons were found, so a wrong root type throws
      // ClassCastException, not the missing-view error.
      return new UiViewRichCardButtonsVerticalBinding((ConstraintLayout) rootView,
          richCardButtonPrimary, richCardButtonSecondary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds a button row whose LinearLayout root holds two MaterialButtons and a MoreButton, exposing
 * them as non-null fields. inflate builds the tree from
 * R.layout.ui_list_card_indented_button_layout and passes it to bind. bind checks the three ids in
 * order, stops at the first one not found and throws with its resource name.
 */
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
import com.avast.android.ui.view.MoreButton;
import com.google.android.material.button.MaterialButton;

public final class UiListCardIndentedButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton listCardIndentedPrimaryButton;

  @NonNull
  public final MaterialButton listCardIndentedSecondaryButton;

  @NonNull
  public final MoreButton listCardMoreButton;

  private UiListCardIndentedButtonLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton listCardIndentedPrimaryButton,
      @NonNull MaterialButton listCardIndentedSecondaryButton,
      @NonNull MoreButton listCardMoreButton) {
    this.rootView = rootView;
    this.listCardIndentedPrimaryButton = listCardIndentedPrimaryButton;
    this.listCardIndentedSecondaryButton = listCardIndentedSecondaryButton;
    this.listCardMoreButton = listCardMoreButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiListCardIndentedButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root has no container layout params until the caller adds it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiListCardIndentedButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent only supplies layout params; attaching, if asked for, happens on the next
    // lines.
    View root = inflater.inflate(R.layout.ui_list_card_indented_button_layout, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiListCardIndentedButtonLayoutBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Example: if both indented buttons are found but list_card_more_button is not, the third
    // check breaks with id left as R.id.list_card_more_button, and the exception names that entry.
    missingId: {
      id = R.id.list_card_indented_primary_button;
      MaterialButton listCardIndentedPrimaryButton = ViewBindings.findChildViewById(rootView, id);
      if (listCardIndentedPrimaryButton == null) {
        break missingId;
      }

      id = R.id.list_card_indented_secondary_button;
      MaterialButton listCardIndentedSecondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (listCardIndentedSecondaryButton == null) {
        break missingId;
      }

      id = R.id.list_card_more_button;
      MoreButton listCardMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (listCardMoreButton == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException when bind is given a root of another
      // type, even after all three children were found.
      return new UiListCardIndentedButtonLayoutBinding((LinearLayout) rootView,
          listCardIndentedPrimaryButton, listCardIndentedSecondaryButton, listCardMoreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

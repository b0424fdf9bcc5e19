/*
 * Binds a text button row whose ConstraintLayout root holds two MaterialButtons and a MoreButton,
 * exposing them as non-null fields. inflate builds the tree from
 * R.layout.ui_list_card_indented_text_button_layout and passes it to bind. bind looks the three
 * ids up in order and throws, naming the id, at the first one missing.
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
import com.avast.android.ui.view.MoreButton;
import com.google.android.material.button.MaterialButton;

public final class UiListCardIndentedTextButtonLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton listCardIndentedFirstTextButton;

  @NonNull
  public final MaterialButton listCardIndentedSecondTextButton;

  @NonNull
  public final MoreButton listCardOverflow;

  private UiListCardIndentedTextButtonLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton listCardIndentedFirstTextButton,
      @NonNull MaterialButton listCardIndentedSecondTextButton,
      @NonNull MoreButton listCardOverflow) {
    this.rootView = rootView;
    this.listCardIndentedFirstTextButton = listCardIndentedFirstTextButton;
    this.listCardIndentedSecondTextButton = listCardIndentedSecondTextButton;
    this.listCardOverflow = listCardOverflow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view given to bind, typed as ConstraintLayout so callers need no cast.
    return rootView;
  }

  @NonNull
  public static UiListCardIndentedTextButtonLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params; the caller must add getRoot() to a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiListCardIndentedTextButtonLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent shape the root's layout params, while
    // returning the layout's own root for bind.
    View root = inflater.inflate(R.layout.ui_list_card_indented_text_button_layout, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiListCardIndentedTextButtonLayoutBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Example: if list_card_indented_first_text_button is missing, the first check breaks with id
    // still set to that id, so neither later button is searched and the message names the first
    // one.
    missingId: {
      id = R.id.list_card_indented_first_text_button;
      MaterialButton listCardIndentedFirstTextButton = ViewBindings.findChildViewById(rootView, id);
      if (listCardIndentedFirstTextButton == null) {
        break missingId;
      }

      id = R.id.list_card_indented_second_text_button;
      MaterialButton listCardIndentedSecondTextButton = ViewBindings.findChildViewById(rootView, id);
      if (listCardIndentedSecondTextButton == null) {
        break missingId;
      }

      id = R.id.list_card_overflow;
      MoreButton listCardOverflow = ViewBindings.findChildViewById(rootView, id);
      if (listCardOverflow == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a ConstraintLayout, even when all
      // children were found.
      return new UiListCardIndentedTextButtonLayoutBinding((ConstraintLayout) rootView,
          listCardIndentedFirstTextButton, listCardIndentedSecondTextButton, listCardOverflow);
    }
    // The resource name, not the raw integer, goes into the exception, so the missing view can be
    // read straight from the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

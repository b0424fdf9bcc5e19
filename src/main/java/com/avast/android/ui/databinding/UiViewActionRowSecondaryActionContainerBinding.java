/*
 * Gives typed access to the four views of the action row's secondary action container, whose root
 * must be a FrameLayout. Either inflate overload creates the layout, optionally attaches it, and
 * passes the new root to bind. bind finds each child by id in order and throws with the first
 * missing id's resource name.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;

public final class UiViewActionRowSecondaryActionContainerBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root it is given, so getRoot needs no cast by
   * callers.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton actionRowSecondaryActionCriticalText;

  @NonNull
  public final ImageView actionRowSecondaryActionIcon;

  @NonNull
  public final MaterialButton actionRowSecondaryActionSecondaryText;

  @NonNull
  public final MaterialButton actionRowSecondaryActionText;

  private UiViewActionRowSecondaryActionContainerBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton actionRowSecondaryActionCriticalText,
      @NonNull ImageView actionRowSecondaryActionIcon,
      @NonNull MaterialButton actionRowSecondaryActionSecondaryText,
      @NonNull MaterialButton actionRowSecondaryActionText) {
    this.rootView = rootView;
    this.actionRowSecondaryActionCriticalText = actionRowSecondaryActionCriticalText;
    this.actionRowSecondaryActionIcon = actionRowSecondaryActionIcon;
    this.actionRowSecondaryActionSecondaryText = actionRowSecondaryActionSecondaryText;
    this.actionRowSecondaryActionText = actionRowSecondaryActionText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowSecondaryActionContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned root is detached and layout params on the layout's root
    // element are not applied until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewActionRowSecondaryActionContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root. Attaching is
    // done separately so that root, not parent, is what gets bound.
    View root = inflater.inflate(R.layout.ui_view_action_row_secondary_action_container, parent, false);
    if (attachToParent) {
      // If attachToParent is true while parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds from the layout's own root, unlike the action row bindings that bind from a parent.
   */
  @NonNull
  public static UiViewActionRowSecondaryActionContainerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it naming the first view that was not
      // found.
      id = R.id.action_row_secondary_action_critical_text;
      MaterialButton actionRowSecondaryActionCriticalText = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSecondaryActionCriticalText == null) {
        break missingId;
      }

      id = R.id.action_row_secondary_action_icon;
      ImageView actionRowSecondaryActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSecondaryActionIcon == null) {
        break missingId;
      }

      id = R.id.action_row_secondary_action_secondary_text;
      MaterialButton actionRowSecondaryActionSecondaryText = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSecondaryActionSecondaryText == null) {
        break missingId;
      }

      id = R.id.action_row_secondary_action_text;
      MaterialButton actionRowSecondaryActionText = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSecondaryActionText == null) {
        break missingId;
      }

      // The cast assumes rootView is a FrameLayout; any other view type throws ClassCastException
      // here, after all four lookups have succeeded.
      return new UiViewActionRowSecondaryActionContainerBinding((FrameLayout) rootView,
          actionRowSecondaryActionCriticalText, actionRowSecondaryActionIcon,
          actionRowSecondaryActionSecondaryText, actionRowSecondaryActionText);
    }
    // Resolves the id to its resource name so the message identifies the missing view rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

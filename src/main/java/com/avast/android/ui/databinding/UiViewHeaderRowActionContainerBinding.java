/*
 * Binds the header row's action container, a layout rooted in a FrameLayout that holds an icon and
 * three text buttons. Either inflate overload creates a fresh root without attaching it,
 * optionally adds it to a parent, and passes it to bind. bind finds the four child views in a
 * fixed order, casts the root to FrameLayout, and keeps all five references in final fields. A
 * missing child stops binding with an exception that names its resource id.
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

public final class UiViewHeaderRowActionContainerBinding implements ViewBinding {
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

  private UiViewHeaderRowActionContainerBinding(@NonNull FrameLayout rootView,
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
  public static UiViewHeaderRowActionContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached copy; the caller adds it to a hierarchy later, if it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewHeaderRowActionContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while passing false lets the inflater derive layout params from parent without
    // adding the view; the explicit addView then attaches it only when asked, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.ui_view_header_row_action_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewHeaderRowActionContainerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be reported by name.
    int id;
    // The first null lookup exits this block with id pointing at that view, so the statements
    // after the block run only on failure.
    missingId: {
      id = R.id.action_row_secondary_action_critical_text;
      // Finds the view among rootView's descendants only; a root that itself carried this id would
      // not satisfy the lookup.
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

      // The cast assumes the layout root is a FrameLayout; another root type throws
      // ClassCastException even though all four children were found.
      return new UiViewHeaderRowActionContainerBinding((FrameLayout) rootView,
          actionRowSecondaryActionCriticalText, actionRowSecondaryActionIcon,
          actionRowSecondaryActionSecondaryText, actionRowSecondaryActionText);
    }
    // Example: an icon-less layout breaks at the second lookup, id holds
    // R.id.action_row_secondary_action_icon, and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the expandable section of a multi-line action row. inflate attaches the layout to a
 * caller-supplied parent and binds that parent as the root, and bind requires a content container
 * and a separator to be present under it. The content container is exposed as a FrameLayout, and
 * this class adds nothing to it.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

public final class UiViewActionRowMultiLineExpandableBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout actionRowExpandableContentContainer;

  @NonNull
  public final View actionRowExpandableSeparator;

  private UiViewActionRowMultiLineExpandableBinding(@NonNull View rootView,
      @NonNull FrameLayout actionRowExpandableContentContainer,
      @NonNull View actionRowExpandableSeparator) {
    this.rootView = rootView;
    this.actionRowExpandableContentContainer = actionRowExpandableContentContainer;
    this.actionRowExpandableSeparator = actionRowExpandableSeparator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowMultiLineExpandableBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check is explicit because the annotation alone does not stop a null at runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the layout's views to parent, so the returned binding's root is parent itself and
    // not a newly created view.
    inflater.inflate(R.layout.ui_view_action_row_multi_line_expandable, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewActionRowMultiLineExpandableBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // If the content container is absent, the separator is never looked up and the message names
      // action_row_expandable_content_container.
      id = R.id.action_row_expandable_content_container;
      FrameLayout actionRowExpandableContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionRowExpandableContentContainer == null) {
        break missingId;
      }

      id = R.id.action_row_expandable_separator;
      View actionRowExpandableSeparator = ViewBindings.findChildViewById(rootView, id);
      if (actionRowExpandableSeparator == null) {
        break missingId;
      }

      return new UiViewActionRowMultiLineExpandableBinding(rootView,
          actionRowExpandableContentContainer, actionRowExpandableSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

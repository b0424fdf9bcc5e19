/*
 * Binds the views of the ui_view_action_row_icons layout to typed fields. inflate creates the
 * layout and hands its root to bind, and bind looks up five required children by id, building the
 * holder only when all of them are present. The fields are final, so callers read the public
 * fields and getRoot instead of calling findViewById again. If any child is absent, bind throws
 * before any instance is created, and the message names the first missing id.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.ImageWithBadge;

public final class UiViewActionRowIconsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageWithBadge actionRowIcon;

  @NonNull
  public final FrameLayout actionRowIconContainer;

  @NonNull
  public final ImageView actionRowLargeThumbnail;

  @NonNull
  public final ImageView actionRowSmallIcon;

  @NonNull
  public final ImageView actionRowSmallThumbnail;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null.
   */
  private UiViewActionRowIconsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageWithBadge actionRowIcon, @NonNull FrameLayout actionRowIconContainer,
      @NonNull ImageView actionRowLargeThumbnail, @NonNull ImageView actionRowSmallIcon,
      @NonNull ImageView actionRowSmallThumbnail) {
    this.rootView = rootView;
    this.actionRowIcon = actionRowIcon;
    this.actionRowIconContainer = actionRowIconContainer;
    this.actionRowLargeThumbnail = actionRowLargeThumbnail;
    this.actionRowSmallIcon = actionRowSmallIcon;
    this.actionRowSmallThumbnail = actionRowSmallThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowIconsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // layout_* attributes are dropped until the caller adds it somewhere with its own params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiViewActionRowIconsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view by hand keeps parent's layout params on the root
    // while attachToParent decides the attachment; parent must be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.ui_view_action_row_icons, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiViewActionRowIconsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in a fixed order, so if both action_row_icon and action_row_small_icon are
      // absent, the message names action_row_icon.
      id = R.id.action_row_icon;
      ImageWithBadge actionRowIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionRowIcon == null) {
        break missingId;
      }

      id = R.id.action_row_icon_container;
      FrameLayout actionRowIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionRowIconContainer == null) {
        break missingId;
      }

      id = R.id.action_row_large_thumbnail;
      ImageView actionRowLargeThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (actionRowLargeThumbnail == null) {
        break missingId;
      }

      id = R.id.action_row_small_icon;
      ImageView actionRowSmallIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSmallIcon == null) {
        break missingId;
      }

      id = R.id.action_row_small_thumbnail;
      ImageView actionRowSmallThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSmallThumbnail == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after every lookup has passed.
      return new UiViewActionRowIconsBinding((ConstraintLayout) rootView, actionRowIcon,
          actionRowIconContainer, actionRowLargeThumbnail, actionRowSmallIcon,
          actionRowSmallThumbnail);
    }
    // getResourceName yields the full package:type/entry name, so the exception message points at
    // the exact id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

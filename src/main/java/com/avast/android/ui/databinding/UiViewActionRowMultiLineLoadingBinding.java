/*
 * Binds the loading variant of a multi-line action row, whose layout carries a progress indicator
 * and a repeat-loading image next to the title, subtitle, badge and icon views. inflate adds the
 * layout to a caller-supplied parent and binds that parent. bind resolves each required child by
 * id in a fixed order and hands the start section to UiViewActionRowStartBinding. The end section
 * is exposed only as its FrameLayout container, without a nested binding, and any missing view
 * stops bind with an exception that names the first absent id.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.ImageWithBadge;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewActionRowMultiLineLoadingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView actionRowBadge;

  @NonNull
  public final Space actionRowEndMarginSpace;

  @NonNull
  public final FrameLayout actionRowFocusedOverlay;

  /**
   * The icon view is held directly rather than behind a stub, so it exists in the hierarchy as
   * soon as bind returns.
   */
  @NonNull
  public final ImageWithBadge actionRowIcon;

  @NonNull
  public final FrameLayout actionRowIconContainer;

  @NonNull
  public final MaterialTextView actionRowLabel;

  @NonNull
  public final FrameLayout actionRowMiddleActionContainer;

  /**
   * The progress indicator and the repeat-loading image are both required; bind fails if the
   * layout lacks either one.
   */
  @NonNull
  public final ProgressBar actionRowProgressCircle;

  @NonNull
  public final ImageView actionRowRepeatLoadingImage;

  @NonNull
  public final View actionRowSeparator;

  @NonNull
  public final MaterialTextView actionRowSubtitle;

  @NonNull
  public final MaterialTextView actionRowTitle;

  /**
   * Only the container is bound for the end section; anything placed inside it is reached through
   * this FrameLayout.
   */
  @NonNull
  public final FrameLayout uiViewActionRowEndContainer;

  @NonNull
  public final UiViewActionRowStartBinding uiViewActionRowStart;

  @NonNull
  public final FrameLayout uiViewActionRowStartContainer;

  private UiViewActionRowMultiLineLoadingBinding(@NonNull View rootView,
      @NonNull MaterialTextView actionRowBadge, @NonNull Space actionRowEndMarginSpace,
      @NonNull FrameLayout actionRowFocusedOverlay, @NonNull ImageWithBadge actionRowIcon,
      @NonNull FrameLayout actionRowIconContainer, @NonNull MaterialTextView actionRowLabel,
      @NonNull FrameLayout actionRowMiddleActionContainer,
      @NonNull ProgressBar actionRowProgressCircle,
      @NonNull ImageView actionRowRepeatLoadingImage, @NonNull View actionRowSeparator,
      @NonNull MaterialTextView actionRowSubtitle, @NonNull MaterialTextView actionRowTitle,
      @NonNull FrameLayout uiViewActionRowEndContainer,
      @NonNull UiViewActionRowStartBinding uiViewActionRowStart,
      @NonNull FrameLayout uiViewActionRowStartContainer) {
    this.rootView = rootView;
    this.actionRowBadge = actionRowBadge;
    this.actionRowEndMarginSpace = actionRowEndMarginSpace;
    this.actionRowFocusedOverlay = actionRowFocusedOverlay;
    this.actionRowIcon = actionRowIcon;
    this.actionRowIconContainer = actionRowIconContainer;
    this.actionRowLabel = actionRowLabel;
    this.actionRowMiddleActionContainer = actionRowMiddleActionContainer;
    this.actionRowProgressCircle = actionRowProgressCircle;
    this.actionRowRepeatLoadingImage = actionRowRepeatLoadingImage;
    this.actionRowSeparator = actionRowSeparator;
    this.actionRowSubtitle = actionRowSubtitle;
    this.actionRowTitle = actionRowTitle;
    this.uiViewActionRowEndContainer = uiViewActionRowEndContainer;
    this.uiViewActionRowStart = uiViewActionRowStart;
    this.uiViewActionRowStartContainer = uiViewActionRowStartContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowMultiLineLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected explicitly because @NonNull is not checked at runtime.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflating with a parent attaches the views to it, and bind receives parent, so getRoot
    // returns the caller's container.
    inflater.inflate(R.layout.ui_view_action_row_multi_line_loading, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewActionRowMultiLineLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Order matters for error reporting: if both action_row_progress_circle and action_row_title
      // are missing, the exception names action_row_progress_circle, the earlier lookup.
      id = R.id.action_row_badge;
      MaterialTextView actionRowBadge = ViewBindings.findChildViewById(rootView, id);
      if (actionRowBadge == null) {
        break missingId;
      }

      id = R.id.action_row_end_margin_space;
      Space actionRowEndMarginSpace = ViewBindings.findChildViewById(rootView, id);
      if (actionRowEndMarginSpace == null) {
        break missingId;
      }

      id = R.id.action_row_focused_overlay;
      FrameLayout actionRowFocusedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (actionRowFocusedOverlay == null) {
        break missingId;
      }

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

      id = R.id.action_row_label;
      MaterialTextView actionRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionRowLabel == null) {
        break missingId;
      }

      id = R.id.action_row_middle_action_container;
      FrameLayout actionRowMiddleActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionRowMiddleActionContainer == null) {
        break missingId;
      }

      id = R.id.action_row_progress_circle;
      ProgressBar actionRowProgressCircle = ViewBindings.findChildViewById(rootView, id);
      if (actionRowProgressCircle == null) {
        break missingId;
      }

      id = R.id.action_row_repeat_loading_image;
      ImageView actionRowRepeatLoadingImage = ViewBindings.findChildViewById(rootView, id);
      if (actionRowRepeatLoadingImage == null) {
        break missingId;
      }

      id = R.id.action_row_separator;
      View actionRowSeparator = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSeparator == null) {
        break missingId;
      }

      id = R.id.action_row_subtitle;
      MaterialTextView actionRowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSubtitle == null) {
        break missingId;
      }

      id = R.id.action_row_title;
      MaterialTextView actionRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionRowTitle == null) {
        break missingId;
      }

      id = R.id.ui_view_action_row_end_container;
      FrameLayout uiViewActionRowEndContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowEndContainer == null) {
        break missingId;
      }

      id = R.id.ui_view_action_row_start;
      // The start section's root is found first and then handed to its own binding class; an
      // exception from that call escapes before ui_view_action_row_start_container is checked.
      View uiViewActionRowStart = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowStart == null) {
        break missingId;
      }
      UiViewActionRowStartBinding binduiViewActionRowStart = UiViewActionRowStartBinding.bind(uiViewActionRowStart);

      id = R.id.ui_view_action_row_start_container;
      FrameLayout uiViewActionRowStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowStartContainer == null) {
        break missingId;
      }

      // No cast is applied to rootView, so any View type that contains the required children can
      // serve as the root.
      return new UiViewActionRowMultiLineLoadingBinding(rootView, actionRowBadge,
          actionRowEndMarginSpace, actionRowFocusedOverlay, actionRowIcon, actionRowIconContainer,
          actionRowLabel, actionRowMiddleActionContainer, actionRowProgressCircle,
          actionRowRepeatLoadingImage, actionRowSeparator, actionRowSubtitle, actionRowTitle,
          uiViewActionRowEndContainer, binduiViewActionRowStart, uiViewActionRowStartContainer);
    }
    // Only reached after a break; id still holds the lookup that failed, and it is turned into its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

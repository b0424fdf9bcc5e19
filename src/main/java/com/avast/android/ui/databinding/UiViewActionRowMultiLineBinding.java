/*
 * Binds a multi-line action row whose views are inflated straight into a caller-supplied
 * container, so that container itself becomes the binding root. inflate adds the layout to the
 * parent and passes the parent to bind. bind looks up each required child by id in a fixed order,
 * wraps the start and end sections in their own binding classes, and returns a holder only if
 * every lookup succeeds. Two of the fields are ViewStubs that stay uninflated here; bind only
 * records the stubs.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewActionRowMultiLineBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView actionRowBadge;

  @NonNull
  public final Space actionRowEndMarginSpace;

  @NonNull
  public final FrameLayout actionRowFocusedOverlay;

  @NonNull
  public final ImageView actionRowIconBadge;

  @NonNull
  public final MaterialTextView actionRowLabel;

  @NonNull
  public final FrameLayout actionRowMiddleActionContainer;

  /**
   * bind leaves this stub uninflated; once ViewStub.inflate runs, the stub removes itself from the
   * hierarchy and this reference no longer points at anything on screen, so later code should keep
   * the view that inflate returns.
   */
  @NonNull
  public final ViewStub actionRowSecondaryActionContainer;

  @NonNull
  public final View actionRowSeparator;

  @NonNull
  public final MaterialTextView actionRowSubtitle;

  @NonNull
  public final ImageView actionRowSubtitleImage;

  @NonNull
  public final LinearLayout actionRowSubtitleLayout;

  @NonNull
  public final MaterialTextView actionRowTitle;

  @NonNull
  public final LinearLayout badgeContainer;

  /**
   * Nested binding built from the view with id ui_view_action_row_end; its inner views are reached
   * through this object rather than through the root.
   */
  @NonNull
  public final UiViewActionRowEndBinding uiViewActionRowEnd;

  @NonNull
  public final FrameLayout uiViewActionRowEndContainer;

  /**
   * Another stub that bind leaves uninflated; the same rule applies as for
   * actionRowSecondaryActionContainer, since inflating it detaches the stub.
   */
  @NonNull
  public final ViewStub uiViewActionRowIcons;

  @NonNull
  public final UiViewActionRowStartBinding uiViewActionRowStart;

  @NonNull
  public final FrameLayout uiViewActionRowStartContainer;

  private UiViewActionRowMultiLineBinding(@NonNull View rootView,
      @NonNull MaterialTextView actionRowBadge, @NonNull Space actionRowEndMarginSpace,
      @NonNull FrameLayout actionRowFocusedOverlay, @NonNull ImageView actionRowIconBadge,
      @NonNull MaterialTextView actionRowLabel,
      @NonNull FrameLayout actionRowMiddleActionContainer,
      @NonNull ViewStub actionRowSecondaryActionContainer, @NonNull View actionRowSeparator,
      @NonNull MaterialTextView actionRowSubtitle, @NonNull ImageView actionRowSubtitleImage,
      @NonNull LinearLayout actionRowSubtitleLayout, @NonNull MaterialTextView actionRowTitle,
      @NonNull LinearLayout badgeContainer, @NonNull UiViewActionRowEndBinding uiViewActionRowEnd,
      @NonNull FrameLayout uiViewActionRowEndContainer, @NonNull ViewStub uiViewActionRowIcons,
      @NonNull UiViewActionRowStartBinding uiViewActionRowStart,
      @NonNull FrameLayout uiViewActionRowStartContainer) {
    this.rootView = rootView;
    this.actionRowBadge = actionRowBadge;
    this.actionRowEndMarginSpace = actionRowEndMarginSpace;
    this.actionRowFocusedOverlay = actionRowFocusedOverlay;
    this.actionRowIconBadge = actionRowIconBadge;
    this.actionRowLabel = actionRowLabel;
    this.actionRowMiddleActionContainer = actionRowMiddleActionContainer;
    this.actionRowSecondaryActionContainer = actionRowSecondaryActionContainer;
    this.actionRowSeparator = actionRowSeparator;
    this.actionRowSubtitle = actionRowSubtitle;
    this.actionRowSubtitleImage = actionRowSubtitleImage;
    this.actionRowSubtitleLayout = actionRowSubtitleLayout;
    this.actionRowTitle = actionRowTitle;
    this.badgeContainer = badgeContainer;
    this.uiViewActionRowEnd = uiViewActionRowEnd;
    this.uiViewActionRowEndContainer = uiViewActionRowEndContainer;
    this.uiViewActionRowIcons = uiViewActionRowIcons;
    this.uiViewActionRowStart = uiViewActionRowStart;
    this.uiViewActionRowStartContainer = uiViewActionRowStartContainer;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowMultiLineBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here before
    // the inflater would use it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent, and bind then runs on
    // parent, so getRoot returns the caller's container rather than a new view; calling this twice
    // on one parent adds the views again.
    inflater.inflate(R.layout.ui_view_action_row_multi_line, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewActionRowMultiLineBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      // Ids are checked in the order listed; if both action_row_title and badge_container are
      // absent, the exception names action_row_title because the block is left at the first
      // failure.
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

      id = R.id.action_row_icon_badge;
      ImageView actionRowIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (actionRowIconBadge == null) {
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

      id = R.id.action_row_secondary_action_container;
      ViewStub actionRowSecondaryActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSecondaryActionContainer == null) {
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

      id = R.id.action_row_subtitle_image;
      ImageView actionRowSubtitleImage = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSubtitleImage == null) {
        break missingId;
      }

      id = R.id.action_row_subtitle_layout;
      LinearLayout actionRowSubtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSubtitleLayout == null) {
        break missingId;
      }

      id = R.id.action_row_title;
      MaterialTextView actionRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (actionRowTitle == null) {
        break missingId;
      }

      id = R.id.badge_container;
      LinearLayout badgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainer == null) {
        break missingId;
      }

      id = R.id.ui_view_action_row_end;
      // Here the code checks only that the end section's root exists; its inner views are resolved
      // by UiViewActionRowEndBinding.bind on the next step.
      View uiViewActionRowEnd = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowEnd == null) {
        break missingId;
      }
      // An exception thrown from the nested bind is not caught, so it propagates before the
      // remaining ids below are checked.
      UiViewActionRowEndBinding binduiViewActionRowEnd = UiViewActionRowEndBinding.bind(uiViewActionRowEnd);

      id = R.id.ui_view_action_row_end_container;
      FrameLayout uiViewActionRowEndContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowEndContainer == null) {
        break missingId;
      }

      id = R.id.ui_view_action_row_icons;
      ViewStub uiViewActionRowIcons = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowIcons == null) {
        break missingId;
      }

      id = R.id.ui_view_action_row_start;
      View uiViewActionRowStart = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowStart == null) {
        break missingId;
      }
      // The start section is delegated in the same way, and this happens before
      // ui_view_action_row_start_container is looked up, so a failure inside it is reported first.
      UiViewActionRowStartBinding binduiViewActionRowStart = UiViewActionRowStartBinding.bind(uiViewActionRowStart);

      id = R.id.ui_view_action_row_start_container;
      FrameLayout uiViewActionRowStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowStartContainer == null) {
        break missingId;
      }

      // rootView is stored as a plain View with no cast, so any container type passed by inflate
      // or by a caller works as the root.
      return new UiViewActionRowMultiLineBinding(rootView, actionRowBadge, actionRowEndMarginSpace,
          actionRowFocusedOverlay, actionRowIconBadge, actionRowLabel,
          actionRowMiddleActionContainer, actionRowSecondaryActionContainer, actionRowSeparator,
          actionRowSubtitle, actionRowSubtitleImage, actionRowSubtitleLayout, actionRowTitle,
          badgeContainer, binduiViewActionRowEnd, uiViewActionRowEndContainer, uiViewActionRowIcons,
          binduiViewActionRowStart, uiViewActionRowStartContainer);
    }
    // Reached only through a break, with id holding the failed lookup; getResourceName turns it
    // into the package:type/entry name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

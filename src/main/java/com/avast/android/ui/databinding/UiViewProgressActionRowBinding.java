/*
 * Binds the progress action row layout, which is merged into a caller-supplied parent. inflate
 * adds the row's views to that parent and binds the parent; bind then resolves eleven child views
 * by ID, including text views, a progress bar, two frame containers, a spacer and two ViewStubs
 * for optional content. The lookups run one after another and the first missing ID stops bind with
 * an exception naming it, so callers only ever get a binding with all eleven fields set.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.AnimatedProgressBar;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewProgressActionRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView actionRowBadge;

  @NonNull
  public final Space actionRowEndMarginSpace;

  @NonNull
  public final FrameLayout actionRowFocusedOverlay;

  @NonNull
  public final MaterialTextView actionRowLabel;

  @NonNull
  public final AnimatedProgressBar actionRowProgressBar;

  /**
   * Stored as the stub found at bind time; inflating a ViewStub removes it from its parent, so
   * after that this field refers to a detached stub and the inflated view must be reached through
   * what inflate returns.
   */
  @NonNull
  public final ViewStub actionRowSecondaryActionContainer;

  @NonNull
  public final View actionRowSeparator;

  @NonNull
  public final MaterialTextView actionRowSubtitle;

  @NonNull
  public final MaterialTextView actionRowTitle;

  @NonNull
  public final FrameLayout uiViewActionRowEndContainer;

  /**
   * Same as the secondary-action stub: this reference is part of the tree only until the stub is
   * inflated.
   */
  @NonNull
  public final ViewStub uiViewActionRowIcons;

  private UiViewProgressActionRowBinding(@NonNull View rootView,
      @NonNull MaterialTextView actionRowBadge, @NonNull Space actionRowEndMarginSpace,
      @NonNull FrameLayout actionRowFocusedOverlay, @NonNull MaterialTextView actionRowLabel,
      @NonNull AnimatedProgressBar actionRowProgressBar,
      @NonNull ViewStub actionRowSecondaryActionContainer, @NonNull View actionRowSeparator,
      @NonNull MaterialTextView actionRowSubtitle, @NonNull MaterialTextView actionRowTitle,
      @NonNull FrameLayout uiViewActionRowEndContainer, @NonNull ViewStub uiViewActionRowIcons) {
    this.rootView = rootView;
    this.actionRowBadge = actionRowBadge;
    this.actionRowEndMarginSpace = actionRowEndMarginSpace;
    this.actionRowFocusedOverlay = actionRowFocusedOverlay;
    this.actionRowLabel = actionRowLabel;
    this.actionRowProgressBar = actionRowProgressBar;
    this.actionRowSecondaryActionContainer = actionRowSecondaryActionContainer;
    this.actionRowSeparator = actionRowSeparator;
    this.actionRowSubtitle = actionRowSubtitle;
    this.actionRowTitle = actionRowTitle;
    this.uiViewActionRowEndContainer = uiViewActionRowEndContainer;
    this.uiViewActionRowIcons = uiViewActionRowIcons;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Looks up the eleven IDs in declaration order, badge first and icons stub last, writing each ID
   * into id before its search so that a break leaves id on the view that was missing.
   */
  @NonNull
  public static UiViewProgressActionRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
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

      id = R.id.action_row_label;
      MaterialTextView actionRowLabel = ViewBindings.findChildViewById(rootView, id);
      if (actionRowLabel == null) {
        break missingId;
      }

      id = R.id.action_row_progress_bar;
      AnimatedProgressBar actionRowProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (actionRowProgressBar == null) {
        break missingId;
      }

      // A ViewStub only sits in the tree until it is inflated, so bind expects a row whose stubs
      // have not yet been inflated; if this ID is absent the block breaks like any other missing
      // view.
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

      id = R.id.ui_view_action_row_icons;
      ViewStub uiViewActionRowIcons = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowIcons == null) {
        break missingId;
      }

      return new UiViewProgressActionRowBinding(rootView, actionRowBadge, actionRowEndMarginSpace,
          actionRowFocusedOverlay, actionRowLabel, actionRowProgressBar,
          actionRowSecondaryActionContainer, actionRowSeparator, actionRowSubtitle, actionRowTitle,
          uiViewActionRowEndContainer, uiViewActionRowIcons);
    }
    // Example: in a row lacking action_row_label, the badge, spacer and overlay lookups pass, the
    // fourth breaks, and the message is the fixed prefix followed by the label ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The row's views go into parent rather than into a new root, so getRoot later returns parent
   * and bind's lookups search everything beneath it, views it held before included.
   */
  @NonNull
  public static UiViewProgressActionRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_progress_action_row, parent);
    return bind(parent);
  }
}

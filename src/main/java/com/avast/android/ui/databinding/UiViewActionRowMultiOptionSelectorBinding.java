/*
 * Holds typed references to the views of the multi-option selector action row so callers skip
 * repeated id lookups. bind checks every required id under a given root in a fixed order and
 * builds the binding only when all twenty are found. Otherwise it throws with the resource name of
 * the first missing id. inflate adds the layout's content to a caller-supplied parent and then
 * binds from that parent, so the parent becomes the binding's root. The start and end rows are
 * held as nested bindings built from their own bind methods rather than as plain views.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.list.internal.OptionListView;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewActionRowMultiOptionSelectorBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; after inflate this is the caller's parent, not
   * a view created here.
   */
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

  @NonNull
  public final OptionListView actionRowOptionView;

  /**
   * Holds the stub itself; inflating a ViewStub removes it from its parent, so afterwards this
   * reference no longer points into the live layout.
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

  @NonNull
  public final Barrier badgeContainerBarrier;

  /**
   * A nested binding wrapped around the included view, not the view itself; that view is reached
   * through its getRoot.
   */
  @NonNull
  public final UiViewActionRowEndBinding uiViewActionRowEnd;

  @NonNull
  public final FrameLayout uiViewActionRowEndContainer;

  /**
   * Also a stub, so the icons are not in the hierarchy until something inflates it.
   */
  @NonNull
  public final ViewStub uiViewActionRowIcons;

  @NonNull
  public final UiViewActionRowStartBinding uiViewActionRowStart;

  @NonNull
  public final FrameLayout uiViewActionRowStartContainer;

  /**
   * Private, so bind is the only way to get an instance, and every argument has already passed its
   * null check there.
   */
  private UiViewActionRowMultiOptionSelectorBinding(@NonNull View rootView,
      @NonNull MaterialTextView actionRowBadge, @NonNull Space actionRowEndMarginSpace,
      @NonNull FrameLayout actionRowFocusedOverlay, @NonNull ImageView actionRowIconBadge,
      @NonNull MaterialTextView actionRowLabel,
      @NonNull FrameLayout actionRowMiddleActionContainer,
      @NonNull OptionListView actionRowOptionView,
      @NonNull ViewStub actionRowSecondaryActionContainer, @NonNull View actionRowSeparator,
      @NonNull MaterialTextView actionRowSubtitle, @NonNull ImageView actionRowSubtitleImage,
      @NonNull LinearLayout actionRowSubtitleLayout, @NonNull MaterialTextView actionRowTitle,
      @NonNull LinearLayout badgeContainer, @NonNull Barrier badgeContainerBarrier,
      @NonNull UiViewActionRowEndBinding uiViewActionRowEnd,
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
    this.actionRowOptionView = actionRowOptionView;
    this.actionRowSecondaryActionContainer = actionRowSecondaryActionContainer;
    this.actionRowSeparator = actionRowSeparator;
    this.actionRowSubtitle = actionRowSubtitle;
    this.actionRowSubtitleImage = actionRowSubtitleImage;
    this.actionRowSubtitleLayout = actionRowSubtitleLayout;
    this.actionRowTitle = actionRowTitle;
    this.badgeContainer = badgeContainer;
    this.badgeContainerBarrier = badgeContainerBarrier;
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

  /**
   * Each lookup goes through ViewBindings.findChildViewById, which searches rootView's descendants
   * but never matches rootView itself. A view found under the right id but of another type fails
   * with ClassCastException at its assignment.
   */
  @NonNull
  public static UiViewActionRowMultiOptionSelectorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that on a break it still names the view that was not
      // found. If action_row_badge is absent, the block is left at this first check with id equal
      // to R.id.action_row_badge, and no later id is looked up.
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

      id = R.id.action_row_option_view;
      OptionListView actionRowOptionView = ViewBindings.findChildViewById(rootView, id);
      if (actionRowOptionView == null) {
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

      id = R.id.badge_container_barrier;
      Barrier badgeContainerBarrier = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainerBarrier == null) {
        break missingId;
      }

      id = R.id.ui_view_action_row_end;
      // Found as a plain View and wrapped by its own binding straight away, before the remaining
      // ids are checked.
      View uiViewActionRowEnd = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowEnd == null) {
        break missingId;
      }
      UiViewActionRowEndBinding binding_uiViewActionRowEnd = UiViewActionRowEndBinding.bind(uiViewActionRowEnd);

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
      // UiViewActionRowStartBinding.bind only rejects null, and the view was just checked, so this
      // wrap always succeeds here.
      UiViewActionRowStartBinding binding_uiViewActionRowStart = UiViewActionRowStartBinding.bind(uiViewActionRowStart);

      id = R.id.ui_view_action_row_start_container;
      FrameLayout uiViewActionRowStartContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiViewActionRowStartContainer == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed; the nested bindings, not the raw included
      // views, go into the constructor.
      return new UiViewActionRowMultiOptionSelectorBinding(rootView, actionRowBadge,
          actionRowEndMarginSpace, actionRowFocusedOverlay, actionRowIconBadge, actionRowLabel,
          actionRowMiddleActionContainer, actionRowOptionView, actionRowSecondaryActionContainer,
          actionRowSeparator, actionRowSubtitle, actionRowSubtitleImage, actionRowSubtitleLayout,
          actionRowTitle, badgeContainer, badgeContainerBarrier, binding_uiViewActionRowEnd,
          uiViewActionRowEndContainer, uiViewActionRowIcons, binding_uiViewActionRowStart,
          uiViewActionRowStartContainer);
    }
    // Turns the numeric id into its resource name, in package:type/entry form, so the exception
    // message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UiViewActionRowMultiOptionSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here, with a message
    // naming it, before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }

    // With a non-null root and no attach flag, LayoutInflater adds the inflated content to parent.
    // The returned view is ignored because the lookups start from parent.
    inflater.inflate(R.layout.ui_view_action_row_multi_option_selector, parent);
    // The binding is rooted at parent, so getRoot returns the caller's container. A missing id
    // fails as in bind, but only after the content has already been added to parent.
    return bind(parent);
  }
}

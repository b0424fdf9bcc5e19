/*
 * Binds the header row layout into a caller-supplied parent. inflate attaches the layout's views
 * to that parent and binds the parent, so the binding's root is the caller's container. bind
 * requires eight descendants, found in a fixed order: a ViewStub for the secondary action, two
 * Space views, two FrameLayouts, a separator View and the title and subtitle text views. The final
 * fields then give typed access to each of them, and binding fails on the first one that is
 * absent.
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
import com.google.android.material.textview.MaterialTextView;

public final class UiViewHeaderRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ViewStub actionRowSecondaryActionContainer;

  /**
   * Space views take up room without drawing, yet bind still requires them by id.
   */
  @NonNull
  public final Space headerRowEndMarginSpace;

  @NonNull
  public final FrameLayout headerRowFocusedOverlay;

  @NonNull
  public final Space headerRowIndent;

  @NonNull
  public final View headerRowSeparator;

  @NonNull
  public final MaterialTextView headerRowSubtitle;

  @NonNull
  public final FrameLayout headerRowSwitchContainer;

  @NonNull
  public final MaterialTextView headerRowTitle;

  private UiViewHeaderRowBinding(@NonNull View rootView,
      @NonNull ViewStub actionRowSecondaryActionContainer,
      @NonNull Space headerRowEndMarginSpace, @NonNull FrameLayout headerRowFocusedOverlay,
      @NonNull Space headerRowIndent, @NonNull View headerRowSeparator,
      @NonNull MaterialTextView headerRowSubtitle,
      @NonNull FrameLayout headerRowSwitchContainer, @NonNull MaterialTextView headerRowTitle) {
    this.rootView = rootView;
    this.actionRowSecondaryActionContainer = actionRowSecondaryActionContainer;
    this.headerRowEndMarginSpace = headerRowEndMarginSpace;
    this.headerRowFocusedOverlay = headerRowFocusedOverlay;
    this.headerRowIndent = headerRowIndent;
    this.headerRowSeparator = headerRowSeparator;
    this.headerRowSubtitle = headerRowSubtitle;
    this.headerRowSwitchContainer = headerRowSwitchContainer;
    this.headerRowTitle = headerRowTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewHeaderRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit guard, because @NonNull does not prevent a null argument at run time.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Adds the header row's views to parent, since the root is non-null and no attach flag is
    // given; parent is then the tree that bind searches.
    inflater.inflate(R.layout.ui_view_header_row, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewHeaderRowBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks here with id left at the failing view, so the exception reports
    // exactly the first absent id.
    missingId: {
      id = R.id.action_row_secondary_action_container;
      // Lookups search rootView's descendants; a stub that has already been inflated is gone from
      // the tree, so binding after that inflation would break at this step.
      ViewStub actionRowSecondaryActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionRowSecondaryActionContainer == null) {
        break missingId;
      }

      id = R.id.header_row_end_margin_space;
      Space headerRowEndMarginSpace = ViewBindings.findChildViewById(rootView, id);
      if (headerRowEndMarginSpace == null) {
        break missingId;
      }

      id = R.id.header_row_focused_overlay;
      FrameLayout headerRowFocusedOverlay = ViewBindings.findChildViewById(rootView, id);
      if (headerRowFocusedOverlay == null) {
        break missingId;
      }

      id = R.id.header_row_indent;
      Space headerRowIndent = ViewBindings.findChildViewById(rootView, id);
      if (headerRowIndent == null) {
        break missingId;
      }

      id = R.id.header_row_separator;
      View headerRowSeparator = ViewBindings.findChildViewById(rootView, id);
      if (headerRowSeparator == null) {
        break missingId;
      }

      id = R.id.header_row_subtitle;
      MaterialTextView headerRowSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerRowSubtitle == null) {
        break missingId;
      }

      id = R.id.header_row_switch_container;
      FrameLayout headerRowSwitchContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerRowSwitchContainer == null) {
        break missingId;
      }

      id = R.id.header_row_title;
      MaterialTextView headerRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerRowTitle == null) {
        break missingId;
      }

      // All eight references are non-null here, so every @NonNull field holds.
      return new UiViewHeaderRowBinding(rootView, actionRowSecondaryActionContainer,
          headerRowEndMarginSpace, headerRowFocusedOverlay, headerRowIndent, headerRowSeparator,
          headerRowSubtitle, headerRowSwitchContainer, headerRowTitle);
    }
    // Example: without the separator, lookups one to four succeed, the fifth breaks with id at
    // R.id.header_row_separator, and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the list-card layout, which is merged into a parent supplied by the caller. inflate adds
 * the layout's views to that parent and then runs bind on it; bind searches below the given root
 * for seven plain views and two included sub-layouts, wrapping each sub-layout in its own binding
 * class. All nine lookups must succeed, otherwise bind throws naming the first missing ID, so a
 * partially bound card is never returned.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.AnchoredButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewListCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView listCardActionDescription;

  @NonNull
  public final AnchoredButton listCardButtons;

  @NonNull
  public final ViewFlipper listCardFlipper;

  @NonNull
  public final ImageView listCardIcon;

  @NonNull
  public final View listCardSeparator;

  @NonNull
  public final MaterialTextView listCardSubtitle;

  @NonNull
  public final MaterialTextView listCardTitle;

  /**
   * Holds a nested binding built from the included button layout, so its inner views are reached
   * through this field rather than through the root.
   */
  @NonNull
  public final UiListCardIndentedButtonLayoutBinding uiListCardIndentedButtonLayout;

  @NonNull
  public final UiListCardIndentedTextButtonLayoutBinding uiListCardIndentedTextButtonLayout;

  private UiViewListCardBinding(@NonNull View rootView,
      @NonNull MaterialTextView listCardActionDescription, @NonNull AnchoredButton listCardButtons,
      @NonNull ViewFlipper listCardFlipper, @NonNull ImageView listCardIcon,
      @NonNull View listCardSeparator, @NonNull MaterialTextView listCardSubtitle,
      @NonNull MaterialTextView listCardTitle,
      @NonNull UiListCardIndentedButtonLayoutBinding uiListCardIndentedButtonLayout,
      @NonNull UiListCardIndentedTextButtonLayoutBinding uiListCardIndentedTextButtonLayout) {
    this.rootView = rootView;
    this.listCardActionDescription = listCardActionDescription;
    this.listCardButtons = listCardButtons;
    this.listCardFlipper = listCardFlipper;
    this.listCardIcon = listCardIcon;
    this.listCardSeparator = listCardSeparator;
    this.listCardSubtitle = listCardSubtitle;
    this.listCardTitle = listCardTitle;
    this.uiListCardIndentedButtonLayout = uiListCardIndentedButtonLayout;
    this.uiListCardIndentedTextButtonLayout = uiListCardIndentedTextButtonLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Lookups run in a fixed order and each one records its ID before searching; the first one that
   * returns null breaks out of the labelled block, and the code after it turns the recorded ID
   * into a resource name for the exception message.
   */
  @NonNull
  public static UiViewListCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list_card_action_description;
      MaterialTextView listCardActionDescription = ViewBindings.findChildViewById(rootView, id);
      if (listCardActionDescription == null) {
        break missingId;
      }

      id = R.id.list_card_buttons;
      AnchoredButton listCardButtons = ViewBindings.findChildViewById(rootView, id);
      if (listCardButtons == null) {
        break missingId;
      }

      id = R.id.list_card_flipper;
      ViewFlipper listCardFlipper = ViewBindings.findChildViewById(rootView, id);
      if (listCardFlipper == null) {
        break missingId;
      }

      id = R.id.list_card_icon;
      ImageView listCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (listCardIcon == null) {
        break missingId;
      }

      id = R.id.list_card_separator;
      View listCardSeparator = ViewBindings.findChildViewById(rootView, id);
      if (listCardSeparator == null) {
        break missingId;
      }

      id = R.id.list_card_subtitle;
      MaterialTextView listCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (listCardSubtitle == null) {
        break missingId;
      }

      id = R.id.list_card_title;
      MaterialTextView listCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (listCardTitle == null) {
        break missingId;
      }

      // Found as a plain View, since the included layout is handed on to its own binding's bind
      // rather than used directly.
      id = R.id.ui_list_card_indented_button_layout;
      View uiListCardIndentedButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (uiListCardIndentedButtonLayout == null) {
        break missingId;
      }
      // The nested binding is created as soon as its view is found, before the text-button include
      // is even searched for.
      UiListCardIndentedButtonLayoutBinding binduiListCardIndentedButtonLayout = UiListCardIndentedButtonLayoutBinding.bind(uiListCardIndentedButtonLayout);

      id = R.id.ui_list_card_indented_text_button_layout;
      View uiListCardIndentedTextButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (uiListCardIndentedTextButtonLayout == null) {
        break missingId;
      }
      UiListCardIndentedTextButtonLayoutBinding binduiListCardIndentedTextButtonLayout = UiListCardIndentedTextButtonLayoutBinding.bind(uiListCardIndentedTextButtonLayout);

      return new UiViewListCardBinding(rootView, listCardActionDescription, listCardButtons,
          listCardFlipper, listCardIcon, listCardSeparator, listCardSubtitle, listCardTitle,
          binduiListCardIndentedButtonLayout, binduiListCardIndentedTextButtonLayout);
    }
    // getResourceName turns the numeric ID into its package:type/name form, e.g. the ID for
    // list_card_title yields a name ending in id/list_card_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Requires a non-null parent because the layout's views are merged into it; after inflating, the
   * parent itself is bound, so getRoot returns that parent and the nine lookups search its
   * descendants, including any views it already held.
   */
  @NonNull
  public static UiViewListCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_list_card, parent);
    return bind(parent);
  }
}

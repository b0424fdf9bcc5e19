/*
 * Holds typed references to the rich card layout's views, which are inflated directly into a
 * parent the caller supplies; that parent then serves as the binding's root. Two of the six
 * required children are ViewStubs for a horizontal and a vertical button row, kept as placeholders
 * that nothing here inflates. bind returns a binding only when all six ids are found, and
 * otherwise throws NullPointerException naming the first missing one.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewRichCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Bound as a ViewStub, so bind expects the stub still to be present under this id in the
   * hierarchy.
   */
  @NonNull
  public final ViewStub richCardButtonsHorizontal;

  @NonNull
  public final ViewStub richCardButtonsVertical;

  @NonNull
  public final ImageButton richCardClose;

  @NonNull
  public final ImageView richCardImage;

  @NonNull
  public final MaterialTextView richCardSubtitle;

  @NonNull
  public final MaterialTextView richCardTitle;

  private UiViewRichCardBinding(@NonNull View rootView,
      @NonNull ViewStub richCardButtonsHorizontal, @NonNull ViewStub richCardButtonsVertical,
      @NonNull ImageButton richCardClose, @NonNull ImageView richCardImage,
      @NonNull MaterialTextView richCardSubtitle, @NonNull MaterialTextView richCardTitle) {
    this.rootView = rootView;
    this.richCardButtonsHorizontal = richCardButtonsHorizontal;
    this.richCardButtonsVertical = richCardButtonsVertical;
    this.richCardClose = richCardClose;
    this.richCardImage = richCardImage;
    this.richCardSubtitle = richCardSubtitle;
    this.richCardTitle = richCardTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewRichCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here with the message "parent" before inflating, since the
    // layout's views are added to parent and parent is then bound as the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_rich_card, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewRichCardBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Lookups run in the order below, and a break leaves id on the one that failed. If the
    // vertical stub is missing but the horizontal one exists, the message names
    // rich_card_buttons_vertical, and close, image, subtitle and title are not checked.
    missingId: {
      id = R.id.rich_card_buttons_horizontal;
      ViewStub richCardButtonsHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (richCardButtonsHorizontal == null) {
        break missingId;
      }

      id = R.id.rich_card_buttons_vertical;
      ViewStub richCardButtonsVertical = ViewBindings.findChildViewById(rootView, id);
      if (richCardButtonsVertical == null) {
        break missingId;
      }

      id = R.id.rich_card_close;
      ImageButton richCardClose = ViewBindings.findChildViewById(rootView, id);
      if (richCardClose == null) {
        break missingId;
      }

      id = R.id.rich_card_image;
      ImageView richCardImage = ViewBindings.findChildViewById(rootView, id);
      if (richCardImage == null) {
        break missingId;
      }

      id = R.id.rich_card_subtitle;
      MaterialTextView richCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (richCardSubtitle == null) {
        break missingId;
      }

      id = R.id.rich_card_title;
      MaterialTextView richCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (richCardTitle == null) {
        break missingId;
      }

      // rootView is stored without a cast, matching the View-typed root field, so any view class
      // is accepted as the root.
      return new UiViewRichCardBinding(rootView, richCardButtonsHorizontal,
          richCardButtonsVertical, richCardClose, richCardImage, richCardSubtitle, richCardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

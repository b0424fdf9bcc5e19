/*
 * Binds the dark card layout onto a container the caller already owns. inflate attaches the
 * layout's views directly into that parent and then binds the parent itself, so the binding's root
 * is the caller's container, not a new view. bind finds nine descendants in a fixed order and
 * fails on the first one it cannot find: the buttons group, two constraint barriers, the close
 * button, the icon and its container, and three text views. The resulting final fields give typed
 * access to those views for as long as the binding is kept.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.ButtonsGroup;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewCardDarkBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ButtonsGroup cardButtonsGroup;

  @NonNull
  public final Barrier genericCardBarrierContent;

  @NonNull
  public final Barrier genericCardBarrierIcons;

  @NonNull
  public final ImageButton genericCardClose;

  @NonNull
  public final ImageView genericCardIcon;

  @NonNull
  public final FrameLayout genericCardIconContainer;

  @NonNull
  public final MaterialTextView genericCardSubtitleFirst;

  @NonNull
  public final MaterialTextView genericCardSubtitleSecond;

  @NonNull
  public final MaterialTextView genericCardTitle;

  private UiViewCardDarkBinding(@NonNull View rootView, @NonNull ButtonsGroup cardButtonsGroup,
      @NonNull Barrier genericCardBarrierContent, @NonNull Barrier genericCardBarrierIcons,
      @NonNull ImageButton genericCardClose, @NonNull ImageView genericCardIcon,
      @NonNull FrameLayout genericCardIconContainer,
      @NonNull MaterialTextView genericCardSubtitleFirst,
      @NonNull MaterialTextView genericCardSubtitleSecond,
      @NonNull MaterialTextView genericCardTitle) {
    this.rootView = rootView;
    this.cardButtonsGroup = cardButtonsGroup;
    this.genericCardBarrierContent = genericCardBarrierContent;
    this.genericCardBarrierIcons = genericCardBarrierIcons;
    this.genericCardClose = genericCardClose;
    this.genericCardIcon = genericCardIcon;
    this.genericCardIconContainer = genericCardIconContainer;
    this.genericCardSubtitleFirst = genericCardSubtitleFirst;
    this.genericCardSubtitleSecond = genericCardSubtitleSecond;
    this.genericCardTitle = genericCardTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewCardDarkBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at run time, so a null parent is rejected here, with the parameter
    // name as the message, before the inflater is called.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, this overload adds the inflated views to parent and
    // returns parent, so the return value is not needed.
    inflater.inflate(R.layout.ui_view_card_dark, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewCardDarkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first missing view and later ones are never tried, so the error names
    // only the earliest absent id in this order.
    missingId: {
      id = R.id.card_buttons_group;
      // findChildViewById searches the children of rootView and their descendants, not rootView
      // itself, and returns null when nothing matches.
      ButtonsGroup cardButtonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (cardButtonsGroup == null) {
        break missingId;
      }

      id = R.id.generic_card_barrier_content;
      Barrier genericCardBarrierContent = ViewBindings.findChildViewById(rootView, id);
      if (genericCardBarrierContent == null) {
        break missingId;
      }

      id = R.id.generic_card_barrier_icons;
      Barrier genericCardBarrierIcons = ViewBindings.findChildViewById(rootView, id);
      if (genericCardBarrierIcons == null) {
        break missingId;
      }

      id = R.id.generic_card_close;
      ImageButton genericCardClose = ViewBindings.findChildViewById(rootView, id);
      if (genericCardClose == null) {
        break missingId;
      }

      id = R.id.generic_card_icon;
      ImageView genericCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (genericCardIcon == null) {
        break missingId;
      }

      id = R.id.generic_card_icon_container;
      FrameLayout genericCardIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (genericCardIconContainer == null) {
        break missingId;
      }

      id = R.id.generic_card_subtitle_first;
      MaterialTextView genericCardSubtitleFirst = ViewBindings.findChildViewById(rootView, id);
      if (genericCardSubtitleFirst == null) {
        break missingId;
      }

      id = R.id.generic_card_subtitle_second;
      MaterialTextView genericCardSubtitleSecond = ViewBindings.findChildViewById(rootView, id);
      if (genericCardSubtitleSecond == null) {
        break missingId;
      }

      id = R.id.generic_card_title;
      MaterialTextView genericCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (genericCardTitle == null) {
        break missingId;
      }

      // No cast is applied here; rootView is stored with the static type View it was given.
      return new UiViewCardDarkBinding(rootView, cardButtonsGroup, genericCardBarrierContent,
          genericCardBarrierIcons, genericCardClose, genericCardIcon, genericCardIconContainer,
          genericCardSubtitleFirst, genericCardSubtitleSecond, genericCardTitle);
    }
    // Reached only through a break. Example: a layout without the close button leaves id at
    // R.id.generic_card_close, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the generic card layout, whose content is inflated directly into a parent supplied by the
 * caller. inflate attaches the content to parent and then calls bind on parent, so the binding's
 * root is that parent and every child is searched for beneath it. bind requires nine children: a
 * ButtonsGroup, two Barriers, the close button, the icon and its container, and three text views.
 * It throws naming the first absent one, so a binding exists only when all its fields are
 * non-null.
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

public final class UiViewCardBinding implements ViewBinding {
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

  private UiViewCardBinding(@NonNull View rootView, @NonNull ButtonsGroup cardButtonsGroup,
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
  public static UiViewCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit check because @NonNull is only an annotation; a null parent fails here with the
    // message "parent" instead of inside the inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated content to parent, which is why bind receives parent. Inflating twice
    // into the same parent would add a second set of children, and the lookups would return the
    // first match for each ID.
    inflater.inflate(R.layout.ui_view_card, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order decides which ID is reported when several are absent. With both the icon
    // and the title missing, id is generic_card_icon at the break, because the title lookup is
    // never reached.
    missingId: {
      id = R.id.card_buttons_group;
      // findChildViewById is generic, so each assignment carries an implicit cast. A view with
      // this ID but another class fails with ClassCastException, not with the missing-view NPE
      // below.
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

      return new UiViewCardBinding(rootView, cardButtonsGroup, genericCardBarrierContent,
          genericCardBarrierIcons, genericCardClose, genericCardIcon, genericCardIconContainer,
          genericCardSubtitleFirst, genericCardSubtitleSecond, genericCardTitle);
    }
    // Resolves the numeric ID to a name such as package:id/generic_card_close, so the exception
    // names the layout element rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

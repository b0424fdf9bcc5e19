/*
 * Binds the views of the ui_layout_naw_card_spec1 layout to typed fields, using the caller's
 * container as the root instead of a view of its own. inflate adds the layout's contents straight
 * into the given parent and then passes that parent to bind. bind looks up nine required children
 * by ID in a fixed order and either returns a populated binding or throws naming the first missing
 * ID. Because the root is the caller's ViewGroup, getRoot returns that container, not a view
 * created here.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

public final class UiLayoutNawCardSpec1Binding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView nawCardIcon;

  @NonNull
  public final LinearLayout nawCardImageList;

  @NonNull
  public final ImageView nawCardNewTagIcon;

  @NonNull
  public final ProgressBar nawCardProgressBar;

  @NonNull
  public final ProgressBar nawCardProgressCircle;

  @NonNull
  public final TextView nawCardSubtitle;

  @NonNull
  public final ImageView nawCardSubtitleIcon;

  @NonNull
  public final LinearLayout nawCardSubtitleLayout;

  @NonNull
  public final TextView nawCardTitle;

  private UiLayoutNawCardSpec1Binding(@NonNull View rootView, @NonNull ImageView nawCardIcon,
      @NonNull LinearLayout nawCardImageList, @NonNull ImageView nawCardNewTagIcon,
      @NonNull ProgressBar nawCardProgressBar, @NonNull ProgressBar nawCardProgressCircle,
      @NonNull TextView nawCardSubtitle, @NonNull ImageView nawCardSubtitleIcon,
      @NonNull LinearLayout nawCardSubtitleLayout, @NonNull TextView nawCardTitle) {
    this.rootView = rootView;
    this.nawCardIcon = nawCardIcon;
    this.nawCardImageList = nawCardImageList;
    this.nawCardNewTagIcon = nawCardNewTagIcon;
    this.nawCardProgressBar = nawCardProgressBar;
    this.nawCardProgressCircle = nawCardProgressCircle;
    this.nawCardSubtitle = nawCardSubtitle;
    this.nawCardSubtitleIcon = nawCardSubtitleIcon;
    this.nawCardSubtitleLayout = nawCardSubtitleLayout;
    this.nawCardTitle = nawCardTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutNawCardSpec1Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at runtime, so a null parent is rejected here with a
    // message naming the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated content to parent. No separate addView is
    // needed, and parent must already be the container the card should live in.
    inflater.inflate(R.layout.ui_layout_naw_card_spec1, parent);
    // Once attached, the inflater's result is parent itself, so binding parent searches the
    // freshly added content.
    return bind(parent);
  }

  @NonNull
  public static UiLayoutNawCardSpec1Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below, and the first null breaks out with id set to that view's ID.
    // For example, if only naw_card_title is absent, the eight earlier lookups succeed and the
    // exception names naw_card_title.
    missingId: {
      id = R.id.naw_card_icon;
      ImageView nawCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawCardIcon == null) {
        break missingId;
      }

      id = R.id.naw_card_image_list;
      LinearLayout nawCardImageList = ViewBindings.findChildViewById(rootView, id);
      if (nawCardImageList == null) {
        break missingId;
      }

      id = R.id.naw_card_new_tag_icon;
      ImageView nawCardNewTagIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawCardNewTagIcon == null) {
        break missingId;
      }

      id = R.id.naw_card_progress_bar;
      ProgressBar nawCardProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (nawCardProgressBar == null) {
        break missingId;
      }

      id = R.id.naw_card_progress_circle;
      ProgressBar nawCardProgressCircle = ViewBindings.findChildViewById(rootView, id);
      if (nawCardProgressCircle == null) {
        break missingId;
      }

      id = R.id.naw_card_subtitle;
      TextView nawCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (nawCardSubtitle == null) {
        break missingId;
      }

      id = R.id.naw_card_subtitle_icon;
      ImageView nawCardSubtitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawCardSubtitleIcon == null) {
        break missingId;
      }

      id = R.id.naw_card_subtitle_layout;
      LinearLayout nawCardSubtitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (nawCardSubtitleLayout == null) {
        break missingId;
      }

      id = R.id.naw_card_title;
      TextView nawCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (nawCardTitle == null) {
        break missingId;
      }

      return new UiLayoutNawCardSpec1Binding(rootView, nawCardIcon, nawCardImageList,
          nawCardNewTagIcon, nawCardProgressBar, nawCardProgressCircle, nawCardSubtitle,
          nawCardSubtitleIcon, nawCardSubtitleLayout, nawCardTitle);
    }
    // Only reached through a break; the resource name makes the message point at the exact view ID
    // the container lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the views of the ui_layout_naw_tile_spec1 layout to typed fields, adopting the caller's
 * container as the binding root. inflate places the layout's contents directly inside the supplied
 * parent and binds against that parent. bind then locates nine required children by ID in a fixed
 * sequence and either builds the binding or throws with the name of the first ID it did not find.
 * The caller's ViewGroup is what getRoot later returns.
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

public final class UiLayoutNawTileSpec1Binding implements ViewBinding {
  /**
   * Holds whichever view bind was given; after inflate this is the caller's parent container, not
   * a view this class created.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView nawTileActionIcon;

  @NonNull
  public final TextView nawTileActionText;

  @NonNull
  public final ImageView nawTileIcon;

  @NonNull
  public final LinearLayout nawTileIconLayout;

  @NonNull
  public final ProgressBar nawTileProgressCircle;

  @NonNull
  public final TextView nawTileSubtitle;

  @NonNull
  public final TextView nawTileTitle;

  @NonNull
  public final ImageView nawTileTitleIcon;

  @NonNull
  public final LinearLayout nawTileTitleLayout;

  private UiLayoutNawTileSpec1Binding(@NonNull View rootView,
      @NonNull ImageView nawTileActionIcon, @NonNull TextView nawTileActionText,
      @NonNull ImageView nawTileIcon, @NonNull LinearLayout nawTileIconLayout,
      @NonNull ProgressBar nawTileProgressCircle, @NonNull TextView nawTileSubtitle,
      @NonNull TextView nawTileTitle, @NonNull ImageView nawTileTitleIcon,
      @NonNull LinearLayout nawTileTitleLayout) {
    this.rootView = rootView;
    this.nawTileActionIcon = nawTileActionIcon;
    this.nawTileActionText = nawTileActionText;
    this.nawTileIcon = nawTileIcon;
    this.nawTileIconLayout = nawTileIconLayout;
    this.nawTileProgressCircle = nawTileProgressCircle;
    this.nawTileSubtitle = nawTileSubtitle;
    this.nawTileTitle = nawTileTitle;
    this.nawTileTitleIcon = nawTileTitleIcon;
    this.nawTileTitleLayout = nawTileTitleLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutNawTileSpec1Binding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime check backing the @NonNull contract, since the annotation alone does not stop a
    // null; a null parent fails at once with the message "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, the inflater attaches the content to parent, so
    // parent already holds the tile views when bind runs.
    inflater.inflate(R.layout.ui_layout_naw_tile_spec1, parent);
    return bind(parent);
  }

  @NonNull
  public static UiLayoutNawTileSpec1Binding bind(@NonNull View rootView) {
    int id;
    // Lookups follow the order below and stop at the first null. With naw_tile_icon_layout absent,
    // the three lookups before it succeed, id is set to that layout's ID, and control breaks to
    // the throw.
    missingId: {
      id = R.id.naw_tile_action_icon;
      ImageView nawTileActionIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawTileActionIcon == null) {
        break missingId;
      }

      id = R.id.naw_tile_action_text;
      TextView nawTileActionText = ViewBindings.findChildViewById(rootView, id);
      if (nawTileActionText == null) {
        break missingId;
      }

      id = R.id.naw_tile_icon;
      ImageView nawTileIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawTileIcon == null) {
        break missingId;
      }

      id = R.id.naw_tile_icon_layout;
      LinearLayout nawTileIconLayout = ViewBindings.findChildViewById(rootView, id);
      if (nawTileIconLayout == null) {
        break missingId;
      }

      id = R.id.naw_tile_progress_circle;
      ProgressBar nawTileProgressCircle = ViewBindings.findChildViewById(rootView, id);
      if (nawTileProgressCircle == null) {
        break missingId;
      }

      id = R.id.naw_tile_subtitle;
      TextView nawTileSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (nawTileSubtitle == null) {
        break missingId;
      }

      id = R.id.naw_tile_title;
      TextView nawTileTitle = ViewBindings.findChildViewById(rootView, id);
      if (nawTileTitle == null) {
        break missingId;
      }

      id = R.id.naw_tile_title_icon;
      ImageView nawTileTitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawTileTitleIcon == null) {
        break missingId;
      }

      id = R.id.naw_tile_title_layout;
      LinearLayout nawTileTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (nawTileTitleLayout == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view, so every field of the binding is
      // non-null.
      return new UiLayoutNawTileSpec1Binding(rootView, nawTileActionIcon, nawTileActionText,
          nawTileIcon, nawTileIconLayout, nawTileProgressCircle, nawTileSubtitle, nawTileTitle,
          nawTileTitleIcon, nawTileTitleLayout);
    }
    // The numeric id left by the failed step is converted to its resource name so the exception
    // message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

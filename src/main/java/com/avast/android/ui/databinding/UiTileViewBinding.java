/*
 * Binds a dashboard tile layout inflated directly into a caller-supplied parent, resolving six
 * children: badge text, icon, icon badge, circular progress indicator, subtitle and title. inflate
 * adds the layout's views to the parent and then hands that parent to bind, so the parent becomes
 * the binding root. bind looks the children up one after another. It either builds the binding
 * from all six or throws, naming the first one that is absent.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

public final class UiTileViewBinding implements ViewBinding {
  /**
   * When the binding comes from inflate, this is the caller's parent, so getRoot returns that
   * parent rather than a container belonging to the tile layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView secondaryDashboardTileBadge;

  @NonNull
  public final ImageView secondaryDashboardTileIcon;

  @NonNull
  public final ImageView secondaryDashboardTileIconBadge;

  @NonNull
  public final CircularProgressIndicator secondaryDashboardTileProgress;

  @NonNull
  public final MaterialTextView secondaryDashboardTileSubtitle;

  @NonNull
  public final MaterialTextView secondaryDashboardTileTitle;

  private UiTileViewBinding(@NonNull View rootView,
      @NonNull MaterialTextView secondaryDashboardTileBadge,
      @NonNull ImageView secondaryDashboardTileIcon,
      @NonNull ImageView secondaryDashboardTileIconBadge,
      @NonNull CircularProgressIndicator secondaryDashboardTileProgress,
      @NonNull MaterialTextView secondaryDashboardTileSubtitle,
      @NonNull MaterialTextView secondaryDashboardTileTitle) {
    this.rootView = rootView;
    this.secondaryDashboardTileBadge = secondaryDashboardTileBadge;
    this.secondaryDashboardTileIcon = secondaryDashboardTileIcon;
    this.secondaryDashboardTileIconBadge = secondaryDashboardTileIconBadge;
    this.secondaryDashboardTileProgress = secondaryDashboardTileProgress;
    this.secondaryDashboardTileSubtitle = secondaryDashboardTileSubtitle;
    this.secondaryDashboardTileTitle = secondaryDashboardTileTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiTileViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent at runtime. The NonNull annotation alone enforces nothing, and the
    // two-argument inflate below needs a parent to attach to.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The return value is ignored because, when a parent is given, the inflater attaches the views
    // and returns parent itself.
    inflater.inflate(R.layout.ui_tile_view, parent);
    return bind(parent);
  }

  @NonNull
  public static UiTileViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The checks run in field order, and id is overwritten before every lookup so the error path
    // can report exactly which lookup failed.
    missingId: {
      id = R.id.secondary_dashboard_tile_badge;
      MaterialTextView secondaryDashboardTileBadge = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDashboardTileBadge == null) {
        break missingId;
      }

      id = R.id.secondary_dashboard_tile_icon;
      ImageView secondaryDashboardTileIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDashboardTileIcon == null) {
        break missingId;
      }

      id = R.id.secondary_dashboard_tile_icon_badge;
      ImageView secondaryDashboardTileIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDashboardTileIconBadge == null) {
        break missingId;
      }

      id = R.id.secondary_dashboard_tile_progress;
      // The lookup's result type is taken from the variable, so a view with this id but of another
      // class fails with a cast error instead of reaching the missing-id path.
      CircularProgressIndicator secondaryDashboardTileProgress = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDashboardTileProgress == null) {
        break missingId;
      }

      id = R.id.secondary_dashboard_tile_subtitle;
      MaterialTextView secondaryDashboardTileSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDashboardTileSubtitle == null) {
        break missingId;
      }

      id = R.id.secondary_dashboard_tile_title;
      MaterialTextView secondaryDashboardTileTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryDashboardTileTitle == null) {
        break missingId;
      }

      return new UiTileViewBinding(rootView, secondaryDashboardTileBadge, secondaryDashboardTileIcon,
          secondaryDashboardTileIconBadge, secondaryDashboardTileProgress,
          secondaryDashboardTileSubtitle, secondaryDashboardTileTitle);
    }
    // Reached only through a break. For example, if only the title is missing, id equals
    // R.id.secondary_dashboard_tile_title and its resource name ends up in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

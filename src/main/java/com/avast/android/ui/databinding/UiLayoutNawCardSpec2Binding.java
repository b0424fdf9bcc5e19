/*
 * Binds the views of the ui_layout_naw_card_spec2 layout to typed fields; the root
 * ConstraintLayout also serves as its nawCardLayout field. The inflate overloads create the tree
 * from the layout resource, optionally add it to a parent, and pass the new root to bind. bind
 * resolves six required children by ID and returns a populated binding or throws naming the first
 * missing ID.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

public final class UiLayoutNawCardSpec2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button nawCardActionBtn;

  @NonNull
  public final ImageView nawCardBadgeIcon;

  @NonNull
  public final ImageView nawCardIcon;

  /**
   * Same object as the root returned by getRoot; bind assigns it from rootView rather than from a
   * lookup.
   */
  @NonNull
  public final ConstraintLayout nawCardLayout;

  @NonNull
  public final ImageView nawCardSubtitleIcon;

  @NonNull
  public final TextView nawCardSubtitleText;

  @NonNull
  public final TextView nawCardTitle;

  private UiLayoutNawCardSpec2Binding(@NonNull ConstraintLayout rootView,
      @NonNull Button nawCardActionBtn, @NonNull ImageView nawCardBadgeIcon,
      @NonNull ImageView nawCardIcon, @NonNull ConstraintLayout nawCardLayout,
      @NonNull ImageView nawCardSubtitleIcon, @NonNull TextView nawCardSubtitleText,
      @NonNull TextView nawCardTitle) {
    this.rootView = rootView;
    this.nawCardActionBtn = nawCardActionBtn;
    this.nawCardBadgeIcon = nawCardBadgeIcon;
    this.nawCardIcon = nawCardIcon;
    this.nawCardLayout = nawCardLayout;
    this.nawCardSubtitleIcon = nawCardSubtitleIcon;
    this.nawCardSubtitleText = nawCardSubtitleText;
    this.nawCardTitle = nawCardTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutNawCardSpec2Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload for inflating without a container, leaving the root unattached and
    // without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutNawCardSpec2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false, so parent only supplies layout params. Attaching happens
    // below only when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.ui_layout_naw_card_spec2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutNawCardSpec2Binding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks to the throw with id naming that view, so later lookups are
    // skipped. For example, a layout missing both the badge icon and the title reports
    // naw_card_badge_icon, which is checked second.
    missingId: {
      id = R.id.naw_card_action_btn;
      Button nawCardActionBtn = ViewBindings.findChildViewById(rootView, id);
      if (nawCardActionBtn == null) {
        break missingId;
      }

      id = R.id.naw_card_badge_icon;
      ImageView nawCardBadgeIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawCardBadgeIcon == null) {
        break missingId;
      }

      id = R.id.naw_card_icon;
      ImageView nawCardIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawCardIcon == null) {
        break missingId;
      }

      // A cast of the root, not a child lookup. A root of another type throws ClassCastException
      // here before the remaining IDs are checked.
      ConstraintLayout nawCardLayout = (ConstraintLayout) rootView;

      id = R.id.naw_card_subtitle_icon;
      ImageView nawCardSubtitleIcon = ViewBindings.findChildViewById(rootView, id);
      if (nawCardSubtitleIcon == null) {
        break missingId;
      }

      id = R.id.naw_card_subtitle_text;
      TextView nawCardSubtitleText = ViewBindings.findChildViewById(rootView, id);
      if (nawCardSubtitleText == null) {
        break missingId;
      }

      id = R.id.naw_card_title;
      TextView nawCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (nawCardTitle == null) {
        break missingId;
      }

      return new UiLayoutNawCardSpec2Binding((ConstraintLayout) rootView, nawCardActionBtn,
          nawCardBadgeIcon, nawCardIcon, nawCardLayout, nawCardSubtitleIcon, nawCardSubtitleText,
          nawCardTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

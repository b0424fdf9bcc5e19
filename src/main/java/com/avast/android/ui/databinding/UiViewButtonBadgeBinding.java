/*
 * Binds a badge button layout that is inflated straight into a parent supplied by the caller.
 * inflate attaches the layout's content to that parent and then binds the parent itself, so the
 * binding's root is the caller's view, not a new one. bind requires three children: the badge
 * text, its container and the main text. It throws naming the first one absent.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewButtonBadgeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView uiViewButtonBadgeBadge;

  @NonNull
  public final FrameLayout uiViewButtonBadgeBadgeContainer;

  @NonNull
  public final MaterialTextView uiViewButtonBadgeText;

  private UiViewButtonBadgeBinding(@NonNull View rootView,
      @NonNull MaterialTextView uiViewButtonBadgeBadge,
      @NonNull FrameLayout uiViewButtonBadgeBadgeContainer,
      @NonNull MaterialTextView uiViewButtonBadgeText) {
    this.rootView = rootView;
    this.uiViewButtonBadgeBadge = uiViewButtonBadgeBadge;
    this.uiViewButtonBadgeBadgeContainer = uiViewButtonBadgeBadgeContainer;
    this.uiViewButtonBadgeText = uiViewButtonBadgeText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewButtonBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // @NonNull is not enforced at runtime, so a null parent is rejected here, before inflation,
    // with an NPE whose message is "parent".
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent, the two-argument inflate attaches the inflated content to parent.
    // That is why bind runs on parent rather than on the value inflate returns.
    inflater.inflate(R.layout.ui_view_button_badge, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewButtonBadgeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id holds the ID about to be searched, so a break reports the first view not found, in the
    // order badge, container, text. The root is kept as a plain View, not cast.
    missingId: {
      id = R.id.ui_view_button_badge_badge;
      MaterialTextView uiViewButtonBadgeBadge = ViewBindings.findChildViewById(rootView, id);
      if (uiViewButtonBadgeBadge == null) {
        break missingId;
      }

      id = R.id.ui_view_button_badge_badge_container;
      FrameLayout uiViewButtonBadgeBadgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (uiViewButtonBadgeBadgeContainer == null) {
        break missingId;
      }

      id = R.id.ui_view_button_badge_text;
      MaterialTextView uiViewButtonBadgeText = ViewBindings.findChildViewById(rootView, id);
      if (uiViewButtonBadgeText == null) {
        break missingId;
      }

      return new UiViewButtonBadgeBinding(rootView, uiViewButtonBadgeBadge,
          uiViewButtonBadgeBadgeContainer, uiViewButtonBadgeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

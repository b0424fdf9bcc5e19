/*
 * Binds a pro badge layout that is inflated directly into an existing parent, and exposes its
 * badge text, icon badge and title as typed fields. Because the layout's views become children of
 * the caller's parent, that parent serves as the binding root. bind searches it for the three
 * children in a fixed order and fails on the first one that is absent.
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
import com.google.android.material.textview.MaterialTextView;

public final class UiTextviewProBadgeBinding implements ViewBinding {
  /**
   * This is the parent passed to inflate, or the view given to bind, rather than a view created
   * from the layout itself.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView uiTextviewProBadge;

  @NonNull
  public final ImageView uiTextviewProIconBadge;

  @NonNull
  public final MaterialTextView uiTextviewProTitle;

  private UiTextviewProBadgeBinding(@NonNull View rootView,
      @NonNull MaterialTextView uiTextviewProBadge, @NonNull ImageView uiTextviewProIconBadge,
      @NonNull MaterialTextView uiTextviewProTitle) {
    this.rootView = rootView;
    this.uiTextviewProBadge = uiTextviewProBadge;
    this.uiTextviewProIconBadge = uiTextviewProIconBadge;
    this.uiTextviewProTitle = uiTextviewProTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiTextviewProBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so a null parent is rejected here before the
    // inflater sees it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent and no attach flag, the inflater adds the layout's views to parent.
    // That is why bind receives parent rather than the inflate result.
    inflater.inflate(R.layout.ui_textview_pro_badge, parent);
    return bind(parent);
  }

  @NonNull
  public static UiTextviewProBadgeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break out of this block jumps to the error path with id still holding the view that was
    // not found.
    missingId: {
      id = R.id.ui_textview_pro_badge;
      MaterialTextView uiTextviewProBadge = ViewBindings.findChildViewById(rootView, id);
      if (uiTextviewProBadge == null) {
        break missingId;
      }

      id = R.id.ui_textview_pro_icon_badge;
      ImageView uiTextviewProIconBadge = ViewBindings.findChildViewById(rootView, id);
      if (uiTextviewProIconBadge == null) {
        break missingId;
      }

      id = R.id.ui_textview_pro_title;
      MaterialTextView uiTextviewProTitle = ViewBindings.findChildViewById(rootView, id);
      if (uiTextviewProTitle == null) {
        break missingId;
      }

      return new UiTextviewProBadgeBinding(rootView, uiTextviewProBadge, uiTextviewProIconBadge,
          uiTextviewProTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

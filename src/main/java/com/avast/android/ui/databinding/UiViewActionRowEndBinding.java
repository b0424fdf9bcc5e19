/*
 * Binds a layout with a single ImageView that is inflated straight into a caller's parent, which
 * then acts as the binding root. inflate attaches the views and hands the parent to bind. bind
 * looks up the action row end image and throws, naming its id, if the image is absent.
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

public final class UiViewActionRowEndBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView actionRowEnd;

  private UiViewActionRowEndBinding(@NonNull View rootView, @NonNull ImageView actionRowEnd) {
    this.rootView = rootView;
    this.actionRowEnd = actionRowEnd;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewActionRowEndBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A runtime null check, since the annotation alone does not stop a null parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The inflater attaches into parent and returns parent, so bind searches parent's children for
    // the image.
    inflater.inflate(R.layout.ui_view_action_row_end, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewActionRowEndBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action_row_end;
      ImageView actionRowEnd = ViewBindings.findChildViewById(rootView, id);
      if (actionRowEnd == null) {
        break missingId;
      }

      return new UiViewActionRowEndBinding(rootView, actionRowEnd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

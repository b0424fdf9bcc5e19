/*
 * Binds the popover layout by merging it into a given parent and looking up its action button,
 * beak image, background container and text by ID. inflate performs the merge and then binds the
 * parent; bind throws with the resource name of the first ID it cannot find. The same four IDs are
 * also used by the warning popover binding, so the two bindings differ only in which layout
 * inflate loads.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewPopoverBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton popoverAction;

  @NonNull
  public final ImageView popoverBeak;

  @NonNull
  public final LinearLayout popoverBg;

  @NonNull
  public final MaterialTextView popoverText;

  private UiViewPopoverBinding(@NonNull View rootView, @NonNull MaterialButton popoverAction,
      @NonNull ImageView popoverBeak, @NonNull LinearLayout popoverBg,
      @NonNull MaterialTextView popoverText) {
    this.rootView = rootView;
    this.popoverAction = popoverAction;
    this.popoverBeak = popoverBeak;
    this.popoverBg = popoverBg;
    this.popoverText = popoverText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewPopoverBinding bind(@NonNull View rootView) {
    int id;
    // IDs are tried in the order action, beak, background, text; id always holds the current one,
    // so a break leaves it on the first view absent from the tree.
    missingId: {
      id = R.id.popover_action;
      MaterialButton popoverAction = ViewBindings.findChildViewById(rootView, id);
      if (popoverAction == null) {
        break missingId;
      }

      id = R.id.popover_beak;
      ImageView popoverBeak = ViewBindings.findChildViewById(rootView, id);
      if (popoverBeak == null) {
        break missingId;
      }

      id = R.id.popover_bg;
      LinearLayout popoverBg = ViewBindings.findChildViewById(rootView, id);
      if (popoverBg == null) {
        break missingId;
      }

      id = R.id.popover_text;
      MaterialTextView popoverText = ViewBindings.findChildViewById(rootView, id);
      if (popoverText == null) {
        break missingId;
      }

      return new UiViewPopoverBinding(rootView, popoverAction, popoverBeak, popoverBg, popoverText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * A null parent is rejected up front because the merged views need a container to land in, and
   * that container is what bind searches.
   */
  @NonNull
  public static UiViewPopoverBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_popover, parent);
    return bind(parent);
  }
}

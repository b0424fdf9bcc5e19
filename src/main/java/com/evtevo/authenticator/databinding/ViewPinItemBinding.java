/*
 * Wraps a PIN list item layout and holds typed references to its root and its three text views:
 * title, details and launch button. Both inflate overloads end in bind, which looks up all three
 * children in turn and throws naming the first one it cannot find, so a built instance never holds
 * a null view.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class ViewPinItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView pinDetailsTv;

  @NonNull
  public final TextView pinLaunchBtn;

  @NonNull
  public final TextView pinTitleTv;

  /**
   * Private so instances come only from bind once every child is confirmed non-null.
   */
  private ViewPinItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView pinDetailsTv,
      @NonNull TextView pinLaunchBtn, @NonNull TextView pinTitleTv) {
    this.rootView = rootView;
    this.pinDetailsTv = pinDetailsTv;
    this.pinLaunchBtn = pinLaunchBtn;
    this.pinTitleTv = pinTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPinItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPinItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the item root, not the parent; parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.view_pin_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPinItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups run as details, launch button, title; a failure breaks out with id set to that
    // view's id, so only the first missing one is reported.
    missingId: {
      id = R.id.pin_details_tv;
      TextView pinDetailsTv = ViewBindings.findChildViewById(rootView, id);
      if (pinDetailsTv == null) {
        break missingId;
      }

      id = R.id.pin_launch_btn;
      TextView pinLaunchBtn = ViewBindings.findChildViewById(rootView, id);
      if (pinLaunchBtn == null) {
        break missingId;
      }

      id = R.id.pin_title_tv;
      TextView pinTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (pinTitleTv == null) {
        break missingId;
      }

      // Casting requires the item layout's top element to be a ConstraintLayout.
      return new ViewPinItemBinding((ConstraintLayout) rootView, pinDetailsTv, pinLaunchBtn,
          pinTitleTv);
    }
    // The failed id is turned into its full package:type/entry name so the exception says which
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

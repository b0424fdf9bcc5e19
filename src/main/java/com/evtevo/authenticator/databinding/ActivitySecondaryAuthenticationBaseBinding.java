/*
 * Holds typed references to the views of the activity_secondary_authentication_base layout: a
 * LinearLayout root with a shadow view, a fragment container and a toolbar. Callers either inflate
 * the layout through inflate, whose paths both end in bind, or pass an already inflated root to
 * bind directly. bind looks up each child by id in a fixed order and builds the holder only once
 * all three are found; otherwise it throws, naming the first absent id. The fields are final, so a
 * binding keeps the same views for its whole life.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class ActivitySecondaryAuthenticationBaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View appBarTopShadow;

  @NonNull
  public final FragmentContainerView authenticatorFragmentContainerView;

  @NonNull
  public final Toolbar authenticatorToolbar;

  private ActivitySecondaryAuthenticationBaseBinding(@NonNull LinearLayout rootView,
      @NonNull View appBarTopShadow,
      @NonNull FragmentContainerView authenticatorFragmentContainerView,
      @NonNull Toolbar authenticatorToolbar) {
    this.rootView = rootView;
    this.appBarTopShadow = appBarTopShadow;
    this.authenticatorFragmentContainerView = authenticatorFragmentContainerView;
    this.authenticatorToolbar = authenticatorToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySecondaryAuthenticationBaseBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no layout params from a container and comes
    // back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondaryAuthenticationBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only to build layout params; attaching is left to the
    // step below so that bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.activity_secondary_authentication_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondaryAuthenticationBaseBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.appBarTopShadow;
      View appBarTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (appBarTopShadow == null) {
        break missingId;
      }

      id = R.id.authenticator_fragment_container_view;
      FragmentContainerView authenticatorFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.authenticator_toolbar;
      Toolbar authenticatorToolbar = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorToolbar == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a LinearLayout; any other root type fails
      // here with a ClassCastException.
      return new ActivitySecondaryAuthenticationBaseBinding((LinearLayout) rootView, appBarTopShadow,
          authenticatorFragmentContainerView, authenticatorToolbar);
    }
    // getResourceName turns the numeric id left by the failed step into its full resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

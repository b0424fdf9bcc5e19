/*
 * Wraps the fragment_biometrics_authentication layout, a LinearLayout holding a button, an image
 * and a title text, so fragment code can reach them as typed fields instead of repeated lookups.
 * inflate builds the view tree and hands its root to bind; bind may also be called alone on a root
 * inflated elsewhere. Lookups run in field order, button first, and the first one that comes back
 * null aborts construction with a NullPointerException naming that id, so a returned binding never
 * holds a null view.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class FragmentBiometricsAuthenticationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button authenticatorBiometricsAuthenticationButton;

  @NonNull
  public final ImageView authenticatorBiometricsAuthenticationImage;

  @NonNull
  public final TextView authenticatorBiometricsAuthenticationTitle;

  private FragmentBiometricsAuthenticationBinding(@NonNull LinearLayout rootView,
      @NonNull Button authenticatorBiometricsAuthenticationButton,
      @NonNull ImageView authenticatorBiometricsAuthenticationImage,
      @NonNull TextView authenticatorBiometricsAuthenticationTitle) {
    this.rootView = rootView;
    this.authenticatorBiometricsAuthenticationButton = authenticatorBiometricsAuthenticationButton;
    this.authenticatorBiometricsAuthenticationImage = authenticatorBiometricsAuthenticationImage;
    this.authenticatorBiometricsAuthenticationTitle = authenticatorBiometricsAuthenticationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBiometricsAuthenticationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no container; attachToParent is false here, so the null parent
    // is never used for addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBiometricsAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_biometrics_authentication, parent, false);
    // Adding the view after inflating with attach set to false means this method returns the
    // inflated root, not the parent the inflater would return if it attached the view itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBiometricsAuthenticationBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.authenticator_biometrics_authentication_button;
      Button authenticatorBiometricsAuthenticationButton = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorBiometricsAuthenticationButton == null) {
        break missingId;
      }

      // Example: if the layout has the button but no image, id holds the image's id at the break
      // and the message names the image, never the button.
      id = R.id.authenticator_biometrics_authentication_image;
      ImageView authenticatorBiometricsAuthenticationImage = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorBiometricsAuthenticationImage == null) {
        break missingId;
      }

      id = R.id.authenticator_biometrics_authentication_title;
      TextView authenticatorBiometricsAuthenticationTitle = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorBiometricsAuthenticationTitle == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root is cast to LinearLayout, matching
      // the return type of getRoot.
      return new FragmentBiometricsAuthenticationBinding((LinearLayout) rootView,
          authenticatorBiometricsAuthenticationButton, authenticatorBiometricsAuthenticationImage,
          authenticatorBiometricsAuthenticationTitle);
    }
    // The id resolved here is the one set just before the failing lookup, since each step
    // overwrites it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives code using the fragment_pin_authentication layout typed access to its views: a header
 * text, an image and the app's own PINInputLayout, all under a LinearLayout root. Construction
 * goes through inflate or bind; inflate only creates and optionally attaches the view tree, then
 * delegates to bind. bind resolves the three ids in order and constructs the holder only if each
 * lookup is non-null, so pinAuthenticationInput can be used without null checks once a binding
 * exists.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;
import com.evtevo.authenticator.authentication.PINInputLayout;

public final class FragmentPinAuthenticationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView authenticatorPinAuthenticationHeader;

  @NonNull
  public final ImageView authenticatorPinAuthenticationImage;

  /**
   * Typed as the app's PINInputLayout, so the layout must declare that custom class under this id
   * for the assignment in bind to succeed.
   */
  @NonNull
  public final PINInputLayout pinAuthenticationInput;

  private FragmentPinAuthenticationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView authenticatorPinAuthenticationHeader,
      @NonNull ImageView authenticatorPinAuthenticationImage,
      @NonNull PINInputLayout pinAuthenticationInput) {
    this.rootView = rootView;
    this.authenticatorPinAuthenticationHeader = authenticatorPinAuthenticationHeader;
    this.authenticatorPinAuthenticationImage = authenticatorPinAuthenticationImage;
    this.pinAuthenticationInput = pinAuthenticationInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPinAuthenticationBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPinAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_pin_authentication, parent, false);
    // Attaching here, not inside the inflater call, keeps the returned view the layout's root so
    // bind can cast it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPinAuthenticationBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.authenticator_pin_authentication_header;
      TextView authenticatorPinAuthenticationHeader = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorPinAuthenticationHeader == null) {
        break missingId;
      }

      id = R.id.authenticator_pin_authentication_image;
      ImageView authenticatorPinAuthenticationImage = ViewBindings.findChildViewById(rootView, id);
      if (authenticatorPinAuthenticationImage == null) {
        break missingId;
      }

      id = R.id.pin_authentication_input;
      // The custom view is matched like any platform widget; only its id and its class are checked
      // here.
      PINInputLayout pinAuthenticationInput = ViewBindings.findChildViewById(rootView, id);
      if (pinAuthenticationInput == null) {
        break missingId;
      }

      // Reached only when header, image and input were all found; the root cast must match
      // LinearLayout.
      return new FragmentPinAuthenticationBinding((LinearLayout) rootView,
          authenticatorPinAuthenticationHeader, authenticatorPinAuthenticationImage,
          pinAuthenticationInput);
    }
    // Turns the id of the first view not found into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

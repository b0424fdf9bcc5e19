/*
 * Binds the fragment_biometrics_reset layout, whose LinearLayout root holds a divider view and two
 * included sub-layouts. Unlike a flat binding, bind wraps each included child in its own binding
 * type, ViewBiometricToggleBinding and ViewPinItemBinding, so callers reach their inner views
 * through those fields. Each child is first found by id and null-checked; only then is it handed
 * to the nested bind, and the object is built after all three steps pass.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class FragmentBiometricsResetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View itemsDivider;

  @NonNull
  public final ViewBiometricToggleBinding viewBiometricToggle;

  @NonNull
  public final ViewPinItemBinding viewPinItem;

  private FragmentBiometricsResetBinding(@NonNull LinearLayout rootView,
      @NonNull View itemsDivider, @NonNull ViewBiometricToggleBinding viewBiometricToggle,
      @NonNull ViewPinItemBinding viewPinItem) {
    this.rootView = rootView;
    this.itemsDivider = itemsDivider;
    this.viewBiometricToggle = viewBiometricToggle;
    this.viewPinItem = viewPinItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBiometricsResetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBiometricsResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_biometrics_reset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBiometricsResetBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.items_divider;
      View itemsDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemsDivider == null) {
        break missingId;
      }

      id = R.id.view_biometric_toggle;
      // Fetched as a plain View; typed access to its contents comes from the nested binding built
      // from it below.
      View viewBiometricToggle = ViewBindings.findChildViewById(rootView, id);
      if (viewBiometricToggle == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind is never given a null root.
      ViewBiometricToggleBinding binding_viewBiometricToggle = ViewBiometricToggleBinding.bind(viewBiometricToggle);

      id = R.id.view_pin_item;
      View viewPinItem = ViewBindings.findChildViewById(rootView, id);
      if (viewPinItem == null) {
        break missingId;
      }
      // Same pattern as the toggle: the included view is checked for null first, then wrapped by
      // its own binding class.
      ViewPinItemBinding binding_viewPinItem = ViewPinItemBinding.bind(viewPinItem);

      // The fields store the nested bindings, not the raw included views found above, so getRoot
      // on each nested binding is the way back to the included view.
      return new FragmentBiometricsResetBinding((LinearLayout) rootView, itemsDivider,
          binding_viewBiometricToggle, binding_viewPinItem);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the biometric toggle layout and holds typed references to its root and five child views,
 * so callers can reach the switch, icon, barrier and text views without repeated lookups. Both
 * inflate overloads end in bind, which callers may also use on a root they already have. bind
 * resolves every child and fails at once if any one is absent, so a constructed instance never
 * holds a null view.
 */
package com.evtevo.authenticator.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evtevo.authenticator.R;

public final class ViewBiometricToggleBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root it is given to ConstraintLayout, so the layout's top
   * element must be one or a ClassCastException follows.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier fingerprintBarrier;

  @NonNull
  public final ImageView fingerprintCheckIcon;

  @NonNull
  public final TextView fingerprintDetailsTv;

  @NonNull
  public final SwitchCompat fingerprintSwitch;

  @NonNull
  public final TextView fingerprintTitleTv;

  /**
   * Private so instances are made only by bind, after every child lookup has succeeded.
   */
  private ViewBiometricToggleBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier fingerprintBarrier, @NonNull ImageView fingerprintCheckIcon,
      @NonNull TextView fingerprintDetailsTv, @NonNull SwitchCompat fingerprintSwitch,
      @NonNull TextView fingerprintTitleTv) {
    this.rootView = rootView;
    this.fingerprintBarrier = fingerprintBarrier;
    this.fingerprintCheckIcon = fingerprintCheckIcon;
    this.fingerprintDetailsTv = fingerprintDetailsTv;
    this.fingerprintSwitch = fingerprintSwitch;
    this.fingerprintTitleTv = fingerprintTitleTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBiometricToggleBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached until a
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBiometricToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout's own root rather than the parent, which
    // bind needs; the parent only supplies layout params here.
    View root = inflater.inflate(R.layout.view_biometric_toggle, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBiometricToggleBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still holding the id that was not found, and reaching
    // the return means all five were found. Lookups run in a fixed order, so if both the switch
    // and the title are missing only the switch is reported.
    missingId: {
      id = R.id.fingerprint_barrier;
      Barrier fingerprintBarrier = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintBarrier == null) {
        break missingId;
      }

      id = R.id.fingerprint_check_icon;
      ImageView fingerprintCheckIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintCheckIcon == null) {
        break missingId;
      }

      id = R.id.fingerprint_details_tv;
      TextView fingerprintDetailsTv = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintDetailsTv == null) {
        break missingId;
      }

      id = R.id.fingerprint_switch;
      SwitchCompat fingerprintSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintSwitch == null) {
        break missingId;
      }

      id = R.id.fingerprint_title_tv;
      TextView fingerprintTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintTitleTv == null) {
        break missingId;
      }

      return new ViewBiometricToggleBinding((ConstraintLayout) rootView, fingerprintBarrier,
          fingerprintCheckIcon, fingerprintDetailsTv, fingerprintSwitch, fingerprintTitleTv);
    }
    // getResourceName gives the full package:type/entry form of the id, which makes the message
    // name the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

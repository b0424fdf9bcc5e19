/*
 * Gives typed access to the switch bar layout: an indentation spacer, a label, a switch and a
 * title. inflate adds the layout into a required parent and binds against it, so getRoot returns
 * that parent. bind looks up the four views by ID in a fixed order. If any is absent, it throws an
 * exception naming the first missing ID.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class UiViewSwitchBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Space switchBarIndentation;

  @NonNull
  public final CheckedTextView switchBarLabel;

  @NonNull
  public final SwitchMaterial switchBarSwitch;

  @NonNull
  public final CheckedTextView switchBarTitle;

  private UiViewSwitchBarBinding(@NonNull View rootView, @NonNull Space switchBarIndentation,
      @NonNull CheckedTextView switchBarLabel, @NonNull SwitchMaterial switchBarSwitch,
      @NonNull CheckedTextView switchBarTitle) {
    this.rootView = rootView;
    this.switchBarIndentation = switchBarIndentation;
    this.switchBarLabel = switchBarLabel;
    this.switchBarSwitch = switchBarSwitch;
    this.switchBarTitle = switchBarTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewSwitchBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is mandatory because the layout is attached into it and then bound from it; a
    // null parent is rejected with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches the inflated views to parent because parent is non-null.
    inflater.inflate(R.layout.ui_view_switch_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewSwitchBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.switch_bar_indentation;
      // A Space is expected here; a view of any other type with this ID fails the cast with
      // ClassCastException.
      Space switchBarIndentation = (Space) ViewBindings.findChildViewById(rootView, id);
      if (switchBarIndentation == null) {
        break missingId;
      }

      id = R.id.switch_bar_label;
      // The label and the title are both CheckedTextView, so each carries a checked state of its
      // own.
      CheckedTextView switchBarLabel = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
      if (switchBarLabel == null) {
        break missingId;
      }

      id = R.id.switch_bar_switch;
      SwitchMaterial switchBarSwitch = (SwitchMaterial) ViewBindings.findChildViewById(rootView, id);
      if (switchBarSwitch == null) {
        break missingId;
      }

      id = R.id.switch_bar_title;
      CheckedTextView switchBarTitle = (CheckedTextView) ViewBindings.findChildViewById(rootView, id);
      if (switchBarTitle == null) {
        break missingId;
      }

      return new UiViewSwitchBarBinding(rootView, switchBarIndentation, switchBarLabel,
          switchBarSwitch, switchBarTitle);
    }
    // Reached only when a lookup returned null; id still holds that lookup's ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

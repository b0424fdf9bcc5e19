/*
 * Gives typed access to the three views of the status card layout. inflate adds the layout into a
 * required parent and binds against that parent, so getRoot returns the parent. bind finds the
 * content container, the icon and the message by ID in that order. If any one is absent, it throws
 * an exception naming the first missing ID.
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
import com.google.android.material.textview.MaterialTextView;

public final class UiViewStatusCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout statusCardContent;

  @NonNull
  public final ImageView statusCardIcon;

  @NonNull
  public final MaterialTextView statusCardMessage;

  private UiViewStatusCardBinding(@NonNull View rootView, @NonNull LinearLayout statusCardContent,
      @NonNull ImageView statusCardIcon, @NonNull MaterialTextView statusCardMessage) {
    this.rootView = rootView;
    this.statusCardContent = statusCardContent;
    this.statusCardIcon = statusCardIcon;
    this.statusCardMessage = statusCardMessage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewStatusCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation alone does not stop a null parent at run time, and attaching needs a real
    // parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_status_card, parent);
    return bind(parent);
  }

  @NonNull
  public static UiViewStatusCardBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the error path with id still set to the ID just searched for.
    missingId: {
      id = R.id.status_card_content;
      LinearLayout statusCardContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusCardContent == null) {
        break missingId;
      }

      id = R.id.status_card_icon;
      ImageView statusCardIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (statusCardIcon == null) {
        break missingId;
      }

      id = R.id.status_card_message;
      MaterialTextView statusCardMessage = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (statusCardMessage == null) {
        break missingId;
      }

      return new UiViewStatusCardBinding(rootView, statusCardContent, statusCardIcon,
          statusCardMessage);
    }
    // Reached only through a break; getResourceName turns the numeric ID into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

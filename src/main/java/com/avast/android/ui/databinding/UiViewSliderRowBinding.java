/*
 * Gives typed access to the views of the slider row layout. inflate puts that layout straight into
 * a parent the caller supplies and then binds against the parent, so getRoot returns the parent
 * rather than a new view. bind looks up eight child views by ID in a fixed order. A binding is
 * built only when all eight are found; the first one missing stops binding with an exception that
 * names its resource. The fields are final and set once, so a binding keeps referring to the views
 * found at bind time.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.avast.android.ui.view.list.internal.TouchInterceptingFrameLayout;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewSliderRowBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout sliderRowLeadingContainer;

  @NonNull
  public final ImageView sliderRowLeadingIcon;

  @NonNull
  public final Slider sliderRowSeekBar;

  @NonNull
  public final TouchInterceptingFrameLayout sliderRowSeekBarContainer;

  @NonNull
  public final View sliderRowSeparator;

  @NonNull
  public final FrameLayout sliderRowTrailingContainer;

  @NonNull
  public final ImageView sliderRowTrailingIcon;

  @NonNull
  public final MaterialTextView sliderRowTrailingLabel;

  /**
   * Private so that instances come only from bind, which passes only views it found.
   */
  private UiViewSliderRowBinding(@NonNull View rootView,
      @NonNull FrameLayout sliderRowLeadingContainer, @NonNull ImageView sliderRowLeadingIcon,
      @NonNull Slider sliderRowSeekBar, @NonNull TouchInterceptingFrameLayout sliderRowSeekBarContainer,
      @NonNull View sliderRowSeparator, @NonNull FrameLayout sliderRowTrailingContainer,
      @NonNull ImageView sliderRowTrailingIcon, @NonNull MaterialTextView sliderRowTrailingLabel) {
    this.rootView = rootView;
    this.sliderRowLeadingContainer = sliderRowLeadingContainer;
    this.sliderRowLeadingIcon = sliderRowLeadingIcon;
    this.sliderRowSeekBar = sliderRowSeekBar;
    this.sliderRowSeekBarContainer = sliderRowSeekBarContainer;
    this.sliderRowSeparator = sliderRowSeparator;
    this.sliderRowTrailingContainer = sliderRowTrailingContainer;
    this.sliderRowTrailingIcon = sliderRowTrailingIcon;
    this.sliderRowTrailingLabel = sliderRowTrailingLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewSliderRowBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The NonNull annotation is not enforced at run time, so this check fails early with the
    // message parent instead of failing later inside the inflater or in bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this inflate overload attaches the inflated views to parent; its
    // return value is not kept because bind searches from parent instead.
    inflater.inflate(R.layout.ui_view_slider_row, parent);
    // Binding against parent means the lookups search parent's descendants, which include the
    // views just inflated.
    return bind(parent);
  }

  @NonNull
  public static UiViewSliderRowBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup break out to the shared error path below. id is
    // assigned before each lookup, so after a break it holds the first ID not found. For example,
    // if the leading icon is missing, id equals R.id.slider_row_leading_icon and the six later
    // lookups are skipped.
    missingId: {
      id = R.id.slider_row_leading_container;
      // The cast throws ClassCastException, not the missing-view error, when a view with this ID
      // exists but has another type.
      FrameLayout sliderRowLeadingContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowLeadingContainer == null) {
        break missingId;
      }

      id = R.id.slider_row_leading_icon;
      ImageView sliderRowLeadingIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowLeadingIcon == null) {
        break missingId;
      }

      id = R.id.slider_row_seek_bar;
      Slider sliderRowSeekBar = (Slider) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowSeekBar == null) {
        break missingId;
      }

      id = R.id.slider_row_seek_bar_container;
      TouchInterceptingFrameLayout sliderRowSeekBarContainer = (TouchInterceptingFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowSeekBarContainer == null) {
        break missingId;
      }

      id = R.id.slider_row_separator;
      // Looked up as a plain View, so a view of any type with this ID is accepted.
      View sliderRowSeparator = ViewBindings.findChildViewById(rootView, id);
      if (sliderRowSeparator == null) {
        break missingId;
      }

      id = R.id.slider_row_trailing_container;
      FrameLayout sliderRowTrailingContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowTrailingContainer == null) {
        break missingId;
      }

      id = R.id.slider_row_trailing_icon;
      ImageView sliderRowTrailingIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowTrailingIcon == null) {
        break missingId;
      }

      id = R.id.slider_row_trailing_label;
      MaterialTextView sliderRowTrailingLabel = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (sliderRowTrailingLabel == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned non-null views.
      return new UiViewSliderRowBinding(rootView, sliderRowLeadingContainer, sliderRowLeadingIcon,
          sliderRowSeekBar, sliderRowSeekBarContainer, sliderRowSeparator,
          sliderRowTrailingContainer, sliderRowTrailingIcon, sliderRowTrailingLabel);
    }
    // Turns the numeric ID into its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

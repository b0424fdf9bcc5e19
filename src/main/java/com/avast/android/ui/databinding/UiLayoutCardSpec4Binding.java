/*
 * Binds the views of the ui_layout_card_spec4 layout to typed fields so callers skip repeated
 * lookups. The inflate overloads build the tree from the layout resource and pass its root to
 * bind. bind resolves four required children by ID and reuses the root itself as the card layout.
 * It then either returns a populated binding or throws naming the first missing ID.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;

public final class UiLayoutCardSpec4Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardSpec4BackgroundImage;

  @NonNull
  public final ConstraintLayout cardSpec4Layout;

  @NonNull
  public final TextView cardSpec4MainSubtitle;

  @NonNull
  public final TextView cardSpec4MainTitle;

  @NonNull
  public final FrameLayout cardSpec4TopSection;

  private UiLayoutCardSpec4Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cardSpec4BackgroundImage, @NonNull ConstraintLayout cardSpec4Layout,
      @NonNull TextView cardSpec4MainSubtitle, @NonNull TextView cardSpec4MainTitle,
      @NonNull FrameLayout cardSpec4TopSection) {
    this.rootView = rootView;
    this.cardSpec4BackgroundImage = cardSpec4BackgroundImage;
    this.cardSpec4Layout = cardSpec4Layout;
    this.cardSpec4MainSubtitle = cardSpec4MainSubtitle;
    this.cardSpec4MainTitle = cardSpec4MainTitle;
    this.cardSpec4TopSection = cardSpec4TopSection;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UiLayoutCardSpec4Binding inflate(@NonNull LayoutInflater inflater) {
    // With no container, the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiLayoutCardSpec4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so parent only supplies layout params. Adding happens below under
    // attachToParent, which then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.ui_layout_card_spec4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiLayoutCardSpec4Binding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this labeled block with id still set to the missing view's ID,
    // skipping the return and reaching the throw.
    missingId: {
      id = R.id.card_spec4_background_image;
      ImageView cardSpec4BackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (cardSpec4BackgroundImage == null) {
        break missingId;
      }

      // The card layout is the root itself, not a child. A root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout cardSpec4Layout = (ConstraintLayout) rootView;

      id = R.id.card_spec4_main_subtitle;
      TextView cardSpec4MainSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSpec4MainSubtitle == null) {
        break missingId;
      }

      id = R.id.card_spec4_main_title;
      TextView cardSpec4MainTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSpec4MainTitle == null) {
        break missingId;
      }

      id = R.id.card_spec4_top_section;
      FrameLayout cardSpec4TopSection = ViewBindings.findChildViewById(rootView, id);
      if (cardSpec4TopSection == null) {
        break missingId;
      }

      return new UiLayoutCardSpec4Binding((ConstraintLayout) rootView, cardSpec4BackgroundImage,
          cardSpec4Layout, cardSpec4MainSubtitle, cardSpec4MainTitle, cardSpec4TopSection);
    }
    // getResourceName turns the leftover numeric ID into its resource name so the message names
    // the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

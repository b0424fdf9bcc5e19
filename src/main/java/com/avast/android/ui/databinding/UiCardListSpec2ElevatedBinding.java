/*
 * Holds typed references to the views of a card list layout whose root is a MaterialCardView. Both
 * inflate overloads create the layout and hand its root to bind. bind looks up the list, the
 * subtitle and the title by id, and fails with a NullPointerException naming the first id it
 * cannot find. Callers then reach the views through the public final fields and getRoot.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.card.MaterialCardView;

public final class UiCardListSpec2ElevatedBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final RecyclerView cardList;

  @NonNull
  public final TextView cardSubtitle;

  @NonNull
  public final TextView cardTitle;

  /**
   * Same object as rootView, made public because the root card carries its own id; bind takes it
   * from the root rather than searching beneath it.
   */
  @NonNull
  public final MaterialCardView cardlistspecCard;

  private UiCardListSpec2ElevatedBinding(@NonNull MaterialCardView rootView,
      @NonNull RecyclerView cardList, @NonNull TextView cardSubtitle, @NonNull TextView cardTitle,
      @NonNull MaterialCardView cardlistspecCard) {
    this.rootView = rootView;
    this.cardList = cardList;
    this.cardSubtitle = cardSubtitle;
    this.cardTitle = cardTitle;
    this.cardlistspecCard = cardlistspecCard;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static UiCardListSpec2ElevatedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UiCardListSpec2ElevatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets layout params from it; attaching is left to the
    // explicit addView below, so the returned view is always the layout root. parent must be
    // non-null when attachToParent is true, or addView throws.
    View root = inflater.inflate(R.layout.ui_card_list_spec2_elevated, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UiCardListSpec2ElevatedBinding bind(@NonNull View rootView) {
    // When a view is missing, id still holds the id that was not found.
    int id;
    // Lookups run in a fixed order (card_list, card_subtitle, card_title), so when several views
    // are absent only the first in that order is reported.
    missingId: {
      id = R.id.card_list;
      RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
      if (cardList == null) {
        break missingId;
      }

      id = R.id.card_subtitle;
      TextView cardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (cardSubtitle == null) {
        break missingId;
      }

      id = R.id.card_title;
      TextView cardTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardTitle == null) {
        break missingId;
      }

      // A root that is not a MaterialCardView fails here with a ClassCastException, not with the
      // missing-view exception below.
      MaterialCardView cardlistspecCard = (MaterialCardView) rootView;

      return new UiCardListSpec2ElevatedBinding((MaterialCardView) rootView, cardList,
          cardSubtitle, cardTitle, cardlistspecCard);
    }
    // Turns the numeric id into its full resource name for the message; for example, a missing
    // title view reports the card_title entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

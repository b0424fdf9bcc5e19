/*
 * Binds the rich list card layout, whose views are merged into a caller-supplied parent. inflate
 * adds them to the parent and binds the parent, and bind collects a button, an image, a separator
 * and two text views by ID into final fields. If any lookup comes back empty, bind throws instead
 * of returning a partial binding.
 */
package com.avast.android.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.avast.android.ui.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class UiViewListRichCardBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton listRichCardButton;

  @NonNull
  public final ImageView listRichCardImage;

  @NonNull
  public final View listRichCardSeparator;

  @NonNull
  public final MaterialTextView listRichCardSubtitle;

  @NonNull
  public final MaterialTextView listRichCardTitle;

  private UiViewListRichCardBinding(@NonNull View rootView,
      @NonNull MaterialButton listRichCardButton, @NonNull ImageView listRichCardImage,
      @NonNull View listRichCardSeparator, @NonNull MaterialTextView listRichCardSubtitle,
      @NonNull MaterialTextView listRichCardTitle) {
    this.rootView = rootView;
    this.listRichCardButton = listRichCardButton;
    this.listRichCardImage = listRichCardImage;
    this.listRichCardSeparator = listRichCardSeparator;
    this.listRichCardSubtitle = listRichCardSubtitle;
    this.listRichCardTitle = listRichCardTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static UiViewListRichCardBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break it still names the view that was not
    // found, which the message below reports.
    int id;
    missingId: {
      id = R.id.list_rich_card_button;
      MaterialButton listRichCardButton = ViewBindings.findChildViewById(rootView, id);
      if (listRichCardButton == null) {
        break missingId;
      }

      id = R.id.list_rich_card_image;
      ImageView listRichCardImage = ViewBindings.findChildViewById(rootView, id);
      if (listRichCardImage == null) {
        break missingId;
      }

      id = R.id.list_rich_card_separator;
      View listRichCardSeparator = ViewBindings.findChildViewById(rootView, id);
      if (listRichCardSeparator == null) {
        break missingId;
      }

      id = R.id.list_rich_card_subtitle;
      MaterialTextView listRichCardSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (listRichCardSubtitle == null) {
        break missingId;
      }

      id = R.id.list_rich_card_title;
      MaterialTextView listRichCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (listRichCardTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups returned non-null, so every public field of the new
      // binding is set.
      return new UiViewListRichCardBinding(rootView, listRichCardButton, listRichCardImage,
          listRichCardSeparator, listRichCardSubtitle, listRichCardTitle);
    }
    // Runs only after a break out of missingId, e.g. if list_rich_card_image is absent the button
    // lookup succeeds, id then holds the image ID, and the message ends with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * The parent becomes the binding's root, so its existing children are searched too; if it
   * already held views with these IDs, a lookup could return one of those.
   */
  @NonNull
  public static UiViewListRichCardBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.ui_view_list_rich_card, parent);
    return bind(parent);
  }
}

/*
 * A more-actions button that hides itself until actions are supplied, then opens a popup menu
 * listing them. setButtonActions rebuilds the menu and an id-to-item map together, and a menu
 * click is mapped back through that map to the ActionItem handed to the listener set by
 * setActionListener.
 */
package com.avast.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

public class MoreButton extends MaterialButton {

    /**
     * Keyed by menu item id; a duplicate id leaves two menu entries but only the last item in this
     * map, so both report that item.
     */
    private final SparseArray<ActionItem> actionItems = new SparseArray<>();

    private PopupMenu popupMenu;

    public MoreButton(Context context) {
        this(context, null);
    }

    public MoreButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPopupMenu();
    }

    private void setupPopupMenu() {
        popupMenu = new PopupMenu(getContext(), this);
        setOnClickListener(this::showMenu);
        // Starts hidden because no actions exist until setButtonActions is called.
        setVisibility(GONE);
    }

    private void showMenu(View view) {
        popupMenu.show();
    }

    private boolean dispatchItemClick(ActionListener listener, MenuItem menuItem) {
        listener.onItemClick(actionItems.get(menuItem.getItemId()));
        // Returning true marks the menu click as consumed.
        return true;
    }

    public void setActionListener(@Nullable ActionListener listener) {
        if (listener != null) {
            popupMenu.setOnMenuItemClickListener((MenuItem menuItem) -> dispatchItemClick(listener, menuItem));
        } else {
            popupMenu.setOnMenuItemClickListener(null);
        }
    }

    public void setButtonActions(@Nullable ActionItem... actions) {
        final Menu menu = popupMenu.getMenu();
        // Both the map and the menu are cleared so stale ids cannot be reported after a new set of
        // actions is applied.
        actionItems.clear();
        menu.clear();

        if (actions != null && actions.length > 0) {
            for (ActionItem item : actions) {
                menu.add(0, item.getId(), 0, item.getTitle());
                actionItems.put(item.getId(), item);
            }

            // Shown only when at least one action exists; a null or empty array hides the button
            // again.
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public static class ActionItem {

        private final int id;
        private final String title;

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface ActionListener {
        void onItemClick(ActionItem item);
    }
}

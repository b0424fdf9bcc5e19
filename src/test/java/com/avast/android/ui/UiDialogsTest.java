package com.avast.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.avast.android.ui.dialogs.InAppDialog;
import com.avast.android.ui.dialogs.RatingBoosterDialog;
import com.avast.android.ui.dialogs.SimpleCustomDialog;
import com.avast.android.ui.example.UiLibraryExampleActivity;
import com.avast.android.ui.view.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library's other dialogs, shown from the example activity, which receives their button clicks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiDialogsTest {

    private UiLibraryExampleActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UiLibraryExampleActivity.class).setup().get();
    }

    @Test
    public void simpleCustomAndInAppDialogsReportTheirButtons() {
        SimpleCustomDialog.createBuilder(activity, activity.getSupportFragmentManager())
                .setTitle("Export").setMessage("Export the vault?").setNegativeButtonText("No").setRequestCode(3).show();
        Dialog simple = shownDialog();
        assertTrue(findText(simple, "Custom content 3") != null);
        simple.findViewById(R.id.btn_negative).performClick();
        ShadowLooper.idleMainLooper();

        StringBuilder clicked = new StringBuilder();
        InAppDialog.createBuilder(activity, activity.getSupportFragmentManager())
                .setPositiveButtonListener(code -> clicked.append("in-app ").append(code))
                .setTitle("Rate us").setPositiveButtonText("Sure").setRequestCode(4).show();
        shownDialog().findViewById(R.id.btn_positive).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("negative 3", activity.events.get(activity.events.size() - 1));
        assertEquals("in-app 4", clicked.toString());
    }

    @Test
    public void ratingBoosterAndBottomSheet() {
        RatingBoosterDialog.Companion.createBuilder(activity, activity.getSupportFragmentManager())
                .setTitle("Enjoying the app?").setPositiveButtonText("Rate").setRequestCode(5).show();
        Dialog rating = shownDialog();
        rating.findViewById(R.id.btn_primary).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rating.isShowing());
        assertEquals("positive 5", activity.events.get(activity.events.size() - 1));

        BottomSheetDialog.createBuilder(activity, activity.getSupportFragmentManager()).setRequestCode(6).show();
        Dialog sheet = shownDialog();
        assertTrue(sheet instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
        assertTrue(findText(sheet, "Custom content 6") != null);
    }

    private Dialog shownDialog() {
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("avast_dialog");
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static TextView findText(Dialog dialog, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : (TextView) found.get(0);
    }
}

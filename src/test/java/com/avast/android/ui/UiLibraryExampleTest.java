/*
 * Starts the example activity on a fixed 411x891dp xhdpi screen with native graphics, opens its
 * rich dialog and checks that it shows. It then draws the scrolled content and the dialog's decor
 * view side by side into one PNG. Last, it clicks the dialog's positive button and checks that the
 * activity recorded that click with its request code.
 */
package com.avast.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.avast.android.ui.example.UiLibraryExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the library's example screen and its rich dialog, and writes both into target/ui-library-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w411dp-h891dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiLibraryExampleTest {

    @Test
    public void exampleScreenAndRichDialog() throws Exception {
        ActivityController<UiLibraryExampleActivity> controller =
                Robolectric.buildActivity(UiLibraryExampleActivity.class).setup();
        UiLibraryExampleActivity activity = controller.get();

        activity.showRichDialog();
        // showRichDialog does not run the fragment work at once; idling the main looper runs it,
        // so the fragment and its dialog exist before the lookup below.
        ShadowLooper.idleMainLooper();
        // If no fragment carries this tag, the lookup returns null and the next line fails with a
        // NullPointerException.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("avast_dialog");
        Dialog dialog = fragment.getDialog();
        assertTrue(dialog.isShowing());

        // The content frame's first child is the ScrollView set in onCreate, and that view's first
        // child is the LinearLayout column, so the image holds the whole column and not only the
        // part scrolled into view.
        View screen = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        screen = ((ViewGroup) screen).getChildAt(0);
        writeScreenshot(new File("target/ui-library-example.png"), screen, dialog.getWindow().getDecorView());

        Button positive = dialog.findViewById(R.id.btn_positive);
        positive.performClick();
        // Idling again lets anything the click posted run before the last event is read, which
        // must be "positive 7".
        ShadowLooper.idleMainLooper();
        assertEquals("positive " + UiLibraryExampleActivity.REQUEST_RICH_DIALOG, activity.events.get(activity.events.size() - 1));
    }

    /**
     * Makes a bitmap twice the screen width and as tall as the taller of the two views, draws the
     * screen on the left and centres the dialog in the light grey right half; e.g. screen 822x2000
     * px and dialog 700x400 give a 1644x2000 image with the dialog at x=822+61=883, y=800.
     */
    private static void writeScreenshot(File file, View screen, View dialog) throws Exception {
        int width = screen.getWidth();
        int height = Math.max(screen.getHeight(), dialog.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        // The clip keeps the grey fill to the right half, so the screen already drawn on the left
        // stays.
        canvas.clipRect(width, 0, width * 2, height);
        canvas.drawColor(Color.LTGRAY);
        canvas.translate(width + (width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // Creates the folder, which is relative to the working directory, because FileOutputStream
        // cannot create missing folders.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

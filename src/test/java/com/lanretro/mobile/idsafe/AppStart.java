/*
 * The test's one method follows the activities the app starts, up to ten. It prints each one
 * through describe and texts, then hands the last activity that is still running to draw. draw
 * builds a map from React Native fragment views to their component names, then renders the decor
 * view tree by recursion through drawView. drawView uses placeholder for childless React roots and
 * for WebViews. The output goes to standard out and one PNG file.
 */
package com.lanretro.mobile.idsafe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.react.ReactRootView;
import com.lanretro.mobile.idsafe.ui.reactfragment.RNHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app as Android does (the Application from the manifest, then the launcher
 * activity) and follows each activity the app starts, printing every screen reached (and any dialog it shows), then
 * writes a picture of the last screen's views.
 *
 *   mvn -o -B -pl app test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 *
 * -Dapp.tablet=true starts on a tablet (AppRunner gives the device tablet qualifiers); -Dapp.link=URI starts with a
 * VIEW intent for that URI (deep link); -Dapp.screenshot=FILE names the picture (default target/app-start.png).
 * Robolectric's native graphics are not built for every machine (not for Linux on Arm), so the picture is drawn
 * from the view tree: each view's bounds and background, and the text of text views, at their laid-out places,
 * clipped to their parents and moved by their parents' scroll (the host's Workspace shows one of its two screens).
 */
@RunWith(AppRunner.class)
public class AppStart {

    /**
     * The first activity's class name; the launch intent is pointed at it explicitly rather than
     * resolved through the package manager.
     */
    private static final String LAUNCHER = "com.lanretro.mobile.idsafe.ui.EntryActivity";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // When app.link is set, the launcher intent is replaced by a VIEW intent for that URI,
        // which setClassName below still aims at LAUNCHER.
        String link = System.getProperty("app.link");
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setClassName(app, LAUNCHER);

        Activity last = null;
        List<Activity> started = new ArrayList<>();
        // The loop ends when the last screen started nothing, or after ten screens, which bounds a
        // chain of activities that keep starting others.
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // Each activity is built from the class named in the intent and receives that intent,
            // so it sees the data and extras it was started with.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            started.add(activity);
            // The looper settles first, so activities started from queued or delayed work are
            // recorded before getNextStartedActivity reads them.
            StartBehindEulaTest.idle();
            System.out.println("screen: " + cls.getName() + describe(activity));
            // Only the most recent dialog is printed, and only while it still shows; earlier
            // dialogs are not.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            last = activity;
            // getNextStartedActivity removes the intent it returns; null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (last == null) {
            return;
        }
        Activity shown = last;
        // The drawn screen is the last one started that is not finishing, or the last one started
        // if all are finishing; for a route Entry, PhoneInitl, Host where the first two finish,
        // Host is drawn.
        for (Activity a : started) {
            if (!a.isFinishing()) {
                shown = a;
            }
        }
        File out = new File(System.getProperty("app.screenshot", "target/app-start.png"));
        draw(shown, out);
        System.out.println("screenshot of " + shown.getClass().getName() + ": " + out.getAbsolutePath());
    }

    /**
     * Builds the suffix of a screen line: " (finished)", one line per support fragment with its
     * arguments bundle, then the visible text. For a running activity with no fragments and no
     * text it returns an empty string, so the line shows the class name alone.
     */
    private static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        if (activity.isFinishing()) {
            sb.append(" (finished)");
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                sb.append("\n  fragment: ").append(f.getClass().getName());
                if (f.getArguments() != null) {
                    sb.append(' ').append(f.getArguments());
                }
            }
        }
        String text = texts(activity.getWindow().getDecorView());
        if (!text.isEmpty()) {
            sb.append("\n  text: ").append(text);
        }
        return sb.toString();
    }

    private static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // Both INVISIBLE and GONE stop here, before any recursion, so a hidden group hides its
        // whole subtree; the texts come out depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static void draw(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        Map<View, String> components = new HashMap<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // drawView looks this map up by the ReactRootView itself, so a component name
                // appears only when the fragment's root view is that ReactRootView; otherwise the
                // placeholder shows "?".
                if (f instanceof RNHostFragment && f.getView() != null) {
                    components.put(f.getView(), ((RNHostFragment) f).getComponentName());
                }
            }
        }
        // A decor view that was never laid out has zero size; a 320 by 480 canvas is used then,
        // and views without a size draw nothing on it.
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        int h = root.getHeight() > 0 ? root.getHeight() : 480;
        // TYPE_INT_RGB has no alpha, so the white fill below is the backdrop behind every
        // translucent background.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        drawView(root, g, components);
        g.dispose();
        File dir = out.getAbsoluteFile().getParentFile();
        // getParentFile is null only for a root path; for the default target/app-start.png, mkdirs
        // creates target if it is missing.
        if (dir != null) {
            dir.mkdirs();
        }
        ImageIO.write(image, "png", out);
    }

    /**
     * Draws a view into g, whose origin is the view's top left corner and whose clip is the view's bounds (as a
     * parent clips its children); children move by the view's scroll, as a pager's screens do. Robolectric's
     * WebView keeps no frame (its layout goes to a provider that does nothing), so a WebView takes its measured
     * size. The React Native root view stays empty without the JavaScript bundle: it shows as a placeholder box.
     */
    private static void drawView(View view, Graphics2D g, Map<View, String> components) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean web = view instanceof WebView;
        int width = web ? view.getMeasuredWidth() : view.getWidth();
        int height = web ? view.getMeasuredHeight() : view.getHeight();
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            int c = ((ColorDrawable) background).getColor();
            // The int is ARGB, as java.awt.Color(int, true) expects; a colour whose alpha byte is
            // zero, such as 0x00FFFFFF, draws nothing.
            if ((c >>> 24) != 0) {
                g.setColor(new Color(c, true));
                g.fillRect(0, 0, width, height);
            }
        }
        // A ReactRootView that has children skips all these branches, because it is a ViewGroup,
        // and only its children are drawn.
        if (view instanceof ReactRootView && ((ViewGroup) view).getChildCount() == 0) {
            placeholder(g, width, height, new Color(0xFFE8EEF8, true), "React Native root view",
                    components.getOrDefault(view, "?"), "(its JavaScript bundle is not here)");
        } else if (web) {
            placeholder(g, width, height, new Color(0xFFF4F4F4, true), "web page", String.valueOf(((WebView) view).getUrl()),
                    "(Robolectric's WebView renders no page)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            int c = text.getCurrentTextColor();
            // A text colour with zero alpha falls back to black, so the text still shows.
            g.setColor((c >>> 24) == 0 ? Color.BLACK : new Color(c, true));
            // The text size is in pixels, rounded and never below 10. The text is drawn on one
            // line from the padding's top left, with the baseline lowered by the font's ascent;
            // there is no wrapping and no gravity.
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(10, Math.round(text.getTextSize()))));
            g.drawString(text.getText().toString(), view.getPaddingLeft(),
                    view.getPaddingTop() + g.getFontMetrics().getAscent());
        } else if (!(view instanceof ViewGroup) && width > 0 && height > 0) {
            g.setColor(Color.LIGHT_GRAY);
            g.setStroke(new BasicStroke(1));
            g.drawRect(0, 0, width - 1, height - 1);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Each child draws on its own copy of g, so its translate and clip never reach the
                // next sibling. With a parent scrolled to 1280, a child whose left is 1280 lands
                // at x 0, while a sibling at left 0 lands at -1280 and falls outside the inherited
                // clip.
                Graphics2D cg = (Graphics2D) g.create();
                cg.translate(child.getLeft() - view.getScrollX(), child.getTop() - view.getScrollY());
                // WebView children are clipped to their measured size, the same size drawView uses
                // for them.
                cg.clipRect(0, 0, child instanceof WebView ? child.getMeasuredWidth() : child.getWidth(),
                        child instanceof WebView ? child.getMeasuredHeight() : child.getHeight());
                drawView(child, cg, components);
                cg.dispose();
            }
        }
    }

    /**
     * Fills and outlines the whole area, with the 2-pixel border kept inside it, then draws the
     * lines at x 12. Line i has its baseline at height / 2 + 20 * (i - 1), and the first line is
     * bold; a height of 480 gives baselines 220, 240 and 260.
     */
    private static void placeholder(Graphics2D g, int width, int height, Color fill, String... lines) {
        g.setColor(fill);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.GRAY);
        g.setStroke(new BasicStroke(2));
        g.drawRect(1, 1, width - 3, height - 3);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < lines.length; i++) {
            g.setFont(new Font(Font.SANS_SERIF, i == 0 ? Font.BOLD : Font.PLAIN, 14));
            g.drawString(lines[i], 12, height / 2 + 20 * (i - 1));
        }
    }
}

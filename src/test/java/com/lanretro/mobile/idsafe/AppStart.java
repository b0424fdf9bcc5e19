package com.lanretro.mobile.idsafe;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the app as Android does (the Application from the manifest, then the launcher
 * activity) and follows each activity the app starts, printing every screen reached (and any dialog it shows), then
 * writes a picture of the last screen's views.
 *
 *   mvn -o -B -pl app test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 *
 * -Dapp.tablet=true starts on a tablet (large screen qualifier); -Dapp.link=URI starts with a VIEW intent for that
 * URI (deep link); -Dapp.screenshot=FILE names the picture (default target/app-start.png).
 * Robolectric's native graphics are not built for every machine (not for Linux on Arm), so the picture is drawn
 * from the view tree: each view's bounds and background, and the text of text views, at their laid-out places.
 */
@RunWith(AppRunner.class)
public class AppStart {

    private static final String LAUNCHER = "com.lanretro.mobile.idsafe.ui.EntryActivity";

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("app.tablet")) {
            RuntimeEnvironment.setQualifiers("xlarge-land-w1280dp-h800dp");
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String link = System.getProperty("app.link");
        if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        }
        intent.setClassName(app, LAUNCHER);

        Activity last = null;
        List<Activity> started = new ArrayList<>();
        for (int i = 0; intent != null && i < 10; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            started.add(activity);
            idle(3000);
            System.out.println("screen: " + cls.getName() + describe(activity));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            last = activity;
            intent = shadowOf(app).getNextStartedActivity();
        }
        if (last == null) {
            return;
        }
        Activity shown = last;
        for (Activity a : started) {
            if (!a.isFinishing()) {
                shown = a;
            }
        }
        File out = new File(System.getProperty("app.screenshot", "target/app-start.png"));
        draw(shown.getWindow().getDecorView(), out);
        System.out.println("screenshot of " + shown.getClass().getName() + ": " + out.getAbsolutePath());
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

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

    private static void draw(View root, File out) throws Exception {
        int w = Math.max(root.getWidth(), 320);
        int h = Math.max(root.getHeight(), 480);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(14, w / 30)));
        drawView(root, g, 0, 0);
        g.dispose();
        File dir = out.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        ImageIO.write(image, "png", out);
    }

    private static void drawView(View view, Graphics2D g, int x, int y) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int left = x + view.getLeft() - view.getScrollX();
        int top = y + view.getTop() - view.getScrollY();
        if (view.getParent() == null || !(view.getParent() instanceof View)) {
            left = 0;
            top = 0;
        }
        Drawable background = view.getBackground();
        if (background instanceof ColorDrawable) {
            int c = ((ColorDrawable) background).getColor();
            if ((c >>> 24) != 0) {
                g.setColor(new Color(c, true));
                g.fillRect(left, top, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int c = ((TextView) view).getCurrentTextColor();
            g.setColor((c >>> 24) == 0 ? Color.BLACK : new Color(c, true));
            g.drawString(((TextView) view).getText().toString(), left + 8, top + g.getFontMetrics().getAscent() + 4);
        } else if (!(view instanceof ViewGroup) && view.getWidth() > 0 && view.getHeight() > 0) {
            g.setColor(Color.LIGHT_GRAY);
            g.setStroke(new BasicStroke(1));
            g.drawRect(left, top, view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawView(group.getChildAt(i), g, left, top);
            }
        }
    }
}

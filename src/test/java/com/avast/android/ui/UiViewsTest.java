/*
 * These tests drive the UI library's views under Robolectric. Most checks click views on the
 * example activity and read the strings its listeners append to its events list. Other checks
 * build views on their own, with the activity only as their context, and inspect their children,
 * drawables or callbacks. Work that is animated or posted only runs when a test advances the main
 * looper itself. The gradient test needs native graphics to read real pixels, and the Compose test
 * reaches the theme's colours through Kotlin's generated Java signatures.
 */
package com.avast.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avast.android.ui.drawable.BackgroundGradientDrawable;
import com.avast.android.ui.example.UiLibraryExampleActivity;
import com.avast.android.ui.view.AnimatedProgressBar;
import com.avast.android.ui.view.PageSpec2;
import com.avast.android.ui.view.PopUpViewSpec2;
import com.avast.android.ui.view.PopUpViewSpec2ButtonType;
import com.avast.android.ui.view.State;
import com.avast.android.ui.view.StepProgressBar;
import com.avast.android.ui.view.TileSpec1;
import com.avast.android.ui.view.grid.GridItemView;
import com.avast.android.ui.view.list.HeaderRowSwitch;
import com.avast.android.ui.view.list.RadioButtonRow;
import com.avast.android.ui.view.stepper.Step;
import com.avast.android.ui.view.stepper.VerticalStepperItemView;
import com.avast.android.ui.view.stepper.VerticalStepperView;
import com.avast.android.ui.view.storyviewer.StoryButton;
import com.avast.android.ui.view.storyviewer.StoryData;
import com.avast.android.ui.view.storyviewer.StorySegment;
import com.avast.android.ui.view.storyviewer.StoryViewer;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.platform.ComposeView;

import com.avast.android.ui.compose.UiColors;
import com.avast.android.ui.compose.UiColorsKt;
import com.avast.android.ui.compose.UiTheme;
import com.avast.android.ui.compose.UiThemeKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The library's views on the example screen and beside it, driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiViewsTest {

    /**
     * Replaced before every test, so the events list starts empty and no click from one test shows
     * up in another.
     */
    private UiLibraryExampleActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so its rows exist
        // and have listeners before any click.
        activity = Robolectric.buildActivity(UiLibraryExampleActivity.class).setup().get();
    }

    @Test
    public void rowsReactToClicks() {
        // The switch row is clicked twice with the check box in between, so the events interleave
        // in click order and the switch reports true and then false.
        activity.actionRow.performClick();
        activity.switchRow.performClick();
        activity.checkBoxRow.performClick();
        activity.switchRow.performClick();
        assertEquals(Arrays.asList("row clicked", "autofill true", "wifi only true", "autofill false"), activity.events);
        assertTrue(activity.checkBoxRow.isChecked());

        RadioButtonRow radio = new RadioButtonRow(activity);
        // A radio row clicked twice stays checked. A second click does not clear it the way it
        // clears the switch.
        radio.performClick();
        radio.performClick();
        assertTrue(radio.isChecked());

        HeaderRowSwitch header = new HeaderRowSwitch(activity);
        List<Boolean> changes = new ArrayList<>();
        header.setOnCheckedChangeListener((row, checked) -> changes.add(checked));
        header.toggle();
        // setCheckedWithoutListener changes the state without calling the listener. The list
        // therefore holds only the toggle's true, although the row ends unchecked.
        header.setCheckedWithoutListener(false);
        assertEquals(Arrays.asList(true), changes);
        assertFalse(header.isChecked());
    }

    @Test
    public void gridItemShowsItsCheckedLookWhenTapped() {
        // The item is built from an attribute set instead of a layout, so it reads the grid style
        // attribute the way it would when inflated.
        GridItemView item = new GridItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.uiGridItemInsideStyle, "1")
                .build());
        View overlay = item.findViewById(R.id.grid_overlay);
        View bottomBar = item.findViewById(R.id.grid_layout_bottom);
        // The first tap on the bottom bar gives the overlay a GradientDrawable as its checked
        // look. The second tap replaces it, so each tap flips the state.
        bottomBar.performClick();
        assertTrue(overlay.getBackground() instanceof GradientDrawable);
        bottomBar.performClick();
        assertFalse(overlay.getBackground() instanceof GradientDrawable);
    }

    @Test
    public void inputCodeTakesDigitsOnly() {
        EditText edit = activity.inputCode.findViewById(R.id.holder_edit);
        // setText reaches the input view's listener, which records the filtered code as its newest
        // event: "12a3" loses its letter and becomes "123".
        edit.setText("12a3");
        assertEquals("code 123", activity.events.get(activity.events.size() - 1));
    }

    @Test
    public void threeStateSwitchShowsItsStateAndClicksOnlyWhenSettled() {
        TextView status = activity.threeStateSwitch.findViewById(R.id.status_text);
        assertEquals("Off", status.getText().toString());
        View bar = activity.threeStateSwitch.findViewById(R.id.switch_container);
        // This click happens while the switch is Off, so it is the only one recorded. The click
        // made in the PROGRESS state adds nothing, which keeps the count at 1.
        bar.performClick();
        activity.threeStateSwitch.setState(State.ON, false);
        assertEquals("On", status.getText().toString());
        activity.threeStateSwitch.setState(State.PROGRESS, false);
        bar.performClick();
        assertEquals(1, activity.events.stream().filter("switch clicked"::equals).count());
    }

    @Test
    public void tileTakesItsTitleColorFromItsLayout() {
        // The colour attribute is the string "#ff2a6f3c", which is parsed into the ARGB int
        // 0xff2a6f3c that the title's text colour must equal.
        TileSpec1 tile = new TileSpec1(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tileTitle, "Backup")
                .addAttribute(R.attr.tileTitleColor, "#ff2a6f3c")
                .build());
        TextView title = tile.findViewById(R.id.naw_tile_title);
        assertEquals(0xff2a6f3c, title.getCurrentTextColor());
    }

    /**
     * NATIVE mode makes Robolectric draw with real graphics, so the bitmap holds painted pixels
     * that getPixel can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundGradientRunsFromTopColorToBottomColor() {
        BackgroundGradientDrawable gradient = new BackgroundGradientDrawable();
        gradient.setSecondaryColors(Color.RED, Color.WHITE, Color.BLUE);
        // The bounds match the 10x100 bitmap, so the gradient covers its full height. Column 5 is
        // sampled in its top row 0 and bottom row 99, and the white middle colour is not checked.
        gradient.setBounds(0, 0, 10, 100);
        Bitmap bitmap = Bitmap.createBitmap(10, 100, Bitmap.Config.ARGB_8888);
        gradient.draw(new Canvas(bitmap));
        assertEquals(255, Color.red(bitmap.getPixel(5, 0)));
        assertEquals(255, Color.blue(bitmap.getPixel(5, 99)));
    }

    @Test
    public void animatedProgressReportsItsEndBelowMax() {
        AnimatedProgressBar bar = new AnimatedProgressBar(activity);
        List<String> events = new ArrayList<>();
        bar.setProgressBarValueAnimated(40, new AnimatedProgressBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(int value, int percentageValue) {
                events.add("at " + value);
            }

            @Override
            public void onProgressEnd() {
                events.add("end");
            }
        });
        // Advancing the main looper 500 ms runs the animation to its end. Only the last two calls
        // are checked because the earlier progress values depend on frame timing; the end must be
        // reported right after the value reaches 40.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("at 40", "end"), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void stepperMovesThroughItsSteps() {
        VerticalStepperView stepper = new VerticalStepperView(activity);
        List<String> titles = new ArrayList<>();
        // One Step object serves all three positions. Its title is the name of the state it is
        // given, so the displayed text shows which state each item received.
        Step step = new Step() {
            @Override
            public String getTitle(VerticalStepperItemView.State state) {
                return state.name();
            }

            @Override
            public void setState(VerticalStepperItemView.State state, VerticalStepperItemView parentView) {
                titles.add(state.name());
            }

            @Override
            public View createCustomView(android.content.Context context, VerticalStepperItemView parentView) {
                return new TextView(context);
            }
        };
        stepper.setSteps(Arrays.asList(step, step, step));
        // Cleared so that only the updates made by nextStep are counted, not the ones made while
        // the steps were being set up.
        titles.clear();
        assertTrue(stepper.nextStep());
        // One move forward marks the first step DONE, selects the second and leaves the third
        // NORMAL, applied in step order.
        assertEquals(Arrays.asList("STATE_DONE", "STATE_SELECTED", "STATE_NORMAL"), titles);
        // The stepper's child at index 2 holds the second step's title, which now shows its
        // selected state.
        TextView secondTitle = stepper.getChildAt(2).findViewById(R.id.stepper_title);
        assertEquals("STATE_SELECTED", secondTitle.getText().toString());
        stepper.nextStep();
        // After a second move the last step is current, so no further step is possible.
        assertFalse(stepper.canNext());
    }

    @Test
    public void pagesPopupAndStoryViewer() {
        PageSpec2 page = new PageSpec2(activity);
        page.setTitle("Step two");
        page.setStepCompletionProgress(Arrays.asList(StepProgressBar.StepState.DONE, StepProgressBar.StepState.CURRENT, StepProgressBar.StepState.TODO));
        // Three step states produce three children in the progress bar.
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.progress_bar)).getChildCount());

        PopUpViewSpec2 popup = new PopUpViewSpec2(activity);
        List<String> clicks = new ArrayList<>();
        popup.setTitle("Turn on sync?");
        popup.setButtonTitle(PopUpViewSpec2ButtonType.V_BUTTON1, "Turn on");
        popup.setButtonOnClickListener(PopUpViewSpec2ButtonType.V_BUTTON1, v -> clicks.add("sync on"));
        // The click goes through the view with id vertical_button_1, which shows that button type
        // V_BUTTON1 maps to that view and its listener.
        popup.findViewById(R.id.vertical_button_1).performClick();
        assertEquals(Arrays.asList("sync on"), clicks);

        StoryViewer story = new StoryViewer(activity);
        story.createStory(Arrays.asList(
                new StorySegment(new StoryData.Default(R.string.switch_bar_state_on, R.drawable.ui_ic_close), new StoryButton.Primary(R.string.switch_bar_state_on)),
                new StorySegment(new StoryData.Default(R.string.switch_bar_state_off, R.drawable.ui_ic_close), new StoryButton.Secondary(R.string.switch_bar_state_off))),
                6000, 200, true);
        // The callback is a Kotlin function type, so it must return Unit.INSTANCE. It runs once
        // the story finishes.
        story.startStory(0, true, () -> {
            clicks.add("story done");
            return kotlin.Unit.INSTANCE;
        });
        TextView button = story.findViewById(R.id.button);
        assertEquals("On", button.getText().toString());
        // The primary button on the first segment moves the story on, but the second segment only
        // appears after the looper runs the posted work.
        button.performClick();
        ShadowLooper.idleMainLooper();
        TextView secondary = story.findViewById(R.id.button_secondary);
        assertEquals("Off", secondary.getText().toString());
        assertEquals(View.VISIBLE, secondary.getVisibility());
        // Clicking the secondary button on the last segment ends the story, which adds "story
        // done" after the looper is idled.
        secondary.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("story done", clicks.get(clicks.size() - 1));
    }

    @Test
    public void composeThemeProvidesItsColours() throws Exception {
        ComposeView compose = new ComposeView(activity);
        List<UiColors> provided = new ArrayList<>();
        // A composable called from Java is a Function2 taking the Composer and a changed-flags
        // int. Passing 0 as the flags forces full composition.
        Function2<Composer, Integer, Unit> content = (composer, changed) -> {
            provided.add(UiTheme.INSTANCE.getColors(composer, 0));
            return Unit.INSTANCE;
        };
        compose.setContent((composer, changed) -> {
            // getColors is called inside UiTheme's content, so it reads the colours that the theme
            // provides.
            UiThemeKt.UiTheme(content, composer, 0);
            return Unit.INSTANCE;
        });
        // Composition only runs once the ComposeView is attached to a window, and idling the
        // looper lets that first pass complete.
        activity.setContentView(compose);
        ShadowLooper.idleMainLooper();

        UiColors colors = provided.get(0);
        // The provided colours must equal the set built from the activity's resources.
        assertEquals(UiColorsKt.getUiColors(activity), colors);
        long main = 0;
        // Compose colours are Kotlin value classes, so the main colour's getter has a suffix after
        // "getMain-" and returns a raw long. It is found by its prefix; if no getter matches, main
        // stays 0 and the assertion fails.
        for (Method m : UiColors.class.getMethods()) {
            if (m.getName().startsWith("getMain-")) {
                main = (long) m.invoke(colors);
            }
        }
        // ColorKt.Color converts the resource's ARGB int into the same packed long that the getter
        // returns.
        assertEquals(ColorKt.Color(activity.getColor(R.color.ui_main)), main);
    }
}

/*
 * Draws three stacked chevrons on a circular background, each fading in and out in turn, so a
 * pulse seems to travel downward as a scroll cue. A continuous animation helper runs only while
 * the view is attached and passes the running time to onUpdateAnimationState, which stores it and
 * invalidates. onDraw then derives each chevron's alpha from that time with staggered offsets. The
 * view sizes itself from a diameter dimension, and setCustomElevation can lower the elevation but
 * never raise it above the normal value.
 */
package com.avast.android.ui.view;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.avast.android.ui.R;
import com.avast.android.utils.android.GUIUtils;
import com.avast.android.utils.android.ResourcesUtils;
import com.avast.android.utils.android.UIUtils;

public class DashboardScrollHint extends View implements GUIUtils.ContinuousAnimationHelper.Listener {

    private final float arrowWidth;
    private final float arrowHeight;
    private final float strokeWidth;

    private int arrowColor;
    /**
     * Normal elevation from resources, also the upper limit that setCustomElevation enforces.
     */
    private float maxElevation;
    /**
     * Latest time reported by the animation helper; onDraw phases all three chevrons from it.
     */
    private long animationTime;

    /**
     * Holds two line segments as four x,y pairs and is reused on every drawArrow call, so drawing
     * allocates no array per frame.
     */
    private final float[] linePoints = new float[8];
    private final Paint paint = new Paint();
    private final GUIUtils.ContinuousAnimationHelper animationHelper = new GUIUtils.ContinuousAnimationHelper(this);

    public DashboardScrollHint(Context context) {
        this(context, null);
    }

    public DashboardScrollHint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardScrollHint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read first so arrowColor is set before initView hands it to the paint,
        // and the final sizes must be assigned before initView because it reads strokeWidth.
        readAttributes(context, attrs, defStyleAttr, 0);

        arrowWidth = UIUtils.getPxFromDpi(context, 12);
        arrowHeight = UIUtils.getPxFromDpi(context, 6);
        strokeWidth = UIUtils.getPxFromDpi(context, 2);

        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DashboardScrollHint(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        arrowWidth = UIUtils.getPxFromDpi(context, 12);
        arrowHeight = UIUtils.getPxFromDpi(context, 6);
        strokeWidth = UIUtils.getPxFromDpi(context, 2);

        initView(context);
    }

    /**
     * Maps time to an opacity factor: the raw cycle position p ramps 0 to 1 over the first quarter
     * of the cycle, falls back to 0 over the second quarter, and stays 0 for the second half; the
     * result is eased and then squeezed into 0.5 to 1 so a chevron never disappears. Example with
     * time 100 and duration 700: p is about 0.143, doubled to 0.286, and doubled again to 0.571
     * before easing. durationMs must not be zero.
     */
    private float getPulseAlpha(long animationTime, int durationMs) {
        float phase = ((float) (animationTime % durationMs)) / durationMs;
        if (phase < 0.5f) {
            phase *= 2;
        } else {
            phase = 1;
        }

        // to achieve a fadeout we need the alpha to pass from 1 to 0 during half of the duration
        if (phase >= 0.5f) {
            phase = 1 - ((phase - 0.5f) * 2);
        } else {
            phase = phase * 2;
        }

        // add acceleration and deceleration
        phase = GUIUtils.getAccelerateDecelerateInterpolation(phase);
        // the pulse we want is smaller than 1.0, so reduce the amplitude
        phase *= 0.5f;
        phase += 0.5f;

        return phase;
    }

    private int resolveDimension(int defaultSize, int measureSpec) {
        int size = defaultSize;
        int measureSpecMode = MeasureSpec.getMode(measureSpec);
        int measureSpecSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY takes the parent's size and AT_MOST caps the default by it (default 100 with
        // limit 80 gives 80); UNSPECIFIED keeps the default.
        switch (measureSpecMode) {
            case MeasureSpec.EXACTLY:
                size = measureSpecSize;
                break;
            case MeasureSpec.AT_MOST:
                size = Math.min(defaultSize, measureSpecSize);
                break;
        }
        return size;
    }

    private void drawArrow(Canvas canvas, Paint paint, float centerX, float centerY) {
        float halfArrowWidth = arrowWidth / 2.0f;
        float halfArrowHeight = arrowHeight / 2.0f;

        // Half the stroke projected on a 45° line; shifting the two inner endpoints by this amount
        // lets the square stroke ends overlap at the tip. With a 4 px stroke it is about 1.41 px.
        float widthCorrection = (float) ((strokeWidth * 0.5) * Math.cos(Math.toRadians(45)));

        linePoints[0] = centerX - halfArrowWidth;
        linePoints[1] = centerY - halfArrowHeight;
        linePoints[2] = centerX + widthCorrection;
        linePoints[3] = centerY + halfArrowHeight + widthCorrection;
        linePoints[4] = centerX + widthCorrection;
        linePoints[5] = centerY + halfArrowHeight - widthCorrection;
        linePoints[6] = centerX + halfArrowWidth;
        linePoints[7] = centerY - halfArrowHeight;

        // drawLines treats each four values as one segment, giving the left and right arms of a
        // downward chevron.
        canvas.drawLines(linePoints, paint);
    }

    private void initView(Context context) {
        getResources().getDimensionPixelSize(R.dimen.ui_dashboard_scroll_hint_diameter);
        Drawable background = ResourcesUtils.getDrawable(getResources(), R.drawable.ui_bg_circle_white_scroll_hint);

        maxElevation = getResources().getDimension(R.dimen.ui_dashboard_scroll_hint_normal_elevation);
        // Start at the maximum; the state list animator below can change elevation per view state.
        setElevation(maxElevation);
        setBackground(background);

        StateListAnimator stateListAnimator = AnimatorInflater.loadStateListAnimator(context, R.animator.ui_scroll_hint_state_list_anim);
        setStateListAnimator(stateListAnimator);

        paint.setAntiAlias(true);
        paint.setColor(arrowColor);
        paint.setStrokeWidth(strokeWidth);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardScrollHint, defStyleAttr, defStyleRes);

        int defaultArrowColor = ResourcesUtils.getColor(getResources(), R.color.ui_dashboard_scroll_hint_arrow);

        // A resource reference is resolved by id; otherwise a literal color or the default is
        // used, with -1 as the "no reference" marker.
        int arrowColorId = a.getResourceId(R.styleable.DashboardScrollHint_uiScrollHintArrowColor, -1);
        if (arrowColorId != -1) {
            arrowColor = ResourcesUtils.getColor(getResources(), arrowColorId);
        } else {
            arrowColor = a.getColor(R.styleable.DashboardScrollHint_uiScrollHintArrowColor, defaultArrowColor);
        }

        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animating only while attached stops frame updates for a view that is off screen.
        animationHelper.startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animationHelper.stopAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;

        // The offsets are one-third and two-thirds of the 700 ms cycle, so the middle chevron
        // repeats the top one's alpha 233 ms later and the bottom one 233 ms after that. A factor
        // of 0.5 to 1 becomes alpha 127 to 255.
        paint.setAlpha((int) (getPulseAlpha(animationTime + 466, 700) * 255));
        drawArrow(canvas, paint, centerX, centerY - (1.25f * arrowHeight));

        paint.setAlpha((int) (getPulseAlpha(animationTime + 233, 700) * 255));
        drawArrow(canvas, paint, centerX, centerY);

        paint.setAlpha((int) (getPulseAlpha(animationTime, 700) * 255));
        drawArrow(canvas, paint, centerX, centerY + (1.25f * arrowHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = getResources().getDimensionPixelSize(R.dimen.ui_dashboard_scroll_hint_diameter);

        int width = resolveDimension(defaultSize, widthMeasureSpec);
        int height = resolveDimension(defaultSize, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onUpdateAnimationState(long animationTime, long animationStep) {
        this.animationTime = animationTime;

        invalidate();
    }

    @Keep
    public void setCustomElevation(float elevation) {
        // Equal to the maximum is allowed; anything higher throws. @Keep stops code shrinking from
        // removing or renaming this setter.
        if (elevation > maxElevation) {
            throw new IllegalArgumentException("Custom elevation must be lower than maximum elevation.");
        }

        setElevation(elevation);
    }
}

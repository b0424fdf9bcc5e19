package com.avast.android.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat
import com.avast.android.ui.R
import com.avast.android.ui.utils.ViewUtils
import kotlin.math.max
import kotlin.math.min

/**
 * Basic implemention of circle avatar. If you need more features, use a custom class. This one is
 * only for simple cases where a single source is enough (image, text, color but not all of them)
 */
public class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val imagePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val circleBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val shaderMatrix = Matrix()
    private val imageRect = RectF()
    private val bounds = RectF()
    private val strokeRect = RectF()
    private val textBounds = Rect()
    private var initialized = false

    private var shader: Shader? = null
    private var bitmap: Bitmap? = null
    private var strokeStartAngle: Float = 0.0f
    private var strokeSweepAngle: Float = 0.0f
    private var textValue: String = ""

    /**
     * If set to TRUE then Android inner scaling of image will be as centerCrop, otherwise the image will be scaled
     * according to its content scale type. True means the image is scaled as if centerCrop and clipped
     * into circle whereas for false value the image is scaled according its scale type and its aspect-ratio.
     *
     * Warning: this works only as long as the CircleImageView can be measure in both axis with single value
     * (wrap-content, padding and stroke is calculated into final dimension). If the view is layout with different
     * calculation then use ImageView instead or custom implemention.
     */
    public var forceCircleCrop: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The color of the background circle (under image, text or stroke). If you need this values
     * always, consider setting background drawable (will not be cropped to circle if image is set).
     *
     * It is not used when no text is set and circleBackgroundDrawable is set.
     */
    @get:ColorInt
    public var circleBackgroundColor: Int
        get() = circleBackgroundPaint.color
        set(value) {
            circleBackgroundPaint.color = value
            invalidate()
        }

    /**
     * The drawable used as a background for the circle when no text is set. If you need this values
     * always, consider setting background drawable (will not be cropped to circle if image is set). Use
     * this only if you need a drawable around with other conditions to be used.
     *
     * This will override color set in [circleBackgroundColor].
     */
    @get:DrawableRes
    public var circleBackgroundDrawable: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The color of the stroke.
     */
    @get:ColorInt
    public var strokeColor: Int
        get() = strokePaint.color
        set(value) {
            strokePaint.color = value
            invalidate()
        }

    /**
     * The width of the stroke.
     */
    @get:Dimension
    public var strokeWidth: Float
        get() = strokePaint.strokeWidth
        set(value) {
            strokePaint.strokeWidth = value
            invalidate()
        }

    /**
     * Text to show in circle instead of the image; setting a non-empty text removes the image. There is no
     * guarantee that text will fit into circle so use just 1-2 characters (if you start counting)
     */
    public var text: String?
        get() = textValue
        set(value) {
            textValue = value ?: ""

            // Only non-empty text drops the image; null or empty keeps the current image.
            if (!(value.isNullOrEmpty())) {
                bitmap = null
                // Goes through updateShader, which finds no drawable and leaves the new text in
                // place.
                setImageDrawable(null)
            }

            measureText()
            invalidate()
        }

    /**
     * The color of the [text]. Note that text is not visible when image is set.
     */
    @get:ColorInt
    public var textColor: Int
        get() = textPaint.color
        set(value) {
            textPaint.color = value
            invalidate()
        }

    /**
     * The size of the [text]. Note that text is not visible when image is set.
     */
    @get:Dimension
    public var textSize: Float
        get() = textPaint.textSize
        set(value) {
            textPaint.textSize = value
            measureText()
            invalidate()
        }

    init {
        // initialize attributes
        var textVal = ""
        // The text size defaults to 12dp, turned into whole pixels to match getDimensionPixelSize.
        var textSizeVal = ViewUtils.dpToPx(context, 12f).toInt()
        var textColorVal = Color.WHITE
        var circleBackgroundVal = 0
        var strokeColorVal = 0
        var strokeWidthVal = 0f

        attrs?.let {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, 0, 0)
            textVal = a.getString(R.styleable.CircleImageView_uiCircleImageViewText) ?: ""
            textColorVal = a.getColor(R.styleable.CircleImageView_uiCircleImageViewTextColor, Color.WHITE)
            textSizeVal =
                a.getDimensionPixelSize(R.styleable.CircleImageView_uiCircleImageViewTextSize, textSizeVal)
            circleBackgroundVal = a.getColor(R.styleable.CircleImageView_uiCircleImageViewBackgroundColor, 0)
            strokeColorVal = a.getColor(R.styleable.CircleImageView_uiCircleImageViewStrokeColor, 0)
            strokeWidthVal = a.getDimensionPixelSize(R.styleable.CircleImageView_uiCircleImageViewStrokeWidth, 0)
                .toFloat()
            // Setting the property here also calls invalidate, which is harmless during
            // construction.
            forceCircleCrop = a.getBoolean(R.styleable.CircleImageView_uiCircleImageViewForceCircleCrop, true)
            strokeStartAngle = a.getFloat(R.styleable.CircleImageView_uiCircleImageViewStrokeStartAngle, 0f)
            strokeSweepAngle = a.getFloat(R.styleable.CircleImageView_uiCircleImageViewStrokeSweepAngle, 0f)
            // TypedArray must be recycled once the attributes are read.
            a.recycle()
        }

        strokePaint.color = strokeColorVal
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidthVal

        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = textColorVal
        textPaint.textSize = textSizeVal.toFloat()
        // Resources.getFont needs API 26 or higher.
        textPaint.typeface = resources.getFont(R.font.font_family_bold)
        textValue = textVal
        measureText()

        circleBackgroundPaint.color = circleBackgroundVal
        circleBackgroundPaint.style = Paint.Style.FILL

        // Must be set before updateShader, which does nothing until init is done.
        initialized = true
        updateShader()
    }

    override fun onDraw(canvas: Canvas) {
        // Text takes priority over the image; when text is shown, the background is always the
        // color, never circleBackgroundDrawable.
        if (!(text.isNullOrEmpty())) {
            drawText(canvas)
        } else {
            drawBackground(canvas)
            if (bitmap != null) {
                // Without circle crop the ImageView draws the image by its scale type, on top of
                // the background circle but not clipped to it.
                if (forceCircleCrop) {
                    drawImage(canvas)
                } else {
                    super.onDraw(canvas)
                }
            }
            drawStroke(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode: Int = MeasureSpec.getMode(widthMeasureSpec)
        var widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode: Int = MeasureSpec.getMode(heightMeasureSpec)
        var heightSize: Int = MeasureSpec.getSize(heightMeasureSpec)
        // Wanted size is the content size plus horizontal padding and stroke width, used for both
        // axes; text always asks for 16dp of content, whatever its length.
        val diameter: Int = if (!text.isNullOrEmpty()) {
            ViewUtils.dpToPx(context, 16f).toInt()
        } else {
            bitmap?.let {
                max(it.width, it.height)
            } ?: run {
                max(minimumHeight, minimumWidth)
            }
        } + paddingStart + paddingEnd + strokeWidth.toInt()
        // EXACTLY keeps the parent's size, so with unequal sides computeBounds centers the circle
        // in the shorter one.
        when (widthMode) {
            MeasureSpec.AT_MOST -> widthSize = min(diameter, widthSize)
            MeasureSpec.EXACTLY -> widthSize = widthSize
            MeasureSpec.UNSPECIFIED -> widthSize = diameter
        }
        when (heightMode) {
            MeasureSpec.AT_MOST -> heightSize = min(diameter, heightSize)
            MeasureSpec.EXACTLY -> heightSize = heightSize
            MeasureSpec.UNSPECIFIED -> heightSize = diameter
        }
        setMeasuredDimension(widthSize, heightSize)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val strokeRadius = strokePaint.strokeWidth / 2f

        // The image sits inside the padding and inside the full stroke width, so the stroke never
        // covers it.
        computeBounds(imageRect, true)
        imageRect.inset(strokePaint.strokeWidth, strokePaint.strokeWidth)
        computeBounds(bounds, false)
        // Paint strokes are centered on the path, so the stroke rect is inset by half the width to
        // keep the whole line inside bounds.
        strokeRect.set(bounds)
        strokeRect.inset(strokeRadius, strokeRadius)

        // imageRect changed, so the shader must be rescaled to the new size.
        updateShaderMatrix()
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        updateShader()
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        updateShader()
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        super.setImageResource(resId)
        updateShader()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        updateShader()
    }

    public fun setStrokeParameters(startAngle: Float, sweepAngle: Float) {
        this.strokeStartAngle = startAngle
        this.strokeSweepAngle = sweepAngle
        invalidate()
    }

    /**
     * Builds the circle shader from the current drawable; called after every image setter. Before
     * init finishes the paints are not set up, so it returns early and init calls it once at the
     * end.
     */
    private fun updateShader() {
        if (!initialized) {
            return
        }
        // Replaced on every call, so a null drawable makes onDraw skip the image even while an old
        // shader is still on imagePaint.
        bitmap = drawableToBitmap(drawable)
        if (bitmap == null) {
            return
        }
        // A non-null image clears the text, so image and text never show together; a null drawable
        // leaves text and the old shader untouched.
        textValue = ""
        shader = BitmapShader(bitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        imagePaint.shader = shader
        updateShaderMatrix()
    }

    /**
     * Fits the largest centered square into the view, optionally inside the padding. Example:
     * 200x100 with no padding gives left 50, top 0, size 100.
     */
    private fun computeBounds(bounds: RectF, padding: Boolean) {
        val viewWidth =
            if (padding) width - paddingLeft - paddingRight.toFloat() else width.toFloat()
        val viewHeight =
            if (padding) height - paddingTop - paddingBottom.toFloat() else height.toFloat()

        var left = if (padding) paddingLeft.toFloat() else 0f
        var top = if (padding) paddingTop.toFloat() else 0f
        if (viewWidth > viewHeight) {
            left += (viewWidth - viewHeight) / 2f
        } else {
            top += (viewHeight - viewWidth) / 2f
        }
        val size = min(viewWidth, viewHeight)

        bounds[left, top, left + size] = top + size
    }

    /**
     * Scales the bitmap so its shorter side fills imageRect, then centers the longer side.
     * Example: a 100x200 bitmap in a 50x50 rect gives scale 0.5 and dy = top - 50 + 25, so 25 px
     * is cut off top and bottom.
     */
    private fun updateShaderMatrix() {
        val bitmap = this.bitmap ?: return

        var scale: Float
        var dx = 0f
        var dy = 0f

        // Square bitmaps take the else branch, which gives the same result as either side.
        if (bitmap.width < bitmap.height) {
            scale = imageRect.width() / bitmap.width
            dx = imageRect.left
            dy = imageRect.top - scale * bitmap.height / 2f + imageRect.width() / 2f
        } else {
            scale = imageRect.height() / bitmap.height
            dx = imageRect.left - scale * bitmap.width / 2f + imageRect.width() / 2f
            dy = imageRect.top
        }

        shaderMatrix.setScale(scale, scale)
        shaderMatrix.postTranslate(dx, dy)

        shader?.setLocalMatrix(shaderMatrix)
    }

    private fun drawImage(canvas: Canvas) {
        canvas.drawOval(imageRect, imagePaint)
    }

    private fun drawBackground(canvas: Canvas) {
        if (circleBackgroundDrawable != 0) {
            // The drawable is loaded from resources on every draw and sized to the rounded-out
            // circle bounds.
            val drawable = ResourcesCompat.getDrawable(resources, circleBackgroundDrawable, context.theme)
            if (drawable != null) {
                drawable.bounds = Rect().apply {
                    bounds.roundOut(this)
                }
            }
            drawable?.draw(canvas)
        } else {
            canvas.drawOval(bounds, circleBackgroundPaint)
        }
    }

    private fun drawText(canvas: Canvas) {
        // Measured again on each draw so the vertical centering follows the current text and
        // paint.
        measureText()
        val x = bounds.centerX()
        // Text bounds are relative to the baseline, so subtracting their center places the glyphs'
        // vertical center on the circle center.
        val y = (bounds.centerY() - textBounds.exactCenterY())
        canvas.drawOval(bounds, circleBackgroundPaint)
        canvas.drawText(text.orEmpty(), x, y, textPaint)
        drawStroke(canvas)
    }

    private fun drawStroke(canvas: Canvas) {
        if (strokePaint.strokeWidth > 0f) {
            // Sweep is in degrees clockwise from the start angle, with 0 at the 3 o'clock
            // position.
            if (hasArcAngles()) {
                canvas.drawArc(strokeRect, strokeStartAngle, strokeSweepAngle, false, strokePaint)
            } else {
                canvas.drawOval(strokeRect, strokePaint)
            }
        }
    }

    private fun measureText() {
        val text: String = text.orEmpty()
        textPaint.getTextBounds(text, 0, text.length, textBounds)
    }

    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        }
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
        // Drawables without intrinsic size report -1 here, and Bitmap.createBitmap throws for
        // widths or heights below 1, so each side is kept at least 1.
        val bitmap = Bitmap.createBitmap(
            max(drawable.intrinsicWidth, 1),
            max(drawable.intrinsicHeight, 1),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * An angle pair of 0 and 0 means a full circle; any other value draws only the arc.
     */
    private fun hasArcAngles(): Boolean {
        return strokeStartAngle != 0f || strokeSweepAngle != 0f
    }

    companion object {
    }

}

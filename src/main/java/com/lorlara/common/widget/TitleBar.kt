/*
 * Builds a title bar from three TextViews in a FrameLayout: a left button at the start edge, a
 * centered title and a right button at the end edge. The constructor reads the text, size, color,
 * icon, background and visibility settings from XML attributes, applies them to the views and adds
 * the views in left, right, title order. The public setters change one view after inflation, and
 * most of them return the bar so calls can be chained. The left button calls onBackPressed on a
 * hosting Activity until setLeftClickListener replaces that handler.
 */
package com.lorlara.common.widget

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.lorlara.common.extension.px
import com.lorlara.common.extension.sp
import com.lorlara.dolphin.R

class TitleBar : FrameLayout {
    private val defaultHeight = 48.px
    private val defaultPadding = 10.px
    private val defaultMargin = 15.px

    /**
     * This is the default action: back navigation, but only when the view's context is an
     * Activity, otherwise a click does nothing.
     */
    private val leftTextView: TextView = TextView(context).apply {
        setOnClickListener {
            (context as? Activity)?.onBackPressed()
        }
    }
    private val titleTextView: TextView = TextView(context)
    private val rightTextView: TextView = TextView(context)

    private var showLeft: Boolean = false
    private var leftTextColor: ColorStateList? //左边的字体颜色
    private var leftTextSize: Float = 12F.sp
    private var leftTextContent: String?
    private var leftDrawableResId: Int

    var titleTextContent: String? = null
        @JvmName("titleTextContentSet") set(value) { field = value; titleTextView.text = value }
    private var titleTextSize: Float = 17F.sp
    private var titleTextColor: ColorStateList? //标题字体颜色

    private var showRight: Boolean = false
    private var rightTextColor: ColorStateList?
    private var rightTextSize: Float

    private var rightTextContent: String?
    private var rightDrawableResId: Int
    private var rightBackgroundResId: Int

    /**
     * When true, which is the default, the constructor adds top padding through
     * setFragmentStatusBar.
     */
    private var fragmentCompat: Boolean

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        showLeft = array.getBoolean(R.styleable.TitleBar_showLeft, false)
        leftTextColor = array.getColorStateList(R.styleable.TitleBar_leftTextColor)
        leftTextSize = array.getDimension(R.styleable.TitleBar_leftTextSize, 12F.sp)
        leftTextContent = array.getString(R.styleable.TitleBar_leftText)
        // A value of 0 means no drawable, and the views below add one only for ids above 0.
        leftDrawableResId = array.getResourceId(R.styleable.TitleBar_leftDrawable, 0)

        titleTextContent = array.getString(R.styleable.TitleBar_titleText)
        titleTextSize = array.getDimension(R.styleable.TitleBar_titleTextSize, 17F.sp)
        titleTextColor = array.getColorStateList(R.styleable.TitleBar_titleTextColor)

        showRight = array.getBoolean(R.styleable.TitleBar_showRight, false)
        rightTextColor = array.getColorStateList(R.styleable.TitleBar_rightTextColor)
        rightTextSize = array.getDimension(R.styleable.TitleBar_rightTextSize, 12F.sp)
        rightTextContent = array.getString(R.styleable.TitleBar_rightText)
        rightDrawableResId = array.getResourceId(R.styleable.TitleBar_rightDrawable, 0)

        rightBackgroundResId = array.getResourceId(R.styleable.TitleBar_rightBackground, 0)
        fragmentCompat = array.getBoolean(R.styleable.TitleBar_fragmentCompat, true)

        array.recycle()

        leftTextView.apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize)
            compoundDrawablePadding = defaultPadding
            // A null color falls back to black rather than to the TextView's own default.
            if (leftTextColor == null) {
                setTextColor(Color.BLACK)
            } else {
                setTextColor(leftTextColor)
            }
            // With an icon, the left button gets a uniform 4.px padding around the text and the
            // drawable.
            if (leftDrawableResId > 0) {
                setComponentDrawable(leftDrawableResId, this)
                val padding = 4.px
                setPadding(padding, padding, padding, padding)
            }
            text = leftTextContent
            // INVISIBLE rather than GONE keeps the space of the hidden button, while
            // setRightButtonShow uses GONE.
            visibility = if (showLeft) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }.also {
            // MATCH_PARENT height makes the left tap area fill the height of the bar.
            addView(it, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT,
                Gravity.START or Gravity.CENTER_VERTICAL
            ).apply {
                leftMargin = defaultMargin
            })
        }

        rightTextView.apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
            if (rightTextColor == null) {
                setTextColor(Color.BLACK)
            } else {
                setTextColor(rightTextColor)
            }
            if (rightDrawableResId > 0) {
                setComponentDrawable(rightDrawableResId, this)
                // The vertical padding here is 8 raw pixels, not converted through px.
                setPadding(defaultPadding, 8, defaultPadding, 8)
                compoundDrawablePadding = 4.px
            }
            text = rightTextContent
            // This runs after the icon block, so when a background is set its padding replaces the
            // icon padding. setPadding comes after setBackgroundResource because setting a
            // background can reset padding from the drawable.
            if (rightBackgroundResId > 0) {
                setBackgroundResource(rightBackgroundResId)
                setPadding(10.px, 3.px, 10.px, 3.px)
            }
            visibility = if (showRight) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }.also {
            addView(it, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                Gravity.END or Gravity.CENTER_VERTICAL
            ).apply {
                rightMargin = defaultMargin
            })
        }

        titleTextView.apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
            // Only the default black title is drawn fake bold. A custom XML color leaves it
            // regular, and a later setTitleTextColor does not change the bold flag.
            if (titleTextColor == null) {
                setTextColor(Color.BLACK)
                paint.isFakeBoldText = true
            } else {
                setTextColor(titleTextColor)
            }
            text = titleTextContent
            // Text set on this view, including later setTitleTextContent calls, is cut to 20
            // characters.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        }.also {
            // The title is added last, so it draws above the side buttons where they overlap.
            addView(it, LayoutParams(
                LayoutParams.WRAP_CONTENT,
                defaultHeight,
                Gravity.CENTER
            ))
        }

        if (fragmentCompat) {
            setFragmentStatusBar()
        }
    }

    /**
     * Puts the drawable to the left of the text, with its intrinsic size as bounds as
     * setCompoundDrawables requires, and clears the other three sides. A null drawable leaves the
     * view unchanged.
     */
    private fun setComponentDrawable(drawableResId: Int, target: TextView) {
        ContextCompat.getDrawable(context, drawableResId)?.let {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
            target.setCompoundDrawables(it, null, null, null)
        }
    }
    /**
     * Follows the same visibility rule as the constructor, so hiding keeps the button's space.
     */
    fun showLeft(showLeft: Boolean): TitleBar {
        this.showLeft = showLeft
        leftTextView.visibility = if (showLeft) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        return this
    }

    fun setLeftTextSize(px: Float): TitleBar {
        this.leftTextSize = px
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        return this
    }

    fun setLeftTextColor(color: ColorStateList?): TitleBar {
        leftTextColor = color
        // Null restores the black default used by the constructor.
        leftTextView.setTextColor(color ?: ColorStateList.valueOf(Color.BLACK))
        return this
    }

    fun setLeftTextContent(content: String?): TitleBar {
        leftTextContent = content
        leftTextView.text = content
        return this
    }

    /**
     * A null id leaves the current icon and the stored id unchanged, and unlike the constructor
     * this applies no extra padding.
     */
    fun setLeftIcon(resId: Int?): TitleBar {
        if (resId != null) {
            this.leftDrawableResId = resId
            setComponentDrawable(resId, leftTextView)
        }
        return this
    }

    fun setTitleTextColor(color: ColorStateList?): TitleBar {
        this.titleTextColor = color
        titleTextView.setTextColor(color ?: ColorStateList.valueOf(Color.BLACK))
        return this
    }

    fun setTitleTextSize(px: Float): TitleBar {
        this.titleTextSize = px
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        return this
    }

    fun setTitleTextContent(content: String?): TitleBar {
        this.titleTextContent = content
        titleTextView.text = content
        return this
    }

    fun showRight(showRight: Boolean): TitleBar {
        this.showRight = showRight
        rightTextView.visibility = if (showRight) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        return this
    }

    fun setRightTextSize(px: Float): TitleBar {
        this.rightTextSize = px
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        return this
    }

    fun setRightTextColor(color: ColorStateList?): TitleBar {
        this.rightTextColor = color
        rightTextView.setTextColor(color ?: ColorStateList.valueOf(Color.BLACK))
        return this
    }

    fun setRightTextContent(content: String?): TitleBar {
        this.rightTextContent = content
        rightTextView.text = content
        return this
    }

    /**
     * The icon replaces every compound drawable on the right view, and the padding the constructor
     * adds for icons is not applied here.
     */
    fun setRightIcon(resId: Int): TitleBar {
        this.rightDrawableResId = resId
        setComponentDrawable(resId, rightTextView)
        return this
    }

    /**
     * The stored rightBackgroundResId is not updated, and the padding the constructor adds for a
     * background is not applied again.
     */
    fun setRightButtonBackground(resId: Int) {
        rightTextView.setBackgroundResource(resId)
    }

    /**
     * Hides with GONE, unlike showRight, and does not update the showRight field.
     */
    fun setRightButtonShow(show: Boolean) {
        if (show) {
            rightTextView.visibility = View.VISIBLE
        } else {
            rightTextView.visibility = View.GONE
        }
    }

    /**
     * Replaces the default back-press handler set during construction.
     */
    fun setLeftClickListener(onClickListener: OnClickListener): TitleBar {
        leftTextView.setOnClickListener(onClickListener)
        return this
    }

    /**
     * Runs the current left listener, which is the back press unless it was replaced.
     */
    fun performLeftClick() {
        leftTextView.performClick()
    }

    fun setRightClickListener(onClickListener: OnClickListener): TitleBar {
        rightTextView.setOnClickListener(onClickListener)
        return this
    }

    /**
     * Sets 25.px of top padding and zero on the other sides, replacing any padding the bar had
     * before.
     */
    fun setFragmentStatusBar() {
        setPadding(0, 25.px, 0, 0)
    }

    /**
     * Enabled and selected states change drawing only where rightTextColor or the right background
     * has entries for those states.
     */
    fun setRightButtonEnable(enable: Boolean) {
        rightTextView.isEnabled = enable
    }

    fun setRightButtonSelected(selected: Boolean) {
        rightTextView.isSelected = selected
    }
}

package com.selrivia.proxyfreevpn.view

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat

import com.selrivia.proxyfreevpn.R
import com.selrivia.proxyfreevpn.screens.interfaces.ProgressListener

import kotlin.math.min

class CircleProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {
    private var mViewWidth: Int = 0
    private var mViewHeight: Int = 0
    /**
     * drawArc measures angles clockwise from three o'clock, so -90 starts the arc at twelve
     * o'clock.
     */
    private var mStartAngle = - 90F
    private var mMaxSweepAngle = 360F
    private var mSweepAngle: Float = 0f
    private var mStrokeWidth = 20
    private var mAnimationDuration = 4000
    private val mMaxProgress = 100
    private var mRoundedCorners = true
    private var mProgressColor: Int = ContextCompat.getColor(context, R.color.green)
    private var mTextColor = Color.BLACK
    private var mDrawText = false
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var interpolator: TimeInterpolator = DecelerateInterpolator()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The size is re-read on every draw, so resizing needs no separate handling.
        initMeasurments()
        drawOutlineArc(canvas)

        if (mDrawText) {
            drawText(canvas)
        }
    }

    private fun initMeasurments() {
        mViewWidth = width
        mViewHeight = height
    }

    private fun drawOutlineArc(canvas: Canvas) {
        // The arc fits the square of the smaller side, anchored top-left and inset by half the
        // stroke so it is not clipped. For example, a 200x300 view with stroke 20 gives an oval
        // from 10 to 190.
        val diameter = min(mViewWidth, mViewHeight).toFloat()
        val outerOval = RectF(
                mStrokeWidth / 2.toFloat(),
                mStrokeWidth / 2.toFloat(),
                diameter - mStrokeWidth / 2.toFloat(),
                diameter - mStrokeWidth / 2.toFloat())
        mPaint.color = mProgressColor
        mPaint.strokeWidth = mStrokeWidth.toFloat()
        mPaint.isAntiAlias = true
        mPaint.strokeCap = if (mRoundedCorners) Paint.Cap.ROUND else Paint.Cap.BUTT
        mPaint.style = Paint.Style.STROKE
        canvas.drawArc(outerOval, mStartAngle, mSweepAngle, false, mPaint)
    }

    private fun drawText(canvas: Canvas) {
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.strokeWidth = 0f
        mPaint.color = mTextColor
        mPaint.style = Paint.Style.FILL
        // ascent is negative, so subtracting half of this sum from the centre moves the baseline
        // down and centres the glyphs vertically.
        val textHeight = mPaint.descent() + mPaint.ascent()
        val textX = canvas.width / 2
        val textY = (canvas.height / 2 - textHeight / 2).toInt()
        canvas.drawText(Integer.toString(calcProgressFromSweepAngle(mSweepAngle)) + "%", textX.toFloat(), textY.toFloat(), mPaint)
    }

    /**
     * With a max sweep of 360, progress 25 gives 90 degrees.
     */
    private fun calcSweepAngleFromProgress(progress: Int): Float = mMaxSweepAngle / mMaxProgress * progress

    /**
     * Truncates, so 89.9 degrees of 360 gives 24, not 25.
     */
    private fun calcProgressFromSweepAngle(sweepAngle: Float): Int = (sweepAngle * mMaxProgress / mMaxSweepAngle).toInt()

    /**
     * Animates from the current sweep angle, so each call continues from wherever the arc is drawn
     * now.
     */
    fun setProgress(progress: Int, progressListener: ProgressListener) {
        val newSweepAngle = calcSweepAngleFromProgress(progress)
        val animator = ValueAnimator.ofFloat(mSweepAngle, newSweepAngle)
        animator.setInterpolator(interpolator)
        animator.duration = mAnimationDuration.toLong()
        animator.addUpdateListener { valueAnimator ->
            mSweepAngle = valueAnimator.animatedValue as Float
            progressListener.onProgressChange((mSweepAngle / mMaxSweepAngle * mMaxProgress).toInt())
            invalidate()
        }
        animator.start()
    }

    /**
     * maxAngle is the sweep that represents 100 percent. Changing it does not rescale the sweep
     * already drawn.
     */
    fun setAngle(startAngle: Int, maxAngle: Int) {
        this.mStartAngle = startAngle.toFloat()
        this.mMaxSweepAngle = maxAngle.toFloat()
        invalidate()
    }

    /**
     * Only animations started after this call use the new duration.
     */
    fun setAnimationDuration(mAnimationDuration: Int) {
        this.mAnimationDuration = mAnimationDuration
        invalidate()
    }

    fun setProgressColor(mProgressColor: Int) {
        this.mProgressColor = mProgressColor
        invalidate()
    }

    fun setProgressWidth(mStrokeWidth: Int) {
        this.mStrokeWidth = mStrokeWidth
        invalidate()
    }

    fun setTextColor(mTextColor: Int) {
        this.mTextColor = mTextColor
        invalidate()
    }

    fun showProgressText(mDrawText: Boolean) {
        this.mDrawText = mDrawText
        invalidate()
    }

    /**
     * Only animations started after this call use the new interpolator.
     */
    fun setInterpolator(interpolator: TimeInterpolator) {
        this.interpolator = interpolator
        invalidate()
    }

    fun useRoundedCorners(mRoundedCorners: Boolean) {
        this.mRoundedCorners = mRoundedCorners
        invalidate()
    }

}

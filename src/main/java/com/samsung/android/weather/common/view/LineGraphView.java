package com.samsung.android.weather.common.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.android.weather.common.R;

/**
 * A line graph of one value per cell: the cells are graphGapWidth apart (the caller lays out cells of that width,
 * one divider of graphDividerWidth between two), a point sits at the middle of each cell at the height its value has
 * between the lowest and the highest value, and each point is labelled with its value and unit, or with its label
 * where one is given. initGraph() empties the graph, startGraph() draws it from start to end, forceDrawGraph() draws
 * it whole at once, hideGraph() hides it again.
 */
public class LineGraphView extends View {
    private static final String LOG_TAG = "LineGraphView";

    /** setValueAlign: the value is written above its point (the default). */
    public static final int VALUE_ALIGN_TOP = 1;
    /** setValueAlign: the value is written below its point. */
    public static final int VALUE_ALIGN_BOTTOM = 2;

    private static final long DRAW_DURATION = 500;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    private float mDotRadius;
    private int mCount;
    private int mGapWidth;
    private int mDividerWidth;
    private float mTextOffset;

    private int[] mValues = new int[0];
    private String[] mLabels;
    private String mUnit = "";
    private int mValueAlign = VALUE_ALIGN_TOP;

    /** The part of the graph drawn, from 0 (nothing) to 1 (all). */
    private float mProgress = 1f;
    private ValueAnimator mAnimator;

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.graphviewstyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LineGraphView, R.attr.graphviewstyle, 0);
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(a.getColor(R.styleable.LineGraphView_graphLine, Color.WHITE));
        mLinePaint.setStrokeWidth(a.getDimension(R.styleable.LineGraphView_graphLineThickness, 2 * density));
        mDotPaint.setColor(a.getColor(R.styleable.LineGraphView_graphDot, Color.WHITE));
        mDotRadius = a.getDimension(R.styleable.LineGraphView_graphDotRadius, 3 * density);
        mCount = a.getInt(R.styleable.LineGraphView_graphCount, 0);
        mGapWidth = a.getDimensionPixelSize(R.styleable.LineGraphView_graphGapWidth, 0);
        mDividerWidth = a.getDimensionPixelSize(R.styleable.LineGraphView_graphDividerWidth, 0);
        mTextPaint.setColor(a.getColor(R.styleable.LineGraphView_graphTextColor, Color.WHITE));
        mTextPaint.setTextSize(a.getDimension(R.styleable.LineGraphView_graphTextSize, 14 * density));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String fontFamily = a.getString(R.styleable.LineGraphView_graphTextFontFamily);
        if (fontFamily != null) {
            mTextPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        }
        mTextOffset = a.getDimension(R.styleable.LineGraphView_graphTextOffset, 4 * density);
        int shadowColor = a.getColor(R.styleable.LineGraphView_graphTextShadowColor, Color.TRANSPARENT);
        float shadowRadius = a.getFloat(R.styleable.LineGraphView_graphTextShadowRadius, 0f);
        if (shadowRadius > 0f) {
            mTextPaint.setShadowLayer(shadowRadius,
                    a.getFloat(R.styleable.LineGraphView_graphTextShadowDx, 0f),
                    a.getFloat(R.styleable.LineGraphView_graphTextShadowDy, 0f), shadowColor);
        }
        a.recycle();
    }

    public void setValues(int[] values) {
        setValues(values, null);
    }

    /**
     * labels may be null, and so may each of its entries: a point without a label shows its value and unit.
     */
    public void setValues(int[] values, String[] labels) {
        mValues = values != null ? values.clone() : new int[0];
        mLabels = labels != null ? labels.clone() : null;
        requestLayout();
        invalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit != null ? unit : "";
        invalidate();
    }

    public void setValueAlign(int align) {
        mValueAlign = align;
        invalidate();
    }

    /**
     * The distance between two points: graphGapWidth, or, without one, the width shared out between the points.
     */
    public int getGapWidth() {
        if (mGapWidth > 0) {
            return mGapWidth;
        }
        int count = getPointCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return count > 0 ? width / count : 0;
    }

    public void initGraph() {
        cancelAnimation();
        mProgress = 0f;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void startGraph() {
        cancelAnimation();
        setVisibility(VISIBLE);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(DRAW_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void forceDrawGraph() {
        cancelAnimation();
        mProgress = 1f;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void hideGraph() {
        cancelAnimation();
        mProgress = 0f;
        setVisibility(INVISIBLE);
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    private int getPointCount() {
        return mValues.length > 0 ? mValues.length : mCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mGapWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = getPaddingLeft() + getPaddingRight() + mGapWidth * getPointCount();
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mValues.length;
        if (count == 0 || mProgress <= 0f) {
            return;
        }
        int min = mValues[0];
        int max = mValues[0];
        for (int value : mValues) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        // Room for the labels above the top point and below the bottom one.
        float top = getPaddingTop() + mDotRadius + (mValueAlign == VALUE_ALIGN_BOTTOM ? 0f : textHeight + mTextOffset);
        float bottom = getHeight() - getPaddingBottom() - mDotRadius
                - (mValueAlign == VALUE_ALIGN_BOTTOM ? textHeight + mTextOffset : 0f);
        float gap = getGapWidth();
        float firstX = getPaddingLeft() + (gap - mDividerWidth) / 2f;
        float drawnRight = firstX + (count - 1) * gap * mProgress;

        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = firstX + i * gap;
            ys[i] = max == min ? (top + bottom) / 2f
                    : bottom - (bottom - top) * (mValues[i] - min) / (float) (max - min);
        }

        mPath.reset();
        mPath.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            if (xs[i] <= drawnRight) {
                mPath.lineTo(xs[i], ys[i]);
            } else {
                // The part of this segment reached so far.
                float f = (drawnRight - xs[i - 1]) / gap;
                mPath.lineTo(drawnRight, ys[i - 1] + (ys[i] - ys[i - 1]) * f);
                break;
            }
        }
        canvas.drawPath(mPath, mLinePaint);

        for (int i = 0; i < count && xs[i] <= drawnRight; i++) {
            canvas.drawCircle(xs[i], ys[i], mDotRadius, mDotPaint);
            String text = (mLabels != null && i < mLabels.length && mLabels[i] != null)
                    ? mLabels[i] : mValues[i] + mUnit;
            float textY = mValueAlign == VALUE_ALIGN_BOTTOM
                    ? ys[i] + mDotRadius + mTextOffset - fm.ascent
                    : ys[i] - mDotRadius - mTextOffset - fm.descent;
            canvas.drawText(text, xs[i], textY, mTextPaint);
        }
    }
}

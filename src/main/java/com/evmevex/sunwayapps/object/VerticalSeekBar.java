/*
 * Turns the stock horizontal seek bar upright by swapping width and height during measuring and
 * sizing, rotating the canvas before the parent draws, and mapping touch height to progress
 * itself. Touches drive setProgress, which clamps the value, replays the stored sizes through
 * onSizeChanged and notifies the listener this class keeps.
 */
package com.evmevex.sunwayapps.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * These are the sizes last given to onSizeChanged, before swapping, kept so setProgress can
     * pass them back in.
     */
    protected int w;
    protected int h;
    protected int oldw;
    protected int oldh;
    Context context;
    protected SeekBar.OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The listener is kept for this class's own touch handling, which tells it of every drag.
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent gets the height as its width, so it lays out its horizontal track along this
        // view's long vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
        this.w = w;
        this.h = h;
        this.oldw = oldw;
        this.oldh = oldh;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the parent's measured sizes back, giving the view 30 extra pixels of height beyond
        // the track length the parent measured as its width.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth() + 30);
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees sends the horizontal drawing above the canvas, and shifting by
        // the height brings it back into view with its start at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The top of the view gives the maximum and the bottom gives zero. With max 100
                // and height 400, a touch at y 100 gives 100 - 25 = 75. A touch below the view
                // gives a negative value, which setProgress lifts to 0.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (changeListener != null) {
                    changeListener.onProgressChanged(this, progress, true);
                }
                break;
            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Negative values are stored as 0, but the listener below still receives the value as
        // passed.
        if (progress >= 0)
            super.setProgress(progress);
        else
            super.setProgress(0);
        onSizeChanged(w, h, oldw, oldh);
        try {
            if (changeListener != null) {
                changeListener.onProgressChanged(this, progress, true);
            }
        } catch (NullPointerException ignored) {
        }
        invalidate();
    }

}

// Stand-in for AutoImageSlider's SliderView: a FrameLayout that shows the adapter's page at the
// current position, draws one indicator dot per page (a tap on a dot goes to the click listener),
// and while auto-cycling moves to the next page (direction 1: the previous one) every scroll time.
// The animation choices are kept but pages change without animation.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;

public class SliderView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage();
        }
    };
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            // Direction 1 steps back and any other value steps forward, so the library's
            // back-and-forth cycling is not available here; with 3 pages, direction 1 moves from
            // page 0 to (0 + 2) % 3 = 2.
            if (count > 0) setCurrentPagePosition((position + (autoCycleDirection == 1 ? count - 1 : 1)) % count);
            postDelayed(this, scrollTimeInSec * 1000L);
        }
    };
    private SliderViewAdapter<?> adapter;
    private int position;
    private boolean autoCycle, cycling;
    private int autoCycleDirection;
    private int scrollTimeInSec = 2;
    private int indicatorSelectedColor = Color.WHITE, indicatorUnselectedColor = Color.GRAY;
    private IndicatorAnimations indicatorAnimation;
    private SliderAnimations sliderTransformAnimation;
    private DrawController.ClickListener indicatorClickListener;

    public SliderView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        position = 0;
        showPage();
    }

    public SliderViewAdapter<?> getSliderAdapter() {
        return adapter;
    }

    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public int getCurrentPagePosition() {
        return position;
    }

    public void setCurrentPagePosition(int position) {
        this.position = position;
        showPage();
    }

    private void showPage() {
        removeAllViews();
        int count = getCount();
        if (count == 0) return;
        position = Math.max(0, Math.min(position, count - 1));
        // Every call makes a new view holder through onCreateViewHolder, so holders are never
        // recycled and neighbouring pages are never kept.
        addView(bind(adapter), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        invalidate();
    }

    private <VH extends SliderViewAdapter.ViewHolder> View bind(SliderViewAdapter<VH> adapter) {
        VH holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    public void setIndicatorAnimation(IndicatorAnimations animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        sliderTransformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        indicatorSelectedColor = color;
        invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        indicatorUnselectedColor = color;
        invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInSec = seconds;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        if (!autoCycle) stopAutoCycle();
    }

    public void startAutoCycle() {
        // Does nothing unless setAutoCycle(true) came first.
        if (!autoCycle || cycling) return;
        cycling = true;
        postDelayed(cycle, scrollTimeInSec * 1000L);
    }

    public void stopAutoCycle() {
        cycling = false;
        removeCallbacks(cycle);
    }

    public void setOnIndicatorClickListener(DrawController.ClickListener listener) {
        indicatorClickListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            removeCallbacks(cycle);
            postDelayed(cycle, scrollTimeInSec * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private float dotRadius() {
        return 3 * getResources().getDisplayMetrics().density;
    }

    private float dotX(int index) {
        return getWidth() / 2f + (index - (getCount() - 1) / 2f) * dotRadius() * 4;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (int i = 0; i < getCount(); i++) {
            paint.setColor(i == position ? indicatorSelectedColor : indicatorUnselectedColor);
            canvas.drawCircle(dotX(i), getHeight() - dotRadius() * 4, dotRadius(), paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (indicatorClickListener != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getY() >= getHeight() - dotRadius() * 6) {
            for (int i = 0; i < getCount(); i++) {
                // An ACTION_UP within two radii of a dot horizontally, inside the bottom six
                // radii, goes to the listener and is consumed, so the page never sees it.
                if (Math.abs(event.getX() - dotX(i)) <= dotRadius() * 2) {
                    indicatorClickListener.onIndicatorClicked(i);
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

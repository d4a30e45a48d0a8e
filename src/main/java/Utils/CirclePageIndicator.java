/*
 * Draws one circle per page of a bound ViewPager, filling the one at currentPage. setViewPager
 * makes this view the pager's page-change listener; each change updates currentPage, redraws, and
 * is passed on to the listener kept here. setViewPager has to come before setCurrentItem, which
 * writes to the pager directly.
 */
package Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle for each page of the bound ViewPager, the current page's filled. It listens to the
 * pager itself and hands each page change on to the listener set here.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    ViewPager viewPager;
    ViewPager.OnPageChangeListener listener;
    /**
     * Index of the filled circle, kept in step with the pager by setViewPager, setCurrentItem and
     * onPageSelected.
     */
    int currentPage;
    /**
     * Four density-independent pixels; circle spacing and the measured size are both multiples of
     * it.
     */
    float radius;
    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
    }

    @Override
    public void setViewPager(ViewPager view) {
        viewPager = view;
        // This replaces any listener the pager already had, which is why callers register theirs
        // through setOnPageChangeListener here.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    int getPageCount() {
        // Zero before a pager or adapter is bound, so onDraw draws nothing and onMeasure asks only
        // for padding.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        float step = radius * 3;
        // Centres the row: with radius 8 px the step is 24, and for 3 pages in a 100 px view x
        // starts at (100 - 48) / 2 = 26, giving circles at 26, 50 and 74.
        float x = (getWidth() - (count - 1) * step) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * step, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three radii per page; with radius 8 and 3 pages that is 72 px plus horizontal padding.
        int width = (int) (getPageCount() * radius * 3) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}

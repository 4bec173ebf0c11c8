/*
 * Stand-in: a small replacement for the app's modified copy of the kankan wheel library. A vertical
 * wheel that shows its current item; a tap on its lower half moves to the next item, on its upper
 * half to the previous one, and a vertical drag moves by the items dragged, always within the item
 * count. Listeners learn of each change, with isChangedByClick true when the user made it.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class WheelView extends FrameLayout {
    private final List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
    private final int mTouchSlop;
    private int mCurrentItem;
    private float mDownY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract int getItemsCount();

    /** A new view that shows the item at this index. */
    protected abstract View getItemView(int index);

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mListeners.add(listener);
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    private void setCurrentItem(int index, boolean isChangedByClick) {
        index = Math.max(0, Math.min(index, getItemsCount() - 1));
        if (index == mCurrentItem)
            return;
        int oldValue = mCurrentItem;
        mCurrentItem = index;
        showCurrentItem();
        for (OnWheelChangedListener listener : mListeners)
            listener.onChanged(this, oldValue, index, isChangedByClick);
    }

    private void showCurrentItem() {
        removeAllViews();
        addView(getItemView(mCurrentItem));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showCurrentItem();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            float dragged = event.getY() - mDownY;
            int step;
            if (Math.abs(dragged) < mTouchSlop)
                step = (event.getY() > getHeight() / 2f) ? 1 : -1;
            else
                step = -Math.round(dragged / Math.max(getHeight(), 1));
            setCurrentItem(mCurrentItem + step, true);
            break;
        }
        return true;
    }
}

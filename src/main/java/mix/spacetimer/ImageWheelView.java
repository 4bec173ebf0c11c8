package mix.spacetimer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import kankan.wheel.widget.WheelView;

import mix.spacetimer.pro.R;

/**
 * Wheel of the number images number_00..number_59, each shown through layout wheel_item.
 */
public class ImageWheelView extends WheelView {
    private int mItemsCount = 60;

    public ImageWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls no listener, so it may run before the service is bound.
     */
    public void setItemsCount(int nCount) {
        mItemsCount = nCount;
    }

    /**
     * Moves only to an item that differs from the current one and lies on the wheel; a time with
     * more hours than the wheel shows leaves it as it is.
     */
    public void setCurrentItemWithCheck(int nItem) {
        if (nItem != getCurrentItem() && nItem < mItemsCount)
            setCurrentItem(nItem);
    }

    @Override
    protected int getItemsCount() {
        return mItemsCount;
    }

    @Override
    protected View getItemView(int index) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wheel_item, this, false);
        ((ImageView) view.findViewById(R.id.item)).setImageResource(R.drawable.number_00 + index);
        return view;
    }
}

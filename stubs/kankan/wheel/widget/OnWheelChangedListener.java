/*
 * Stand-in: a small replacement for the app's modified copy of the kankan wheel library, whose
 * listener also tells whether the user made the change.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue, boolean isChangedByClick);
}

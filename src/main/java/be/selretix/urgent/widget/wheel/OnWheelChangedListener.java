package be.selretix.urgent.widget.wheel;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * - New Wheel position is set
 * - Wheel view is scrolled
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current wheel item changes.
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old wheel value
     * @param newValue the new wheel value
     */
    @SuppressWarnings("unused")
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

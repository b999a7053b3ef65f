package be.selretix.urgent.widget.wheel;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the wheel view starts being scrolling.</p>
 * <p>The onScrollingFinished() method is called when the wheel view stop's being scrolling
 * and after animation finished.</p>
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when wheel started scrolling.
     * @param wheel the wheel view being scrolled
     */
    @SuppressWarnings("unused")
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when wheel stopped scrolling.
     * @param wheel the wheel view that was scrolled
     */
    @SuppressWarnings("unused")
    void onScrollingFinished(WheelView wheel);
}

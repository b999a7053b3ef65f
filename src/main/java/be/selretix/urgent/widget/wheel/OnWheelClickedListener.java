package be.selretix.urgent.widget.wheel;

/**
 * Wheel clicked listener interface.
 * <p>You can implement this interface to get events
 * when user clicks on the item.</p>
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    @SuppressWarnings("unused")
    void onItemClicked(WheelView wheel, int itemIndex);
}

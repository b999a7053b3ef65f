package be.selretix.urgent.activities;

/**
 * Host of the list fragments, which set the action bar title.
 */
public interface ITitleAdjustable {
    void setActionBarTitle(String title);
}

/*
 * Adds unpause/<timeId> to the blocks path, with no from or till parameters.
 */
package be.selretix.urgent.io.urls;

public class AdvBlocksUnpauseUrl extends AbsBlocksUrl {

    public AdvBlocksUnpauseUrl(String timeId) {
        super("unpause/" + timeId);
    }
}

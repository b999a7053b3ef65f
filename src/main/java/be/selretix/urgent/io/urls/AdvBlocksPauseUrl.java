/*
 * Adds pause/<timeId> to the blocks path, plus the from and till parameters.
 */
package be.selretix.urgent.io.urls;

public class AdvBlocksPauseUrl extends AdvBlocksPostUrl {

    public AdvBlocksPauseUrl(long from, long till, String timeId) {
        super("pause/" + timeId, from, till);
    }
}

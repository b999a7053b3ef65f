/*
 * Uses the timeId itself as the extra segment, giving advertiser/blocks/<timeId> with from and
 * till.
 */
package be.selretix.urgent.io.urls;

public class AdvBlocksPutUrl extends AdvBlocksPostUrl {

    public AdvBlocksPutUrl(long from, long till, String timeId) {
        super(timeId, from, till);
    }
}

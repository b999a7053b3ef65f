/*
 * Addresses one block as advertiser/blocks/<timeId>, with no from or till parameters.
 */
package be.selretix.urgent.io.urls;

public class AdvBlocksDeleteUrl extends AbsBlocksUrl {

    public AdvBlocksDeleteUrl(String timeId) {
        super(timeId);
    }
}

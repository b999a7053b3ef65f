/*
 * Addresses the bare advertiser/blocks path, because the inherited no-argument constructor passes
 * no segment.
 */
package be.selretix.urgent.io.urls;

public class AdvBlocksGetUrl extends AbsBlocksUrl {

    public AdvBlocksGetUrl() {
    }
}

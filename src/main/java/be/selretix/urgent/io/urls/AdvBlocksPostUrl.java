/*
 * Adds from and till query parameters to the blocks address, each a long turned into text with the
 * pattern yyyy-MM-dd'T'HH:mm:ss.
 */
package be.selretix.urgent.io.urls;

import be.selretix.urgent.utils.StringUtils;

public class AdvBlocksPostUrl extends AbsBlocksUrl {

    public AdvBlocksPostUrl(long from, long till) {
        put("from", StringUtils.buildStringDate(from, "yyyy-MM-dd'T'HH:mm:ss"));
        put("till", StringUtils.buildStringDate(till, "yyyy-MM-dd'T'HH:mm:ss"));
    }

    /**
     * Passes the extra path up first, so the put and pause subclasses reuse these date parameters.
     */
    public AdvBlocksPostUrl(String additionalPath, long from, long till) {
        super(additionalPath);
        put("from", StringUtils.buildStringDate(from, "yyyy-MM-dd'T'HH:mm:ss"));
        put("till", StringUtils.buildStringDate(till, "yyyy-MM-dd'T'HH:mm:ss"));
    }
}

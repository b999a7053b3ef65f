/*
 * Configuration response bound by @Key names. Its sections hold two section lists, heading and
 * number, which ConfigurationHandler numbers and stores; either list may be absent.
 */
package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

import java.util.List;

public class Configuration {

    @Key
    public Advertiser advertiser;
    @Key
    public Sections sections;

    public static class Advertiser {
        @Key
        public String emergencyProgramId;
        @Key
        public String blockId;
    }

    public static class Sections {
        @Key
        public List<Section> headingSection;
        @Key
        public List<Section> numberSection;
    }

}

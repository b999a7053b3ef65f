/*
 * Availability block bound from backend data by @Key names. copy returns a field-by-field
 * duplicate, independent of the source because every field is a primitive or an immutable String.
 */
package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Block implements Serializable {

    @Key
    public String timeId;
    @Key
    public boolean available;
    @Key
    public long from;
    @Key
    public long till;

    public Block copy() {
        Block b = new Block();
        b.timeId = timeId;
        b.available = available;
        b.from = from;
        b.till = till;
        return b;
    }
}

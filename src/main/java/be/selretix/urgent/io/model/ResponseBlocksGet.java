package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Model class defining the response returned from the backend as part of a
 * list of blocks request.
 */
public class ResponseBlocksGet implements Serializable {

    @Key
    public Block[] availabilityblock;
}

/*
 * Backend reply bound by @Key that carries only a success flag.
 */
package be.selretix.urgent.io.model;

import com.google.api.client.util.Key;

public class ResponseSuccess {

    @Key
    public boolean success;
}

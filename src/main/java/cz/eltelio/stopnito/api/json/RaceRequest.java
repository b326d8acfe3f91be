package cz.eltelio.stopnito.api.json;

import java.io.Serializable;

/**
 * Request body for getRaces. Gson writes the field by name, so renaming lastUpdate changes the
 * JSON sent.
 */
public class RaceRequest implements Serializable {

    Long lastUpdate;

    public RaceRequest(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}

package cz.eltelio.stopnito.api.json;

import java.util.List;

/**
 * Data of the getRaces reply.
 */
public class Races {

    List<Race> races;

    public List<Race> getRaces() {
        return races;
    }

}

/*
 * Request body for the scores call, holding a race id and the last-update timestamp that Gson
 * turns into JSON from the fields; the no-argument constructor leaves both null.
 */
package cz.eltelio.stopnito.api.json;

import java.io.Serializable;

public class ScoreRequest implements Serializable {


    Long raceId;

    Long lastUpdate;

    public ScoreRequest() {
    }

    public ScoreRequest(Long raceId, Long lastUpdate) {
        this.raceId = raceId;
        this.lastUpdate = lastUpdate;
    }

    public Long getRaceId() {
        return raceId;
    }

    public void setRaceId(Long raceId) {
        this.raceId = raceId;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}

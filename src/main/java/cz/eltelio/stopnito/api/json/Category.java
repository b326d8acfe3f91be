package cz.eltelio.stopnito.api.json;

import java.io.Serializable;

/**
 * A race category. toString gives the name, which the category spinner shows.
 */
public class Category implements Serializable {

    Long id;

    String name;

    String track;

    public Category(Long id, String name, String track) {
        this.id = id;
        this.name = name;
        this.track = track;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTrack() {
        return track;
    }

    @Override
    public String toString() {
        return name;
    }

}

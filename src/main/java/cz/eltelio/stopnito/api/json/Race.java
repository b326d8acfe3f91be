package cz.eltelio.stopnito.api.json;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One race of the getRaces reply. Travels to RaceActivity and DetailActivity as an Intent extra.
 */
public class Race implements Serializable {

    Long id;

    String name;

    Date date;

    String place;

    List<String> categories;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    public String getPlace() {
        return place;
    }

    public List<String> getCategories() {
        return categories;
    }

}

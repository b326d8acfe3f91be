package cz.eltelio.stopnito.api.json;

import java.util.List;

/**
 * Data of the getScores reply: the race's scores and the categories they refer to.
 */
public class Scores {

    List<Score> scores;

    List<Category> categories;

    public List<Score> getScores() {
        return scores;
    }

    public List<Category> getCategories() {
        return categories;
    }

}

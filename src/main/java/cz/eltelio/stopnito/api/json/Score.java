/*
 * Carries one participant's result from the getScores reply, read only through its getters. Every
 * field is boxed, so a field the reply leaves out stays null and must be checked before unboxing.
 */
package cz.eltelio.stopnito.api.json;

import java.io.Serializable;

/**
 * One participant's result. finishTime is in milliseconds.
 */
public class Score implements Serializable {

    Long id;

    Long categoryId;

    String number;

    String name;

    String club;

    String companion;

    /**
     * Milliseconds: 2345600 is 2345.6 s, which the screens show as 00:39:05,6.
     */
    Long finishTime;

    Integer position;

    Integer absolutePosition;

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getClub() {
        return club;
    }

    public String getCompanion() {
        return companion;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getAbsolutePosition() {
        return absolutePosition;
    }

}

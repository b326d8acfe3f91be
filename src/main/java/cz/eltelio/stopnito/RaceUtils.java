/*
 * Turns a race time in milliseconds into display text with tenths of a second.
 */
package cz.eltelio.stopnito;

import java.text.SimpleDateFormat;
import java.util.SimpleTimeZone;

public class RaceUtils {

    /**
     * Formats in a zero-offset zone, then drops two of the three millisecond digits: 3723456 gives
     * 01:02:03,456 and then 01:02:03,4. Null input or any exception gives null.
     */
    public static String getTimeString(Long scoreResult) {
        String result = null;
        if (scoreResult != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(App.RACE_FORMAT);
                sdf.setTimeZone(new SimpleTimeZone(0, "No"));
                result = sdf.format(scoreResult);
                result = result.substring(0, result.length() - 2);
            } catch (Exception ex) {
            }
        }
        return result;
    }

}

package cz.eltelio.stopnito;

/**
 * Text helpers for the score search.
 */
public class Normalizer {

    /**
     * Splits each letter from its accents and drops the accents, so "Žluťoučký kůň" becomes
     * "Zlutoucky kun".
     */
    public static String removeDiacritic(String text) {
        return java.text.Normalizer.normalize(text, java.text.Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
    }

}

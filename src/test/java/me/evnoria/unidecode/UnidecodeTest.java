package me.evnoria.unidecode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Transliteration with the served tables.
 */
public class UnidecodeTest {

    @Test
    public void decodesToAscii() {
        assertEquals("Bei Jing", Unidecode.decode("北京"));
        assertEquals("Cafe creme", Unidecode.decode("Café crème"));
        // Initials take the first letter of each transliterated word: "Bei Jing" gives "BJ".
        assertEquals("BJ", Unidecode.initials("北京"));
        assertEquals("", Unidecode.decode(null));
    }
}

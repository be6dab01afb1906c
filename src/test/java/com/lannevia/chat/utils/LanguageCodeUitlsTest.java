/*
 * Checks that known language codes map to themselves and that unknown or empty codes fall back to
 * en-us, on the plain JVM without Robolectric.
 */
package com.lannevia.chat.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageCodeUitlsTest {

    @Test
    public void knownDeviceLanguageKeepsItsCodeAndOthersFallBackToUsEnglish() {
        LanguageCodeUitls codes = new LanguageCodeUitls();
        assertEquals("zh-tw", codes.getLanguageCode("zh-tw"));
        assertEquals("ja", codes.getLanguageCode("ja"));
        assertEquals("en-us", codes.getLanguageCode("pt-br"));
        assertEquals("en-us", codes.getLanguageCode(""));
    }
}

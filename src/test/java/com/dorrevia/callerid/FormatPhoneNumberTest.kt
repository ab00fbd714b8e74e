/*
 * Fixes formatPhoneNumber's behavior. Input with no digits comes back unchanged. Otherwise
 * non-digits are dropped and digits are grouped from the end as 2, 2, 3 and then the rest, e.g.
 * "12345" gives "1 23 45".
 */
package com.dorrevia.callerid

import org.junit.Assert.assertEquals
import org.junit.Test

class FormatPhoneNumberTest {
    @Test fun groupsDigitsFromTheEnd() {
        assertEquals("Gizli", formatPhoneNumber("Gizli"))
        assertEquals("", formatPhoneNumber(""))
        assertEquals("7", formatPhoneNumber("7"))
        assertEquals("12", formatPhoneNumber("12"))
        assertEquals("1 23 45", formatPhoneNumber("12345"))
        assertEquals("123 456 78 90", formatPhoneNumber("1234567890"))
        assertEquals("0532 123 45 67", formatPhoneNumber("05321234567"))
        assertEquals("90532 123 45 67", formatPhoneNumber("+90 (532) 123-45-67"))
    }
}

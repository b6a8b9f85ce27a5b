/*
 * Checks ExabyteLicenseSource.isCorrectSource on strings of four space-separated parts: ending
 * date or permanent, user, product and version. The user comes from HostData, so the strings match
 * the machine that runs the test.
 */
package jalvazo.com.license.exabyte;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jalvazo.com.license.HostData;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class ExabyteLicenseSourceTest {

    private static final String USER = HostData.getInstance().getUser();

    /**
     * A fresh source for product nanolabo on each call, so no check depends on another.
     */
    private static boolean isCorrect(String source) {
        ExabyteLicenseSource sourceObj = new ExabyteLicenseSource("nanolabo");
        sourceObj.setSource(source);
        return sourceObj.isCorrectSource();
    }

    @Test
    void acceptsAPermanentOrUnexpiredSourceOfTheProductForThisUser() {
        assertTrue(isCorrect("permanent " + USER + " nanolabo 1.0"));
        // Today still counts as unexpired; LocalDate prints as year-month-day, and a whole-number
        // version is accepted.
        assertTrue(isCorrect(LocalDate.now() + " " + USER + " nanolabo 2"));
    }

    @Test
    void refusesAnotherProductAPastOrMalformedDateAMalformedVersionAndAnotherUser() {
        assertFalse(isCorrect("permanent " + USER + " nanopro 1.0"));
        // Yesterday is past, so it is refused.
        assertFalse(isCorrect(LocalDate.now().minusDays(1) + " " + USER + " nanolabo 1.0"));
        // A day that does not exist is refused even though the year is far ahead.
        assertFalse(isCorrect("2999-02-30 " + USER + " nanolabo 1.0"));
        // Slashes instead of hyphens make the date malformed.
        assertFalse(isCorrect("2999/01/01 " + USER + " nanolabo 1.0"));
        // The version must be a non-negative number.
        assertFalse(isCorrect("permanent " + USER + " nanolabo v1"));
        assertFalse(isCorrect("permanent " + USER + " nanolabo -1"));
        // The user must match exactly, not just by prefix.
        assertFalse(isCorrect("permanent " + USER + "-other nanolabo 1.0"));
        // A source without a version is refused.
        assertFalse(isCorrect("permanent " + USER + " nanolabo"));
    }
}

/*
 * Checks that Info accepts any required version at or below 1.4 and throws an Error for newer
 * ones. Also checks that the release date, the printable version and the banner agree with one
 * another.
 */
package com.dormebex.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class InfoTest {
    @Test
    public void versionChecksAndBanner() {
        Info.assertMinimumVersion(1, 4);
        Info.assertMinimumVersion(1, 3);
        Info.assertMinimumVersion(0, 9);
        Error e = assertThrows(Error.class, () -> Info.assertMinimumVersion(1, 5));
        assertTrue(e.getMessage(), e.getMessage().contains("no older than 1.5"));
        assertThrows(Error.class, () -> Info.assertMinimumVersion(2, 0));

        // The release Date is read back through a Calendar in the default time zone, so its fields
        // are compared in local time.
        Calendar released = Calendar.getInstance();
        released.setTime(Info.getReleaseDate());
        assertEquals(2001, released.get(Calendar.YEAR));
        assertEquals(Calendar.APRIL, released.get(Calendar.MONTH));
        assertEquals(9, released.get(Calendar.DAY_OF_MONTH));
        // The printable version embeds the same Date's toString, so this holds whatever the locale
        // or zone.
        assertEquals("1.4 (" + Info.getReleaseDate() + ")", Info.getPrintableVersion());
        assertTrue(Info.getFormattedBanner().startsWith("com.dormebex.book version 1\n"));
    }
}

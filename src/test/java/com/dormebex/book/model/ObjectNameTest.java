/*
 * Checks that ObjectName parses a slash-separated path and drops its empty segments, and that
 * stripping the first name changes only that instance, not a clone taken earlier.
 */
package com.dormebex.book.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ObjectNameTest {
    @Test
    public void pathsSplitStripAndCompare() {
        ObjectName name = new ObjectName("/group//arm/eye/");
        assertEquals("group/arm/eye", name.toString());
        assertTrue(name.equals("group/arm/eye"));
        ObjectName copy = (ObjectName) name.clone();
        name.stripFirstName();
        assertEquals("arm", name.firstName());
        assertTrue(name.equals(new ObjectName("arm/eye")));
        assertFalse(name.equals(copy));
        assertEquals("group", copy.firstName());
        // Three more strips pass through "eye" and the empty name, so the last one works on a name
        // that is already empty, and it must not fail.
        name.stripFirstName();
        name.stripFirstName();
        name.stripFirstName();
        assertTrue(name.isEmpty());
        assertEquals("", name.firstName());
        assertTrue(name.equals(""));
        assertTrue(((ObjectName) copy.clone()).equals(copy));
    }
}

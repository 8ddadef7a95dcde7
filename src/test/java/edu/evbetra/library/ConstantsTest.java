/*
 * Checks that the circled-number table holds 32 entries and that each tested index n holds the
 * circled form of n with one space on each side.
 */
package edu.evbetra.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantsTest {

    @Test
    public void circledNumbersAreIndexedByTheirNumberWithASpaceOnEachSide() {
        // 32 entries, so indices 0 through 31 are valid.
        assertEquals(32, Constants.circledNumbers.length);
        assertEquals("", Constants.circledNumbers[0]);
        assertEquals(" ① ", Constants.circledNumbers[1]);
        assertEquals(" ⑳ ", Constants.circledNumbers[20]);
        assertEquals(" ㉑ ", Constants.circledNumbers[21]);
        assertEquals(" ㉛ ", Constants.circledNumbers[31]);
    }
}

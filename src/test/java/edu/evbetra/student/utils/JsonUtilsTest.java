/*
 * Checks that JsonUtils.fromJson reads a check-in response whose numbers arrive as quoted strings
 * into its numeric fields. It also checks that a quoted value that is not a number makes the whole
 * parse give null rather than throw.
 */
package edu.evbetra.student.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import edu.evbetra.student.module.me.api.response.CheckInOutput;

public class JsonUtilsTest {

    @Test
    public void readsCheckInResponseWithQuotedNumbers() {
        CheckInOutput out = JsonUtils.fromJson(
                "{\"retcode\":\"0\",\"currcoins\":\"125\",\"pluscoins\":\"5\",\"msg\":\"success\",\"keepdays\":\"3\"}",
                CheckInOutput.class);
        assertEquals(0, out.retcode);
        assertEquals(125, out.currcoins);
        assertEquals(5, out.pluscoins);
        assertEquals(3, out.keepdays);
        assertEquals("success", out.msg);
    }

    @Test
    public void malformedJsonGivesNull() {
        assertNull(JsonUtils.fromJson("{\"currcoins\":\"many\"}", CheckInOutput.class));
    }
}

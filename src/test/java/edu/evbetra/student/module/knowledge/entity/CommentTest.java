/*
 * Checks how Comment turns create_time into display text: timestamps with a T are cut to the
 * minute, while null or a space-separated time gives an empty string.
 */
package edu.evbetra.student.module.knowledge.entity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommentTest {

    private static String shown(String createTime) {
        Comment comment = new Comment();
        comment.create_time = createTime;
        return comment.getCreateTime();
    }

    @Test
    public void createTimeIsShownToTheMinuteWithOrWithoutMillisAndBlankWhenUnreadable() {
        assertEquals("2024-09-02 08:30", shown("2024-09-02T08:30:15.123"));
        // Seconds of 59 are dropped, not rounded up to the next minute.
        assertEquals("2024-09-02 08:30", shown("2024-09-02T08:30:59"));
        assertEquals("", shown(null));
        assertEquals("", shown("2024-09-02 08:30"));
    }
}

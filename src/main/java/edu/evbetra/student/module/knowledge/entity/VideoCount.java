/*
 * Exposes the view_count field inherited from VideoInfo as a watch count.
 */
package edu.evbetra.student.module.knowledge.entity;

import edu.evbetra.library.model.VideoInfo;

public class VideoCount extends VideoInfo {

    public int getWatchCount() {
        return super.view_count;
    }
}

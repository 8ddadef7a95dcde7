/*
 * Video info subclass that exposes the inherited view_count through getWatchCount.
 */
package edu.evbetra.student.model;

import edu.evbetra.library.model.VideoInfo;

public class VideoCount extends VideoInfo {
	public int getWatchCount() {
		return view_count;
	}
}

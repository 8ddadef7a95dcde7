/*
 * Presents an array of Segment objects as a row cursor. Each call to next advances position and
 * fills a map from the current segment's keys to its values as strings. SegmentReader supplies
 * those keys and values for each segment. reset moves the cursor back to before the first row.
 */
package com.x5.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrap an array of Segment objects so that they look like a Cursor object.
 */
public class ArrayRowCursor implements RowSource {

	/**
	 * The same map instance is cleared and refilled by every next call, so a caller must copy it
	 * before calling next again.
	 */
	private Map<String,Object> cachedMap;
	/**
	 * A value of -1 means "before the first row". currentSegment reads a negative position as row
	 * 0.
	 */
	private int position = -1;
	private String[] keys;
	private Segment[] segments;

	public ArrayRowCursor(Segment[] segments) {
		this.segments = segments;
	}

	/**
	 * Copies only Segment entries, each at its own index, so any other entry leaves a null slot;
	 * for example, [seg, "x"] becomes [seg, null]. Returns null if the array is null or holds no
	 * Segment.
	 */
	public static ArrayRowCursor of(Object[] segmentArray) {
		if (segmentArray == null) return null;
		Segment[] segs = new Segment[segmentArray.length];
		int count = 0;
		for (int i=0; i<segmentArray.length; i++) {
			Object segObj = segmentArray[i];
			if (segObj != null && segObj instanceof Segment) {
				segs[i] = (Segment) segmentArray[i];
				count ++;
			}
		}
		if (count == 0) return null;
		return new ArrayRowCursor(segs);
	}

	private SegmentReader currentSegment() {
		int currentPos = position;
		if (currentPos < 0) {
			currentPos = 0;
		}
		// Once position passes the last index, the result is null.
		if (segments != null && segments.length > currentPos) {
			return SegmentReader.forSegment(segments[currentPos]);
		}
		return null;
	}

	@Override
	public String[] getKeys() {
		return (keys == null ? currentSegment().getKeys() : keys);
	}

	@Override
    public String[] getValues() {
		// Null values stay null, and values that are not strings are turned into strings with
		// toString.
		Object[] results = currentValues();
		if (results == null) return null;
		String[] stringResults = new String[results.length];
		for (int i=0; i<results.length; i++) {
			Object currentVal = results[i];
			if (currentVal == null) {
				stringResults[i] = null;
			} else if (currentVal instanceof String) {
				stringResults[i] = (String) currentVal;
			} else {
				stringResults[i] = currentVal.toString();
			}
		}
		return stringResults;
	}

	@Override
	public boolean hasNext() {
		// For example, with three segments and position 1, 3 > 2 gives true, so one more row
		// remains.
		return (segments != null && segments.length > position+1);
	}

	@Override
	public Map<String,Object> next() {
		// Advancing before reading means the first call reads index 0.
		position ++;
		String[] values = getValues();
		if (values == null) return null;
		if (cachedMap == null) {
			cachedMap = new HashMap<String, Object>();
		} else {
			cachedMap.clear();
		}
		String[] keys = getKeys();
		for (int kc=0; kc < keys.length; kc++) {
			String key = keys[kc];
			Object val = values[kc];
			cachedMap.put(key, val);
		}
		return cachedMap;
	}

	@Override
	public void reset() {
		position = -1;
	}

	public Object[] currentValues() {
		// This moves position from -1 to 0. If getValues is called before the first next, that
		// next call then reads index 1.
		if (position < 0) {
			position = 0;
		}
		if (segments != null && segments.length > position) {
			return currentSegment().getValues(segments[position]);
		}
		return null;
	}

}

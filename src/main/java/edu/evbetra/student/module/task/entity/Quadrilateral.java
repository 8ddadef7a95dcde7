package edu.evbetra.student.module.task.entity;

import org.opencv.core.c;
import org.opencv.core.e;

public class Quadrilateral {

	/**
	 * Stores both references as given; nothing is copied.
	 */
	public Quadrilateral(c contour, e[] points) {
		this.contour = contour;
		this.points = points;
	}

	public c contour;
	public e[] points;
}

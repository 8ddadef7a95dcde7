/*
 * Pairs an OpenCV contour with its corner points; the constructor stores both references as given.
 */
package edu.evbetra.student.module.task.entity;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

public class Quadrilateral {

	public Quadrilateral(MatOfPoint contour, Point[] points) {
		this.contour = contour;
		this.points = points;
	}

	public MatOfPoint contour;
	public Point[] points;
}

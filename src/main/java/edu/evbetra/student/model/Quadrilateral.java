/*
 * Pairs an OpenCV contour with its corner points.
 */
package edu.evbetra.student.model;

import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;

public class Quadrilateral {

  public MatOfPoint contour;
  public Point[] points;

  /**
   * Stores both references directly, without copying.
   */
  public Quadrilateral(MatOfPoint contour, Point[] points) {
    this.contour = contour;
    this.points = points;
  }
}

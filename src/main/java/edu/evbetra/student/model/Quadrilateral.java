package edu.evbetra.student.model;

import org.opencv.core.c_2;
import org.opencv.core.e_2;

public class Quadrilateral {

  public c_2 contour;
  public e_2[] points;

  /**
   * Keeps the given array itself, not a copy, so later changes by the caller show here.
   */
  public Quadrilateral(c_2 contour, e_2[] points) {
    this.contour = contour;
    this.points = points;
  }
}

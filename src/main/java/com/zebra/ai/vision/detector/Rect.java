/*
 * Axis-aligned box held as four float edges, with the y bounds listed before the x bounds.
 */
package com.zebra.ai.vision.detector;

public class Rect {
    public float ymin;
    public float xmin;
    public float ymax;
    public float xmax;
}

/*
 * Holds two public float arrays, x and y, with no checks and no behavior of its own.
 */
package com.zebra.ai.vision.entity;

public class BoundingBox {
    public float[] x;
    public float[] y;
}

package com.zebra.ai.vision.viewfinder.pen;

/** The icon an {@link IconDrawPen} draws over an entity. */
public enum IconStyle {
    NO_ACTION
}

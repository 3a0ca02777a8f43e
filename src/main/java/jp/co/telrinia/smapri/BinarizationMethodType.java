package jp.co.telrinia.smapri;

/**
 * How Bitmap.convertToMonochrome turns grey into black and white: ERROR_DIFFUSION spreads each
 * pixel's error to its neighbours.
 */
public enum BinarizationMethodType {
    ERROR_DIFFUSION
}

package jp.co.telrinia.smapri;

/**
 * Vertical placement of text or an image in its field.
 */
public enum VerticalAlignmentType {
    ALIGN_TOP,
    ALIGN_CENTER,
    ALIGN_BOTTOM
}

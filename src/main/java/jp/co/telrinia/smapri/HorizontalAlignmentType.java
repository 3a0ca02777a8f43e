package jp.co.telrinia.smapri;

/**
 * Horizontal placement of text or an image in its field.
 */
public enum HorizontalAlignmentType {
    ALIGN_LEFT,
    ALIGN_CENTER,
    ALIGN_RIGHT,
    ALIGN_EVEN
}

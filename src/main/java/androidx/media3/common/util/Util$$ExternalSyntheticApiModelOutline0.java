package androidx.media3.common.util;

/**
 * Made by Android's dexer (no artifact holds it): static outlines of platform calls. The two TextOCR calls have
 * no effect when called.
 */
public final /* synthetic */ class Util$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m_3() {
    }
}

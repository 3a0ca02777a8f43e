/*
 * Holds the outcome of one image attribute check: the metric measured, whether the image met it,
 * and a value with its type tag. As an Entity it has no geometry, so the accuracy, bounding box
 * and corner accessors return NaN or null, and hasGeometry reports false. The constructor and
 * setValue are package-private, so only code in this package builds or updates a result. Equality
 * and hashing use all four fields.
 */
package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.entity.Entity;

import java.util.List;
import java.util.Objects;

import app.bootstrap.RandomSource2;
import app.bootstrap.Decoder;
import app.bootstrap.CharCursor;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SeedMixer;
import app.bootstrap.CodecStrategy;

public class ImageAttributeResult implements Entity {
    private final ImageAttributeMetricValue.ImageAttributeMetric metric;
    private final boolean isCompliant;
    /**
     * value and valueType are not final because setValue replaces them together; keeping them in
     * step lets a caller interpret getValue by getValueType.
     */
    private Object value;
    private ImageAttributeMetricValue.ValueType valueType;

    ImageAttributeResult(ImageAttributeMetricValue.ImageAttributeMetric metric, boolean isCompliant, Object value, ImageAttributeMetricValue.ValueType valueType){
        this.metric = metric;
        this.isCompliant = isCompliant;
        this.value = value;
        this.valueType = valueType;
    }

    public ImageAttributeMetricValue.ImageAttributeMetric getMetric() { return metric; }

    public boolean isCompliant() { return isCompliant; }

    public ImageAttributeMetricValue.ValueType getValueType() { return valueType; }

    /**
     * Both fields change in one call, so a value is never left paired with the type tag of the
     * previous value.
     */
    void setValue(Object value, ImageAttributeMetricValue.ValueType valueType) { this.value = value; this.valueType = valueType; }

    public Object getValue() { return value; }

    @Override
    public float getAccuracy() {
        // NaN rather than 0 marks that no confidence score applies; NaN never equals itself, so
        // callers must test it with Float.isNaN.
        return Float.NaN;
    }

    @Override
    public android.graphics.Rect getBoundingBox() {
        // The result describes the whole image rather than a region, so callers must check for
        // null or call hasGeometry before using the box or corners.
        return null;
    }

    @Override
    public List<android.graphics.Point> getCorners() {
        return null;
    }

    public boolean hasGeometry() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageAttributeResult)) return false;
        ImageAttributeResult that = (ImageAttributeResult) o;
        // metric and valueType are compared by reference and value by Objects.equals, so two
        // results whose values are both null count as equal.
        return isCompliant == that.isCompliant && metric == that.metric && valueType == that.valueType && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal results get equal hash codes.
        return Objects.hash(metric, isCompliant, valueType, value);
    }

    @Override
    public String toString() {
        // The text is assembled in a fixed order: a generated piece, the metric, a second piece,
        // the compliance flag, a third piece, the value, then a closing piece. Each piece comes
        // from a loop that maps code points through CodecStrategy into an int array sized to the
        // most it can hold.
        StringBuilder builder = new StringBuilder();
        short key = (short) (RandomSource2.nextInt() ^ 0x51a7);
        short step = (short) (RandomSource2.nextInt() ^ 0x3029);
        int[] codes = new int[28];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform(codec.codeOf(codePoint) - (key + length) - step);
            length++;
        }
        // length counts only the slots the loop filled, so new String(codes, 0, length) ignores
        // unused array entries.
        builder.append(new String(codes, 0, length)).append(metric);

        key = (short) (SeedMixer.nextInt() ^ 0xffffe795);
        step = (short) (SeedMixer.nextInt() ^ 0xffffd8d9);
        codes = new int[14];
        cursor = new CharCursor("");
        length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform(codec.codeOf(codePoint) - (length * step ^ key));
            length++;
        }
        builder.append(new String(codes, 0, length)).append(isCompliant);

        key = (short) (SecureIntSource.nextRandomInt() ^ 0xffff8f9b);
        codes = new int[8];
        cursor = new CharCursor("");
        length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform(codec.codeOf(codePoint) - (key + key + length));
            length++;
        }
        return builder.append(new String(codes, 0, length)).append(value)
                .append(Decoder.decodeWithDelta("\f", (short) (SecureIntSource.nextRandomInt() ^ 0xfffffc94), (short) (SecureIntSource.nextRandomInt() ^ 0xfffffe86))).toString();
    }
}

/*
 * Matches detected boxes to barcode results, or to other boxes, by how much they overlap. Each
 * getAssociation builds a cost matrix holding 1 minus intersection-over-union for every pair and
 * logs the two input sizes. It then passes the matrix to a greedy matcher, which returns index
 * pairs. The matcher takes pairs in order of rising cost and keeps a pair only if neither side has
 * been used yet. Calls share no state apart from the log tag.
 */
package com.zebra.ai.vision.detector;

import com.zebra.ai.vision.internal.utils.ZLog;

import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

import app.bootstrap.RandomSource;
import app.bootstrap.CoreHelper;
import app.bootstrap.Decoder;
import app.bootstrap.CharCursor;
import app.bootstrap.SeedGenerator;
import app.bootstrap.AssetLoader;
import app.bootstrap.SeedMixer;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.StateMixer;
import app.bootstrap.MersenneTwister;

class Association {
    private static String TAG = Decoder.decodeShifted("", (short) (StateMixer.seed() ^ 0xffffc08e));

    /**
     * Each result row is {index into detections, index into scanResult}, listed from best overlap
     * to worst. Pairs with no overlap never appear.
     */
    protected static int[][] getAssociation(BBox[] detections, BarcodeDecoder.BarcodeResult[] scanResult) {
        ZLog.logMethodEntry(TAG);
        float[][] costMatrix = createCostMatrix(detections, scanResult);
        // Decode the message prefix
        short base = (short) (RandomSource.seed() ^ 0xffffac50);
        short step = (short) (RandomSource.seed() ^ 0xffff8dd4);
        int[] codePoints = new int[24];
        CharCursor cursor = new CharCursor("");
        int count = 0;
        while (cursor.hasNext()) {
            int current = cursor.next();
            CodecStrategy codec = CodecStrategy.of(current);
            int code = codec.toCode(current);
            // Because + binds tighter than ^, the key entry is XORed with the whole sum 2*base +
            // count*step, and the character's own code is added afterwards. The array has 24
            // slots, so the source string must not be longer than 24 characters.
            codePoints[count] = codec.fromCode((StringDecoder.KEY[count % StringDecoder.KEY.length] ^ base + base + count * step) + code);
            count++;
        }
        // The debug line joins the decoded prefix, the number of detections, a second decoded
        // piece and the number of barcodes.
        ZLog.d(TAG, new StringBuilder().append(new String(codePoints, 0, count)).append(detections.length).append(StringDecoder.decodeIndexed("", (short) (RandomSource.seed() ^ 0xffff8392))).append(scanResult.length).toString());
        ZLog.logMethodExit(TAG);
        return findOptimalAssignment(costMatrix);
    }

    /**
     * Same matching for box-to-box input; only the overlap overload differs.
     */
    protected static int[][] getAssociation(BBox[] detections, BBox[] scanResult) {
        ZLog.logMethodEntry(TAG);
        float[][] costMatrix = createCostMatrix(detections, scanResult);
        ZLog.d(TAG, new StringBuilder().append(CoreHelper.decodeChars("", (short) (SeedMixer.seed() ^ 0xffffa7bb))).append(detections.length).append(AssetLoader.decodeMasked("", (short) (MersenneTwister.seed() ^ 0x7909), (short) (MersenneTwister.seed() ^ 0x70a6))).append(scanResult.length).toString());
        ZLog.logMethodExit(TAG);
        return findOptimalAssignment(costMatrix);
    }

    private static float[][] createCostMatrix(BBox[] detections, BarcodeDecoder.BarcodeResult[] scanResult) {
        int rows = detections.length;
        int cols = scanResult.length;
        float[][] costMatrix = new float[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // For well-formed boxes the cost runs from 0 for identical boxes to 1 for disjoint
                // ones. For example, an IoU of 0.25 gives a cost of 0.75.
                costMatrix[i][j] = 1.0f - calculateOverlap(detections[i], scanResult[j]);
            }
        }
        return costMatrix;
    }

    /**
     * Unlike the barcode overload, this one is protected, so other classes in the package can
     * reuse it.
     */
    protected static float[][] createCostMatrix(BBox[] detections, BBox[] scanResult) {
        int rows = detections.length;
        int cols = scanResult.length;
        float[][] costMatrix = new float[rows][cols];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                costMatrix[i][j] = 1.0f - calculateOverlap(detections[i], scanResult[j]);
            }
        }
        return costMatrix;
    }

    private static float calculateOverlap(BBox detection, BarcodeDecoder.BarcodeResult scanResult) {
        // The corner arrays are cloned before sorting so the barcode's own arrays keep their
        // order. After sorting, index 0 holds the minimum and index 3 the maximum, which gives the
        // axis-aligned box around the corners. This needs at least four entries, and index 3 is
        // the maximum only when there are exactly four.
        float[] x = scanResult.getCorners().x.clone();
        float[] y = scanResult.getCorners().y.clone();
        Arrays.sort(x);
        Arrays.sort(y);
        Rect bbox = new BBox();
        bbox.xmin = x[0];
        bbox.xmax = x[3];
        bbox.ymin = y[0];
        bbox.ymax = y[3];
        float xmin = Math.max(detection.xmin, bbox.xmin);
        float ymin = Math.max(detection.ymin, bbox.ymin);
        float xmax = Math.min(detection.xmax, bbox.xmax);
        float ymax = Math.min(detection.ymax, bbox.ymax);
        // Clamping each side at zero keeps disjoint boxes at zero intersection. Without it, two
        // negative extents would multiply to a positive area. For example, boxes (0,0)-(2,2) and
        // (1,1)-(3,3) give intersection 1, union 4+4-1=7, and IoU about 0.143.
        float intArea = Math.max(0.0f, xmax - xmin) * Math.max(0.0f, ymax - ymin);
        float area1 = (detection.xmax - detection.xmin) * (detection.ymax - detection.ymin);
        float area2 = (bbox.xmax - bbox.xmin) * (bbox.ymax - bbox.ymin);
        float unionArea = (area1 + area2) - intArea;
        // When the union area is zero, as with two degenerate boxes, the method returns 0 instead
        // of the NaN that 0/0 would produce.
        return unionArea > 0.0f ? intArea / unionArea : 0.0f;
    }

    /**
     * Same IoU as the barcode overload. It also writes the union and intersection to the info log
     * on every call, which means once per cell of the matrix.
     */
    private static float calculateOverlap(BBox detection, BBox bbox) {
        float xmin = Math.max(detection.xmin, bbox.xmin);
        float ymin = Math.max(detection.ymin, bbox.ymin);
        float xmax = Math.min(detection.xmax, bbox.xmax);
        float ymax = Math.min(detection.ymax, bbox.ymax);
        float intArea = Math.max(0.0f, xmax - xmin) * Math.max(0.0f, ymax - ymin);
        float area1 = (detection.xmax - detection.xmin) * (detection.ymax - detection.ymin);
        float area2 = (bbox.xmax - bbox.xmin) * (bbox.ymax - bbox.ymin);
        float unionArea = (area1 + area2) - intArea;
        // Decode the message prefix
        short offset = (short) (SeedGenerator.seed() ^ 0x44e8);
        int[] codePoints = new int[13];
        CharCursor cursor = new CharCursor("");
        int count = 0;
        while (cursor.hasNext()) {
            int current = cursor.next();
            CodecStrategy codec = CodecStrategy.of(current);
            // Each character's code is reduced by three times the offset plus its position. The
            // array caps the prefix at 13 characters.
            codePoints[count] = codec.fromCode(codec.toCode(current) - (offset + offset + offset + count));
            count++;
        }
        StringBuilder message = new StringBuilder().append(new String(codePoints, 0, count)).append(unionArea);
        // Decode the separator
        short shift = (short) (StateMixer.seed() ^ 0xffff81b3);
        int[] separator = new int[1];
        CharCursor separatorCursor = new CharCursor("");
        int separatorCount = 0;
        while (separatorCursor.hasNext()) {
            int current = separatorCursor.next();
            CodecStrategy codec = CodecStrategy.of(current);
            // The separator array holds a single slot, so the source string can be at most one
            // character long.
            separator[separatorCount] = codec.fromCode(shift + separatorCount + codec.toCode(current));
            separatorCount++;
        }
        ZLog.i(TAG, message.append(new String(separator, 0, separatorCount)).append(intArea).toString());
        return unionArea > 0.0f ? intArea / unionArea : 0.0f;
    }

    /**
     * Greedy matching by lowest cost. For example, with costs d0-b0 0.2, d0-b1 0.3 and d1-b0 0.4,
     * it takes d0-b0 and then skips the other two because d0 and b0 are already used, so it
     * returns one pair.
     */
    private static int[][] findOptimalAssignment(float[][] costMatrix) {
        int numDetections = costMatrix.length;
        // The column count is read from row 0, which assumes every row has the same length. An
        // empty matrix yields zero columns instead of an index error.
        int numBarcodes = numDetections == 0 ? 0 : costMatrix[0].length;
        // The queue holds index pairs and ranks them by looking up their cost, so the cheapest
        // pair is polled first. Ties come out in no defined order.
        PriorityQueue<int[]> priorityQueue = new PriorityQueue<>(Comparator.comparingDouble(i -> costMatrix[i[0]][i[1]]));
        for (int i2 = 0; i2 < numDetections; i2++) {
            for (int j = 0; j < numBarcodes; j++) {
                // Pairs with cost 1 or more, meaning no overlap, are never queued and so can never
                // be matched.
                if (costMatrix[i2][j] < 1.0f) {
                    priorityQueue.add(new int[]{i2, j});
                }
            }
        }
        boolean[] assignedDetections = new boolean[numDetections];
        boolean[] assignedBarcodes = new boolean[numBarcodes];
        // Because each side can be used only once, at most min(rows, cols) matches are possible,
        // and the loop stops as soon as it has found that many.
        int[][] assignments = new int[Math.min(numDetections, numBarcodes)][2];
        int index = 0;
        while (!priorityQueue.isEmpty() && index < assignments.length) {
            int[] pair = priorityQueue.poll();
            int detectionIndex = pair[0];
            if (!assignedDetections[detectionIndex]) {
                int barcodeIndex = pair[1];
                if (!assignedBarcodes[barcodeIndex]) {
                    assignments[index] = pair;
                    assignedDetections[detectionIndex] = true;
                    assignedBarcodes[barcodeIndex] = true;
                    index++;
                }
            }
        }
        // Trims the unused rows, so the array is shorter whenever fewer matches are found. Empty
        // input gives an empty array.
        return Arrays.copyOf(assignments, index);
    }
}

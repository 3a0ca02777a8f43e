package com.zebra.ai.vision.detector

import com.zebra.ai.vision.entity.BoundingBox
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Detections paired with decoded barcodes by overlap, as the vision SDK pairs them. */
@RunWith(RobolectricTestRunner::class)
class AssociationTest {
    private fun box(l: Float, t: Float, r: Float, b: Float) = BBox().apply { xmin = l; ymin = t; xmax = r; ymax = b }

    @Test
    fun barcodesArePairedWithoutTouchingTheirCornersAndNoDetectionsPairNothing() {
        val code = BarcodeDecoder.BarcodeResult().apply {
            corners = BoundingBox().apply { x = floatArrayOf(60f, 100f, 100f, 60f); y = floatArrayOf(0f, 0f, 40f, 40f) }
        }
        val pairs = Association.getAssociation(arrayOf(box(0f, 0f, 40f, 40f), box(60f, 0f, 100f, 40f)), arrayOf(code))
        assertEquals(listOf(listOf(1, 0)), pairs.map { it.toList() })
        assertArrayEquals(floatArrayOf(60f, 100f, 100f, 60f), code.corners.x, 0f)   // clockwise order kept
        assertArrayEquals(floatArrayOf(0f, 0f, 40f, 40f), code.corners.y, 0f)

        assertEquals(0, Association.getAssociation(arrayOf<BBox>(), arrayOf(code)).size)
    }
}

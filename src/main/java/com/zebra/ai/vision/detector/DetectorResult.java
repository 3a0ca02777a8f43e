/*
 * Read-only view of one detection: its bounding box, an integer symbology code, the decoded value
 * and a label.
 */
package com.zebra.ai.vision.detector;

import androidx.annotation.VisibleForTesting;

@VisibleForTesting
@Keep
public interface DetectorResult {
	@Keep
	public BBox getCorners();

	@Keep
	public int getSymbology();

	@Keep
	public String getValue();

	@Keep
	public String getLabel();
}

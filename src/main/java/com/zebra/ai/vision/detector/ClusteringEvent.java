/*
 * Abstract callback that clustering code invokes with a result string, a descriptor matrix and one
 * of the Type codes below.
 */
package com.zebra.ai.vision.detector;

@Keep
public abstract class ClusteringEvent {
	@Keep
	public abstract void callback(String result, float[][] descriptor, int type);

	@Keep
	public static class Type {
		public static final int NO_CHANGE = 0;
		public static final int NEW_TEMP = 1;
		public static final int NEW_CREATED = 2;
		public static final int IMPROVED = 3;
		public static final int REQUIRES_MORE_DATA = 4;
	}
}

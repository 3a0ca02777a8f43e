package pelvatia.kdc.sdk;

/**
 * Intent action strings for KDC Service binding.
 */
public class ServiceIntents {
	/** Intent action for binding to KDC Service. */
	public static final String ACTION_BIND = "intent.action.pelvatia.kdc.ezvsp.BIND";

	/** Intent action for starting KDC Service. */
	public static final String ACTION_START = "intent.action.pelvatia.kdc.ezvsp.START";
}

package pelvatia.kdc.sdk;

/**
 * Holds the connection state of the VSP service.
 */
public class KVSPServiceInfo {
	/**
	 * The state starts as DISCONNECTED until setStateCode reports another one.
	 */
	private KVSPState state = KVSPState.DISCONNECTED;
	
	public enum KVSPState {
		CONNECTED,
		DISCONNECTED,
		START_SERVICE_FAILED,
		BIND_SERVICE_FAILED,
		NULL_POINTER,
		SECURITY_PROBLEM,
		SERVICE_NOT_EXIST
	};
	
	/* package */ KVSPServiceInfo() {}
	
	/**
	 * Any value, null included, is stored and returned as is.
	 */
	void setStateCode(KVSPState state) {
		this.state = state;
	}
	
	/**
	 * Gets connection state code of the VSP service.
	 * @return The value of the enum {@link KVSPState}.
	 */
	public KVSPState GetStateCode() {
		return state;
	}
}

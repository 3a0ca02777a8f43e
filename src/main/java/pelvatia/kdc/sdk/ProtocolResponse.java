package pelvatia.kdc.sdk;

/**
 * Result of a KDC protocol command.
 *
 * <p>Extends {@link CommandResult} with protocol-specific helpers that
 * extract the response header and payload from the raw frame bytes.</p>
 */
public class ProtocolResponse extends CommandResult {
	/**
	 * Offsets are fixed: frame length at bytes 2-3, status at bytes 10-11, and payload from
	 * HEADER_SIZE - 2 = 12.
	 */
	public static final int HEADER_SIZE = 14;

	/**
	 * @param request the protocol command that produced this response
	 */
	public ProtocolResponse(FrameCommand request) {
		super(request);
	}

	/**
	 * Extract the response payload, which starts at byte 12 of the frame.
	 *
	 * @return payload bytes, or null if no payload
	 */
	public byte[] getPayload() {
		int payloadLen = getPayloadLength();
		if (response == null || payloadLen <= 0) {
			return null;
		}
		// The payload must fit after byte 12. For example, a frame length of 20 gives 6 payload
		// bytes and needs a response of at least 18 bytes.
		if (payloadLen > response.length - (HEADER_SIZE - 2)) {
			return null;
		}
		byte[] result = new byte[payloadLen];
		System.arraycopy(response, HEADER_SIZE - 2, result, 0, payloadLen);
		return result;
	}

	/** Get payload length from frame header. */
	public int getPayloadLength() {
		if (response == null || response.length < HEADER_SIZE) {
			return 0;
		}
		int frameLen = ByteUtils.unsignedBytesToInt(new byte[]{response[2], response[3]});
		// The frame length includes the 14 header bytes, so a smaller value yields 0.
		return Math.max(0, frameLen - HEADER_SIZE);
	}

	/** Extract the status code from the response header; 1 without a response, 4 for a too short one. */
	public int getStatusCode() {
		if (response == null) {
			return 1;
		}
		if (response.length < HEADER_SIZE) {
			return 4;
		}
		return ByteUtils.unsignedBytesToInt(new byte[]{response[10], response[11]});
	}
}

/*
 * Gathers the protocol's fixed values in one nested class: field sizes, the STX start byte,
 * frame-type letters, two-byte frame prefixes built from them, a block of four zero bytes, a byte
 * table and sixteen-bit command codes. The command codes are listed in ascending order and grouped
 * by high byte. All fields are static, so none of them needs an instance.
 */
package pelvatia.kdc.sdk;

/**
 * KDC protocol constants shared across the SDK.
 */
public class ProtocolConstants {

	/**
	 * A static nested class, so each constant is reached as ProtocolConstants.CommandCodes.NAME
	 * without creating an instance of either class.
	 */
	public static class CommandCodes {
		/** Maximum device RX buffer size. */
		public static final int MAX_RX_BUFFER_SIZE = 10000;

		/** Protocol header size in bytes. */
		public static final int PROTOCOL_HEADER_SIZE = 13;

		/** Default nonce size in bytes. */
		public static final int DEFAULT_NONCE_SIZE = 8;

		/** Recommended nonce size. */
		public static final int RECOMMENDED_NONCE_SIZE = 8;

		/** Length field size in bytes. */
		public static final int LENGTH_FIELD_SIZE = 2;

		/** Command field size in bytes. */
		public static final int COMMAND_FIELD_SIZE = 2;

		/** Position field size in bytes. */
		public static final int POSITION_FIELD_SIZE = 2;

		/**
		 * The agent's download parser compares a frame's first byte with the literal 2, which is
		 * the same value.
		 */
		public static final byte STX = 0x02;
		/**
		 * A char literal such as 'Q' can initialise a byte without a cast because it is a
		 * compile-time constant that fits in eight bits.
		 */
		public static final byte FRAME_TYPE_Q = 'Q';
		public static final byte FRAME_TYPE_S = 'S';
		public static final byte FRAME_TYPE_E = 'E';

		/**
		 * Each prefix is STX followed by one frame-type letter, two bytes in all.
		 */
		public static final byte[] FRAME_Q = {STX, 'Q'};
		public static final byte[] FRAME_S = {STX, 'S'};
		public static final byte[] FRAME_E = {STX, 'E'};
		public static final byte[] ZERO_WORD = {0x00, 0x00, 0x00, 0x00};

		/**
		 * A fixed 24-byte table; the (byte) casts are needed for entries of 0x80 and above, which
		 * lie outside byte's signed range.
		 */
		public static byte[] RSA_SPKI_HEADER = new byte[] {
				0x30, (byte)0x82, 0x01, 0x22, 0x30, 0x0D, 0x06, 0x09, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7, 0x0D, 0x01, 0x01, 0x01, 0x05, 0x00, 0x03, (byte)0x82, 0x01, 0x0F, 0x00
		};

		/**
		 * Shorts match the two-byte command field. Every code here is below 0x8000, so each stays
		 * positive; a code of 0x8000 or above would come out negative after the cast. For these
		 * values the cast changes nothing, since an int constant that fits in a short needs no
		 * cast.
		 */
		public static final short CMD_4100 = (short)0x4100;
		public static final short CMD_4101 = (short)0x4101;
		public static final short CMD_4102 = (short)0x4102;
		public static final short CMD_4103 = (short)0x4103;
		public static final short CMD_4104 = (short)0x4104;
		public static final short CMD_4105 = (short)0x4105;
		public static final short CMD_4106 = (short)0x4106;
		public static final short CMD_4107 = (short)0x4107;
		public static final short CMD_4108 = (short)0x4108;
		public static final short CMD_4109 = (short)0x4109;
		public static final short CMD_410A = (short)0x410A;
		public static final short CMD_410B = (short)0x410B;
		public static final short CMD_410C = (short)0x410C;
		public static final short CMD_410D = (short)0x410D;
		public static final short CMD_410E = (short)0x410E;
		public static final short CMD_410F = (short)0x410F;
		/**
		 * A new high byte, 0x42, begins here; across all the groups the codes rise in value, so a
		 * new code keeps that order.
		 */
		public static final short CMD_4200 = (short)0x4200;
		public static final short CMD_4201 = (short)0x4201;
		public static final short CMD_4202 = (short)0x4202;
		public static final short CMD_4203 = (short)0x4203;
		public static final short CMD_4204 = (short)0x4204;
		public static final short CMD_4205 = (short)0x4205;
		/**
		 * High bytes 0x44 and 0x45 have two codes each, 0x4401 to 0x4402 and 0x4503 to 0x4504.
		 */
		public static final short CMD_4401 = (short)0x4401;
		public static final short CMD_4402 = (short)0x4402;
		public static final short CMD_4503 = (short)0x4503;
		public static final short CMD_4504 = (short)0x4504;
		public static final short CMD_4600 = (short)0x4600;
		public static final short CMD_4601 = (short)0x4601;
		public static final short CMD_4602 = (short)0x4602;
		public static final short CMD_4603 = (short)0x4603;
		public static final short CMD_4604 = (short)0x4604;
		public static final short CMD_4605 = (short)0x4605;
		public static final short CMD_4606 = (short)0x4606;
		public static final short CMD_4607 = (short)0x4607;
		public static final short CMD_4608 = (short)0x4608;
		/**
		 * A second 0x46 run starts at 0x4620 after a gap from 0x4608; 0x4623, 0x4624 and 0x4627
		 * are absent from it.
		 */
		public static final short CMD_4620 = (short)0x4620;
		public static final short CMD_4621 = (short)0x4621;
		public static final short CMD_4622 = (short)0x4622;
		public static final short CMD_4625 = (short)0x4625;
		public static final short CMD_4626 = (short)0x4626;
		public static final short CMD_4628 = (short)0x4628;
		public static final short CMD_4629 = (short)0x4629;
		public static final short CMD_462A = (short)0x462A;
		public static final short CMD_462B = (short)0x462B;
		public static final short CMD_462C = (short)0x462C;
		public static final short CMD_462D = (short)0x462D;
		public static final short CMD_462E = (short)0x462E;
		public static final short CMD_462F = (short)0x462F;
		public static final short CMD_4630 = (short)0x4630;
		public static final short CMD_4631 = (short)0x4631;
		public static final short CMD_4632 = (short)0x4632;
		public static final short CMD_4633 = (short)0x4633;
		public static final short CMD_4634 = (short)0x4634;
		public static final short CMD_4635 = (short)0x4635;
		public static final short CMD_4636 = (short)0x4636;
		/**
		 * 0x4700 to 0x4708 and then 0x4800 to 0x4803 are contiguous runs.
		 */
		public static final short CMD_4700 = (short)0x4700;
		public static final short CMD_4701 = (short)0x4701;
		public static final short CMD_4702 = (short)0x4702;
		public static final short CMD_4703 = (short)0x4703;
		public static final short CMD_4704 = (short)0x4704;
		public static final short CMD_4705 = (short)0x4705;
		public static final short CMD_4706 = (short)0x4706;
		public static final short CMD_4707 = (short)0x4707;
		public static final short CMD_4708 = (short)0x4708;
		public static final short CMD_4800 = (short)0x4800;
		public static final short CMD_4801 = (short)0x4801;
		public static final short CMD_4802 = (short)0x4802;
		public static final short CMD_4803 = (short)0x4803;
		/**
		 * The 0x50 group skips several low values, among them 0x5001, 0x5002, 0x5007, 0x5008,
		 * 0x500C and 0x5010.
		 */
		public static final short CMD_5000 = (short)0x5000;
		public static final short CMD_5003 = (short)0x5003;
		public static final short CMD_5004 = (short)0x5004;
		public static final short CMD_5005 = (short)0x5005;
		public static final short CMD_5006 = (short)0x5006;
		public static final short CMD_5009 = (short)0x5009;
		public static final short CMD_500A = (short)0x500A;
		public static final short CMD_500B = (short)0x500B;
		public static final short CMD_500D = (short)0x500D;
		public static final short CMD_500E = (short)0x500E;
		public static final short CMD_500F = (short)0x500F;
		public static final short CMD_5011 = (short)0x5011;
		public static final short CMD_5012 = (short)0x5012;
		public static final short CMD_5013 = (short)0x5013;
		public static final short CMD_5014 = (short)0x5014;
		public static final short CMD_5015 = (short)0x5015;
		public static final short CMD_5016 = (short)0x5016;
		public static final short CMD_5017 = (short)0x5017;
		public static final short CMD_5018 = (short)0x5018;
		/**
		 * The last group, high byte 0x52, runs without gaps from 0x5200 to 0x5206.
		 */
		public static final short CMD_5200 = (short)0x5200;
		public static final short CMD_5201 = (short)0x5201;
		public static final short CMD_5202 = (short)0x5202;
		public static final short CMD_5203 = (short)0x5203;
		public static final short CMD_5204 = (short)0x5204;
		public static final short CMD_5205 = (short)0x5205;
		public static final short CMD_5206 = (short)0x5206;
	}
}

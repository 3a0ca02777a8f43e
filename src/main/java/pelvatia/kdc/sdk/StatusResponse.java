/*
 * Reads the reply to a CommandFrame as a 12-byte status frame. It has a length field at bytes 1
 * and 2, a payload starting at byte 4, and a two-byte device code at bytes 4 and 5 that CODE_MAP
 * turns into an SDK status code.
 */
package pelvatia.kdc.sdk;

import android.util.SparseIntArray;

public class StatusResponse extends CommandResult {
   public static final int HEADER_SIZE = 4;
   public static final int COMMAND_CODE_NONE = 0;
   public static final int COMMAND_CODE_1 = 8193;
   public static final int COMMAND_CODE_2 = 8194;
   public static final int COMMAND_CODE_3 = 8195;
   public static final int COMMAND_CODE_4 = 8196;
   public static final int COMMAND_CODE_5 = 8197;
   public static final int COMMAND_CODE_6 = 8198;
   public static final int COMMAND_CODE_7 = 8199;
   /**
    * Device codes 8193 to 8199 map in order to 62981 to 62987, and 0 maps to 0.
    */
   public static final SparseIntArray CODE_MAP = new SparseIntArray();

   static {
      CODE_MAP.put(COMMAND_CODE_NONE, 0);
      CODE_MAP.put(COMMAND_CODE_1, 62981);
      CODE_MAP.put(COMMAND_CODE_2, 62982);
      CODE_MAP.put(COMMAND_CODE_3, 62983);
      CODE_MAP.put(COMMAND_CODE_4, 62984);
      CODE_MAP.put(COMMAND_CODE_5, 62985);
      CODE_MAP.put(COMMAND_CODE_6, 62986);
      CODE_MAP.put(COMMAND_CODE_7, 62987);
   }

   public StatusResponse(CommandFrame cmdframe) {
      super(cmdframe);
   }

   private int readLength() {
      byte[] outbuff = this.response;
      // Any response that is not exactly 12 bytes long gets length 0, so getPayload returns null
      // for it.
      if (outbuff != null && outbuff.length == 12) {
         byte[] lenbuff = new byte[]{outbuff[1], outbuff[2]};
         int length = ByteUtils.unsignedBytesToInt(lenbuff);
         return Math.max(0, length);
      } else {
         return 0;
      }
   }

   public byte[] getPayload() {
      int datalen = this.readLength();
      byte[] outbuff = this.response;
      if (outbuff != null && datalen > 0) {
         byte[] data = new byte[datalen];
         System.arraycopy(outbuff, 4, data, 0, data.length);
         return data;
      } else {
         return null;
      }
   }

   public int getStatusCode() {
      byte[] outbuff = this.response;
      if (outbuff != null) {
         if (outbuff.length != 12) {
            return 62980;
         } else {
            byte[] intbuff = new byte[]{outbuff[4], outbuff[5]};
            // A code missing from CODE_MAP gives 62976; a reply of another size gives 62980, and
            // no reply gives 62979.
            return CODE_MAP.get(ByteUtils.unsignedBytesToInt(intbuff), 62976);
         }
      } else {
         return 62979;
      }
   }
}

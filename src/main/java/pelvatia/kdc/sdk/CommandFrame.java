/*
 * Serializes a command number and data bytes into a frame that ends in a two-byte CRC. No frame is
 * built, and null is returned, unless data is present and the command is 1, 2 or 3.
 */
package pelvatia.kdc.sdk;

public class CommandFrame extends Command {
   public int command;
   public byte[] data2;

   public CommandFrame(int command, byte[] data) {
      this.command = command;
      this.data2 = data;
   }

   public CommandFrame(int command) {
      this.command = command;
      this.data2 = null;
   }

   // Frame layout: 0x02, length, command, data, CRC over command and data.
   @Override
   public byte[] getFrameBytes() {
      if (!this.isValid()) {
         return null;
      } else {
         // Six bytes of overhead: a start byte, two length bytes, the command byte and two CRC
         // bytes. Three data bytes give a 9-byte frame whose length field holds 4.
         byte[] outbuff = new byte[this.data2.length + 6];
         // The CRC covers only the command byte and the data, not the start byte or the length
         // field.
         byte[] crc1 = new byte[this.data2.length + 1];
         crc1[0] = (byte)this.command;
         System.arraycopy(this.data2, 0, crc1, 1, this.data2.length);
         outbuff[0] = 2;
         byte[] lenbuff = ByteUtils.shortToBytes((short)(this.data2.length + 1));
         System.arraycopy(lenbuff, 0, outbuff, 1, lenbuff.length);
         outbuff[3] = (byte)this.command;
         System.arraycopy(this.data2, 0, outbuff, 4, this.data2.length);
         byte[] crcbuff = ByteUtils.shortToBytes(Checksum.crc16(crc1, crc1.length));
         System.arraycopy(crcbuff, 0, outbuff, this.data2.length + 4, crcbuff.length);
         return outbuff;
      }
   }

   public final boolean isValid() {
      if (this.data2 == null) {
         return false;
      } else {
         return this.command >= 1 && this.command <= 3;
      }
   }
}

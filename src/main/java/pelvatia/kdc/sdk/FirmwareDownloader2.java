/*
 * Checks a firmware image, writes its payload length and CRC into its header, and streams it to
 * the device in numbered 256-byte blocks. Every exchange goes through a transport that is held
 * weakly. The start command must succeed, and a handshake is sent, before any block goes out. A
 * final end packet is dispatched without waiting for a reply. Progress and failures reach the
 * optional listener as onPrepare, onStart, onStatus, onFinish or onError.
 */
package pelvatia.kdc.sdk;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FirmwareDownloader2 implements Downloader {
   public static final String TAG = "x";
   public static final int BLOCK_SIZE = 256;
   public static final int MAX_RETRIES = 3;
   public static final int TIMEOUT_MS = 1000;
   public static final int FIRMWARE_OFFSET = 5120;
   public static final int HEADER_LENGTH = 16;
   public static final int MAGIC_LEN = 5;
   public KDCDownloadListener listener;
   /**
    * Held weakly so this object does not keep the transport alive; each use reads it again and
    * copes with a cleared reference.
    */
   public WeakReference<SdkManager> transportRef;
   /**
    * Failure budget for the current block, set back to 3 after each accepted block and after
    * giving up.
    */
   public int retries;
   public String deviceName;
   public String expectedVersion;

   public FirmwareDownloader2(String name, String version) {
      this.retries = 3;
      this.transportRef = new WeakReference<>(null);
      this.deviceName = name;
      this.expectedVersion = version;
   }

   @Override
   public void setTransport(SdkManager transport) {
      this.transportRef = new WeakReference<>(transport);
   }

   private CommandResult exchange(Command cmd) {
      SdkManager transport = (SdkManager)this.transportRef.get();
      // With no transport the command is not sent, and a result built from the command is returned
      // instead.
      return transport == null ? new CommandResult(cmd) : transport.openSession(cmd);
   }

   public final void dispatch(Command cmd) {
      SdkManager transport = (SdkManager)this.transportRef.get();
      if (transport != null) {
         transport.closeSession(cmd);
      }

   }

   private boolean sendStartCommand() {
      Command cmd = new Command("IT");
      CommandResult res = this.exchange(cmd);
      return res.isComplete();
   }

   public final boolean sendHandshake() {
      Command cmd = new Command("HH");
      cmd.timeout = 1000;
      cmd.enabled = false;
      CommandResult res = this.exchange(cmd);
      return res.isComplete();
   }

   private boolean sendCommand(byte[] bufWdata) {
      Command cmd = new Command(bufWdata);
      // A retry count of 0 leaves retrying to the loop in downloadFirmware.
      cmd.retryCount = 0;
      cmd.enabled = false;
      CommandResult res = this.exchange(cmd);
      return res.isComplete();
   }

   public final void sendEndCommand(byte[] bufRdata) {
      Command cmd = new Command(bufRdata);
      cmd.retryCount = 0;
      cmd.enabled = false;
      this.dispatch(cmd);
   }

   @Override
   public void setListener(KDCDownloadListener listener) {
      this.listener = listener;
   }

   @Override
   public void downloadFirmware(byte[] firmware) {
      if (this.transportRef.get() == null) {
         if (this.listener != null) {
            this.listener.onError(62977);
         }

      } else if (firmware == null) {
         if (this.listener != null) {
            this.listener.onError(62978);
         }

      } else {
         int transferred = firmware.length;
         // Block count used for progress: 6000 bytes give 6000/256 + 1 = 24, which matches the 24
         // blocks the loop sends when it starts from offset 0.
         int total = firmware.length / 256 + 1;
         // Payload size past the 16-byte header that starts at offset 5120. A 6000-byte image
         // gives 864; an image of 5136 bytes or fewer is rejected.
         int packetnumH = firmware.length - 5136;
         if (packetnumH <= 0) {
            if (this.listener != null) {
               this.listener.onError(62978);
            }

         } else {
            // The header fields are written into this copy, so the caller's array is left
            // unchanged.
            byte[] verify = new byte[firmware.length];
            System.arraycopy(firmware, 0, verify, 0, firmware.length);
            byte[] magic = new byte[5];
            byte[] startOffset = "$$KDC".getBytes();
            int offset = 5120;
            System.arraycopy(verify, 5120, magic, 0, 5);
            if (!Arrays.equals(magic, startOffset)) {
               if (this.listener != null) {
                  this.listener.onError(62978);
               }

            } else {
               // Store the payload length and CRC in the firmware header.
               short payloadCrc = Checksum.crc16(verify, offset + 16, verify.length);
               // The payload length goes into bytes 5128 to 5131, lowest byte first, and the CRC
               // into bytes 5132 and 5133, low byte first.
               verify[5128] = (byte)(packetnumH & 255);
               verify[5129] = (byte)(packetnumH >> 8 & 255);
               verify[5130] = (byte)(packetnumH >> 16 & 255);
               verify[5131] = (byte)(packetnumH >> 24 & 255);
               verify[5132] = (byte)(payloadCrc & 255);
               verify[5133] = (byte)(payloadCrc >> 8 & 255);
               int packetnum;
               // A bootloader or matching version skips the header block; otherwise the whole image is sent.
               if (this.expectedVersion != null && (this.deviceName.startsWith("Bootloader") || (new String(verify, 5126, 2)).compareTo(this.expectedVersion) == 0)) {
                  // Block number 20 equals offset 5120 divided by 256, so each block is numbered
                  // by its position in the image.
                  packetnum = 20;
               } else {
                  packetnum = 0;
                  offset = 0;
               }

               if (this.listener != null) {
                  this.listener.onPrepare();
               }

               if (!this.sendStartCommand()) {
                  if (this.listener != null) {
                     this.listener.onError(62976);
                  }

               } else {
                  this.sendHandshake();
                  if (this.listener != null) {
                     this.listener.onStart();
                  }

                  // 261 bytes: two CRC bytes, a type byte, a two-byte block number and 256 data
                  // bytes.
                  byte[] packet = new byte[261];

                  while(offset < transferred) {
                     // Clearing the buffer pads a short last block with zeros instead of leftover
                     // bytes from the previous block.
                     Arrays.fill(packet, (byte)0);
                     packet[2] = 87;
                     // The block number is stored low byte first: block 300 is sent as 44, then 1.
                     packet[3] = (byte)(packetnum % 256);
                     packet[4] = (byte)(packetnum / 256);
                     System.arraycopy(verify, offset, packet, 5, Math.min(transferred - offset, 256));
                     // The CRC is computed from index 2 onward, which skips its own two slots, and
                     // is stored low byte first.
                     short crc = Checksum.crc16(packet, 2, packet.length);
                     packet[0] = (byte)(crc & 255);
                     packet[1] = (byte)(crc >> 8 & 255);
                     if (!this.sendCommand(packet)) {
                        // The old value is compared before the decrement. Starting from 3, a block
                        // must fail five times in a row before the error is reported and the
                        // method returns.
                        if (this.retries-- < 0) {
                           if (this.listener != null) {
                              this.listener.onError(62976);
                           }

                           this.retries = 3;
                           return;
                        }
                     } else {
                        this.retries = 3;
                        if (this.listener != null) {
                           // When the header blocks are skipped, progress starts at 21 of total,
                           // because the skipped blocks still count.
                           this.listener.onStatus(total, packetnum + 1);
                        }

                        ++packetnum;
                        offset += 256;
                     }
                  }

                  Arrays.fill(packet, (byte)0);
                  // The end packet has type 82, the next block number and no data. onFinish is
                  // called whatever the device does with it.
                  packet[2] = 82;
                  packet[3] = (byte)(packetnum % 256);
                  packet[4] = (byte)(packetnum / 256);
                  short crcr = Checksum.crc16(packet, 2, packet.length);
                  packet[0] = (byte)(crcr & 255);
                  packet[1] = (byte)(crcr >> 8 & 255);
                  this.sendEndCommand(packet);
                  if (this.listener != null) {
                     this.listener.onFinish();
                  }

               }
            }
         }
      }
   }

   @Override
   public void reset() {
      // Only the listener is cleared; the transport and the retry budget stay as they are.
      this.listener = null;
   }

   private int getBlockSize() {
      return 256;
   }
}

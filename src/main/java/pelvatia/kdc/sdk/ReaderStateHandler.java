/*
 * Runs a randomized, self-rescheduling series of device checks on an Android looper, for a reader
 * whose wakeup handler is a KdcDeviceAgent. Messages 1 to 5 drive start, poll, disconnect, reset
 * and authorize. Each poll runs one check picked at random from the 25 registered; each check
 * queries the reader and tests the shape or value of the reply. A pass raises a level that
 * lengthens the next delay, and a failure lowers it and is counted. Three failures lead to a
 * delayed disconnect. After nine polls the run ends authorized if no check failed; otherwise it is
 * reset.
 */
package pelvatia.kdc.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

public class ReaderStateHandler extends Handler {
   public static final String EMPTY = "";
   public static final byte CHAR_AT = 64;
   public static final byte CHAR_BANG = 33;
   public static final int BASE_DELAY_S = 120;
   public static final int RANGE_DELAY_S = 180;
   public static final int LONG_BASE_S = 120;
   public static final int MAX_DELAY_S = 240;
   public static final int MAX_ATTEMPTS = 8;
   public static final int MAX_ERRORS = 3;
   public static final int FLAG_ONE = 1;
   public static final int MAX_LEVEL = 5;
   public static final int MSG_START = 1;
   public static final int MSG_POLL = 2;
   public static final int MSG_DISCONNECT = 3;
   public static final int MSG_RESET = 4;
   public static final int MSG_AUTHORIZE = 5;
   /**
    * Weak so the handler does not keep the reader alive; once it is cleared, every check fails and
    * runStep posts a reset.
    */
   public final WeakReference<KDCReader> readerRef;
   public final Random random;
   public final ArrayList<Check> checks;
   /**
    * Number of polls run since the last start or stop.
    */
   public int attempts;
   /**
    * Number of failed checks since the last start or stop; it is not lowered between them.
    */
   public int errors;
   /**
    * Rises on each pass with no upper bound and falls on each failure, but not below 1; only
    * scheduleRetry caps it, at 5.
    */
   public int level;
   /**
    * START while polling, STOP when idle, AUTHORIZED once a run has passed; start can begin a run
    * only from STOP.
    */
   public State state = State.STOP;

   public ReaderStateHandler(Looper looper, KDCReader reader) {
      super(looper);
      // Seeded from the clock, so the order of checks and the delays differ between runs.
      this.random = new Random(System.currentTimeMillis());
      this.attempts = 0;
      this.errors = 0;
      this.level = 1;
      this.readerRef = new WeakReference<>(reader);
      this.checks = new ArrayList<>();
      this.registerChecks();
   }

   @Override
   public void handleMessage(Message message) {
      switch (message.what) {
         case MSG_START:
            this.start();
            break;
         case MSG_POLL:
            this.runStep();
            break;
         case MSG_DISCONNECT:
            this.disconnect();
            break;
         case MSG_RESET:
            this.stop();
            break;
         case MSG_AUTHORIZE:
            // AUTHORIZED survives the reset posted next, because stop keeps that state.
            this.state = ReaderStateHandler.State.AUTHORIZED;
            this.sendEmptyMessage(4);
            break;
         default:
            break;
      }
   }

   public final void start() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      // Runs only from STOP, so calling start again while polling, or after authorization, does
      // nothing.
      if ((reader != null ? reader.getWakeupHandler() : null) instanceof KdcDeviceAgent && this.state == ReaderStateHandler.State.STOP) {
         this.state = ReaderStateHandler.State.START;
         // Drops any queued poll, disconnect or reset before the counters restart.
         this.removeCallbacksAndMessages((Object)null);
         this.attempts = 0;
         this.errors = 0;
         this.level = 1;
         // The first check runs after a delay, not at once.
         this.scheduleRetry();
      }
   }

   public final void stop() {
      if (this.state != ReaderStateHandler.State.AUTHORIZED) {
         this.state = ReaderStateHandler.State.STOP;
      }

      // Clearing the queue cancels any pending poll or delayed disconnect.
      this.removeCallbacksAndMessages((Object)null);
      this.attempts = 0;
      this.errors = 0;
      this.level = 1;
   }

   public final void disconnect() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader != null) {
         // The reset posted afterwards puts the handler back in STOP, unless it is authorized, so
         // start can run again.
         reader.Disconnect();
         this.sendEmptyMessage(4);
      }
   }

   public final void authorize() {
      // Same effect as message 5, for callers outside the message queue.
      this.state = ReaderStateHandler.State.AUTHORIZED;
      this.sendEmptyMessage(4);
   }

   // Waits a random time between level * 120 and level * 180 seconds (level capped at 5).
   public final void scheduleRetry() {
      // Example: level 3 waits 360 to 540 seconds, both ends included; any level above 5 waits 600
      // to 900 seconds.
      int cap = Math.min(this.level, 5);
      int low = cap * 120;
      int high = cap * 180;
      int wait = low + this.random.nextInt(high - low + 1);
      // Posts message 2, which runs runStep.
      this.sendEmptyMessageDelayed(2, (long)wait * 1000L);
   }

   public final void scheduleLongRetry() {
      // Posts a disconnect rather than a poll, after 120 to 239 seconds, so no further checks run
      // until a new start.
      int jitter = this.random.nextInt(120);
      this.sendEmptyMessageDelayed(3, (long)(120 + jitter) * 1000L);
   }

   public final boolean isAimIdStatusValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryAimIdStatus();
         byte[] payload = result.getResponse();
         int status = ByteUtils.bytesToIntOrNegative(payload);
         // Passes when the decoded reply maps to a known AIMIDStatus.
         return KDCConstants.AIMIDStatus.fromValue(status) != null;
      }
   }

   // Flips the flag, checks that the reader reports the new value, then restores the old one.
   public final boolean toggleAndVerify() {
      // Works on flag B; if the flag cannot be read, the check fails without writing anything.
      Boolean current = this.readFlagB();
      if (current != null) {
         boolean next = !current;
         boolean applied = this.applyOtherFlag(next);
         boolean valid = false;
         if (applied) {
            Boolean verify = this.readFlagB();
            valid = Boolean.valueOf(next).equals(verify);
            // The old value is written back only if the first write succeeded, and the result of
            // that restore is ignored.
            this.applyOtherFlag(current);
         }

         return valid;
      } else {
         return false;
      }
   }

   public final boolean isFlagSettingValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryDeviceSetting();
         byte[] payload = result.getResponse();
         // A missing reply, or one longer than 4 bytes, fails; otherwise the value must decode to
         // 0 or 1.
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            return value == 1 || value == 0;
         } else {
            return false;
         }
      }
   }

   public final boolean isFlagLengthValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryFourByteFlag();
         byte[] payload = result.getResponse();
         // Unlike isFlagSettingValid, the reply must be exactly 4 bytes long.
         if (payload != null && payload.length == 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            return value == 1 || value == 0;
         } else {
            return false;
         }
      }
   }

   public final boolean hasConnectedDevice() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.requestDeviceCapabilities();
         // Only a completed request passes; the contents of the reply are not inspected.
         return result != null && result.isComplete();
      }
   }

   public final boolean hasFourByteValue() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryFourByteSetting();
         byte[] payload = result.getResponse();
         // The reply must be exactly 4 bytes, and any value other than -1 passes.
         if (payload != null && payload.length == 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            return value != -1;
         } else {
            return false;
         }
      }
   }

   public final boolean hasIntValue() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryIntSetting();
         byte[] payload = result.getResponse();
         // The reply may be up to 4 bytes, and any value other than -1 passes.
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            return value != -1;
         } else {
            return false;
         }
      }
   }

   public final boolean hasStringReading() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryStringSetting();
         String value = result.getResponseString();
         // A completed request with no string counts as an empty string and passes; only an
         // incomplete request with no string fails.
         if (result.isComplete() && value == null) {
            value = "";
         }

         return value != null;
      }
   }

   public final boolean hasDataString() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryDataString();
         String value = result.getResponseString();
         // Same rule as hasStringReading, applied to the data string query.
         if (result.isComplete() && value == null) {
            value = "";
         }

         return value != null;
      }
   }

   public final boolean isEncodingValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.sendCommandQuery();
         byte[] payload = result.getResponse();
         // The reply must be up to 4 bytes long and decode to 0 or 1.
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            return value == 1 || value == 0;
         } else {
            return false;
         }
      }
   }

   public final boolean isDataProcessValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryDataProcess();
         byte[] payload = result.getResponse();
         int value = ByteUtils.bytesToIntOrNegative(payload);
         // Passes when the decoded reply names a known DataProcess.
         return KDCConstants.DataProcess.GetDataProcess(value) != null;
      }
   }

   public final boolean isDisplayFormatValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else if (!reader.IsDisplay()) {
         return true;
      } else {
         CommandResult result = reader.queryDisplayFormat();
         byte[] payload = result.getResponse();
         int value = ByteUtils.bytesToIntOrNegative(payload);
         return KDCConstants.DisplayFormat.fromValue(value) != null;
      }
   }

   public final boolean isDisplayCodeOne() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else if (!reader.IsDisplay()) {
         return true;
      } else {
         CommandResult result = reader.queryDisplayStatus();
         byte[] payload = result.getResponse();
         // The reply must be exactly one byte, and that byte must match '1'.
         if (payload != null && payload.length == 1) {
            return ByteUtils.matchesChar(payload, '1');
         } else {
            return false;
         }
      }
   }

   public final boolean isVibrationValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else if (!reader.IsVibratorSupported()) {
         return true;
      } else {
         CommandResult result = reader.queryVibratorStatus();
         byte[] payload = result.getResponse();
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            return value == 1 || value == 0;
         } else {
            return false;
         }
      }
   }

   public final boolean isTerminatorValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryDataTerminator();
         String value = result.getResponseString();
         // A null or empty reply fails before any parsing.
         if (TextUtils.isEmpty(value)) {
            return false;
         } else {
            KDCConstants.DataTerminator term = KDCConstants.DataTerminator.fromString(value);
            return term != null;
         }
      }
   }

   public final boolean hasNameSet() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryDeviceName();
         String name = result.getResponseString();
         // Any non-empty name passes.
         return !TextUtils.isEmpty(name);
      }
   }

   public final boolean isBluetoothNameSet() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else if (!reader.IsBluetoothSupported()) {
         return true;
      } else {
         CommandResult result = reader.queryBluetoothName();
         String name = result.getResponseString();
         return !TextUtils.isEmpty(name);
      }
   }

   public final boolean hasMacAddress() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryMacAddress();
         byte[] payload = result.getResponse();
         // The reply must be exactly 6 bytes, the size of a MAC address; its contents are not
         // checked.
         return payload != null && payload.length == 6;
      }
   }

   // True when the response holds any byte other than '@' or '!'.
   public final boolean hasNonPaddingData() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryScanStatus();
         if (result == null) {
            return false;
         } else {
            // An incomplete request fails, as does a null or empty reply.
            byte[] payload = result.isComplete() ? result.getResponse() : null;
            if (payload != null) {
               for(int i = 0; i < payload.length; ++i) {
                  byte symbol = payload[i];
                  if (symbol != 64 && symbol != 33) {
                     return true;
                  }
               }
            }

            return false;
         }
      }
   }

   public final boolean isSleepTimeoutValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.querySleepTimeout();
         byte[] payload = result.getResponse();
         int value = ByteUtils.bytesToIntOrNegative(payload);
         KDCConstants.SleepTimeout match = KDCConstants.SleepTimeout.fromValue(value);
         // Passes when the decoded reply matches a known SleepTimeout.
         return match != null;
      }
   }

   public final boolean isSettingValidOrUnset() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryOptionalSetting();
         // A request that does not complete passes; only a completed reply has to decode to 0 or 1
         // within 4 bytes.
         if (!result.isComplete()) {
            return true;
         } else {
            byte[] payload = result.getResponse();
            if (payload != null && payload.length <= 4) {
               int value = ByteUtils.bytesToIntOrNegative(payload);
               return value == 1 || value == 0;
            } else {
               return false;
            }
         }
      }
   }

   public final boolean isDataFormatPacket() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.requestFirmwareInfo();
         // The decoded reply is used as an ordinal; an incomplete request gives null, so the check
         // fails.
         KDCConstants.DataFormat format = result.isComplete() ? KDCConstants.DataFormat.fromOrdinal(ByteUtils.bytesToIntOrNegative(result.getResponse())) : null;
         return format == KDCConstants.DataFormat.PACKET_DATA;
      }
   }

   public final boolean isOutputModeValid() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryDeviceSettingAlt();
         byte[] payload = result.getResponse();
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            // The reply must be up to 4 bytes long and decode to 0 or 1, the same rule as
            // isFlagSettingValid.
            return value == 1 || value == 0;
         } else {
            return false;
         }
      }
   }

   public final boolean isVersionReadable() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return false;
      } else {
         CommandResult result = reader.queryVersion();
         byte[] payload = result.getResponse();
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            // The reply may be up to 4 bytes, and any value other than -1 passes.
            return value != -1;
         } else {
            return false;
         }
      }
   }

   /**
    * Returns the flag as true or false. It returns null when the reader is gone, when the reply is
    * missing or longer than 4 bytes, or when the value is neither 0 nor 1.
    */
   public final Boolean readFlagB() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return null;
      } else {
         CommandResult result = reader.queryFlagB();
         byte[] payload = result.getResponse();
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            if (value != 0 && value != 1) {
               return null;
            } else {
               return value == 1;
            }
         } else {
            return null;
         }
      }
   }

   // Flips the flag, checks that the reader reports the new value, then restores the old one.
   public final boolean toggleOtherFlag() {
      // Same round trip as toggleAndVerify, but on flag A, through readFlagA and applyFlag.
      Boolean current = this.readFlagA();
      if (current != null) {
         boolean next = !current;
         boolean applied = this.applyFlag(next);
         boolean valid = false;
         if (applied) {
            Boolean verify = this.readFlagA();
            valid = Boolean.valueOf(next).equals(verify);
            this.applyFlag(current);
         }

         return valid;
      } else {
         return false;
      }
   }

   /**
    * Same three-way reading as readFlagB, for flag A.
    */
   public final Boolean readFlagA() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (reader == null) {
         return null;
      } else {
         CommandResult result = reader.queryFlagA();
         byte[] payload = result.getResponse();
         if (payload != null && payload.length <= 4) {
            int value = ByteUtils.bytesToIntOrNegative(payload);
            if (value != 0 && value != 1) {
               return null;
            } else {
               return value == 1;
            }
         } else {
            return null;
         }
      }
   }

   public final boolean applyOtherFlag(boolean enabled) {
      KDCReader reader = (KDCReader)this.readerRef.get();
      // False when the reader is gone or the write to flag B does not complete.
      return reader != null && reader.setFlagB(enabled).isComplete();
   }

   public final boolean applyFlag(boolean value) {
      KDCReader reader = (KDCReader)this.readerRef.get();
      // False when the reader is gone or the write to flag A does not complete.
      return reader != null && reader.setFlagA(value).isComplete();
   }

   // Runs one randomly chosen check and decides whether to retry, back off, authorize or reset.
   public final void runStep() {
      KDCReader reader = (KDCReader)this.readerRef.get();
      if (!((reader != null ? reader.getWakeupHandler() : null) instanceof KdcDeviceAgent)) {
         // A cleared reader, or a reader with another kind of wakeup handler, ends the run with a
         // reset.
         this.sendEmptyMessage(4);
      } else if (this.state != ReaderStateHandler.State.STOP && this.state != ReaderStateHandler.State.AUTHORIZED) {
         if (!reader.IsConnected()) {
            // A disconnected reader also resets the run.
            this.sendEmptyMessage(4);
         } else {
            // Each registered check is equally likely to be picked, and a check can be picked
            // again.
            int index = this.random.nextInt(this.checks.size());
            Check check = (Check)this.checks.get(index);
            // check returns a Boolean that is unboxed here; every registered method returns a
            // primitive boolean, so the value is not null.
            boolean ok = check.check();
            if (ok) {
               ++this.level;
            } else {
               ++this.errors;
               this.level = Math.max(1, this.level - 1);
            }

            ++this.attempts;
            // Errors add up over the whole run, so a third failure at any poll switches to a
            // delayed disconnect and stops further polls.
            if (this.errors >= 3) {
               this.scheduleLongRetry();
            } else if (this.attempts <= 8) {
               // The next poll uses the level just updated, so a pass lengthens the wait.
               this.scheduleRetry();
            } else if (this.errors == 0) {
               // Message 5 sets AUTHORIZED and then posts a reset, which clears any leftover
               // messages.
               this.sendEmptyMessage(5);
            } else {
               // The reset sets STOP, so a new start can run the checks again.
               this.sendEmptyMessage(4);
            }
         }
      }
   }

   /**
    * The order of entries does not matter, because runStep picks by random index; each added entry
    * lowers every other check's chance of being picked on a given poll.
    */
   public final void registerChecks() {
      this.checks.add(new Check(this::isDataFormatPacket));
      this.checks.add(new Check(this::isDataProcessValid));
      this.checks.add(new Check(this::isTerminatorValid));
      this.checks.add(new Check(this::isAimIdStatusValid));
      this.checks.add(new Check(this::isOutputModeValid));
      this.checks.add(new Check(this::toggleOtherFlag));
      this.checks.add(new Check(this::isBluetoothNameSet));
      this.checks.add(new Check(this::hasNameSet));
      this.checks.add(new Check(this::hasIntValue));
      this.checks.add(new Check(this::isSleepTimeoutValid));
      this.checks.add(new Check(this::isVersionReadable));
      this.checks.add(new Check(this::hasConnectedDevice));
      this.checks.add(new Check(this::isFlagLengthValid));
      this.checks.add(new Check(this::isFlagSettingValid));
      this.checks.add(new Check(this::isEncodingValid));
      this.checks.add(new Check(this::toggleAndVerify));
      this.checks.add(new Check(this::isSettingValidOrUnset));
      this.checks.add(new Check(this::isVibrationValid));
      this.checks.add(new Check(this::isDisplayFormatValid));
      this.checks.add(new Check(this::isDisplayCodeOne));
      this.checks.add(new Check(this::hasNonPaddingData));
      this.checks.add(new Check(this::hasMacAddress));
      this.checks.add(new Check(this::hasFourByteValue));
      this.checks.add(new Check(this::hasDataString));
      this.checks.add(new Check(this::hasStringReading));
   }

   /**
    * Wraps a boolean supplier so that checks built from different methods can share one list.
    */
   public static class Check {
      public final Supplier2<Boolean> supplier;

      public Check(Supplier2<Boolean> supplier) {
         this.supplier = supplier;
      }

      public Boolean check() {
         return (Boolean)this.supplier.get();
      }
   }

   /**
    * A minimal functional interface that the method references in registerChecks are bound to.
    */
   public interface Supplier2<T> {
      T get();
   }

   public enum State {
      START,
      STOP,
      AUTHORIZED;

      /**
       * Returns a new array on each call.
       */
      public static State[] allStates() {
         return new State[]{START, STOP, AUTHORIZED};
      }
   }
}

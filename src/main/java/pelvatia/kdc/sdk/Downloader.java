/*
 * Contract for sending a firmware image over a transport, with callbacks to a listener.
 */
package pelvatia.kdc.sdk;

public interface Downloader {
   void downloadFirmware(byte[] firmware);

   void setListener(KDCDownloadListener listener);

   void setTransport(SdkManager transport);

   void reset();
}

/*
 * Mutable holder for a received count, a total and a status code; the status starts at 62979 and
 * both counts at zero until set.
 */
package pelvatia.kdc.sdk;

public class ResponseStatus {
   public int received;
   public int total;
   public int status;

   public ResponseStatus() {
      this.status = 62979;
   }

   public int getReceived() {
      return this.received;
   }

   public int getStatus() {
      return this.status;
   }

   public int getTotal() {
      return this.total;
   }

   public void setReceived(int received) {
      this.received = received;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public void setTotal(int total) {
      this.total = total;
   }
}

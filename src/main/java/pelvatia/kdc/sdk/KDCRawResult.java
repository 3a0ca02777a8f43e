/*
 * Pairs a byte array with a boolean status, both set only in the constructor; GetResult returns
 * the stored array itself, not a copy.
 */
package pelvatia.kdc.sdk;

public class KDCRawResult {

    private byte[] result;
    private boolean status;

    KDCRawResult(byte[] result, boolean status){
        this.result = result;
        this.status = status;
    }

    public byte[] GetResult(){
        return result;
    }

    public boolean GetStatus(){
        return status;
    }
}

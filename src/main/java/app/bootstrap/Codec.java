/*
 * Declares a buffer codec contract: encode and decode move data between caller-supplied arrays
 * with explicit lengths and return an int, reset restores state, and getStatus reports status.
 */
package app.bootstrap;

public interface Codec {

    int encode(byte[] data, int dataLen, byte[] buf, int bufLen)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;

    int decode(byte[] buf, int bufLen, byte[] out, int outLen)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException;

    void reset()
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException;

    int getStatus();

}

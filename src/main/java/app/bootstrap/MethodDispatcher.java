package app.bootstrap;

/**
 * The parameters ReflectiveCipher reads: word size in bytes, round count, the two rotation
 * amounts, and the value getStatus() gives.
 */
public class MethodDispatcher {
    public int halfSize;
    public int top;
    public int left;
    public int flags;
    public int size;
}

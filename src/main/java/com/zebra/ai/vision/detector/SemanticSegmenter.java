/*
 * Wraps a native semantic segmentation engine, which Java reaches only through the long address
 * returned by native init. The constructor checks that the SDK is initialized, creates the native
 * instance from Settings and chooses an executor. processAsync runs native inference on that
 * executor to produce a label mask. getPerClassMasks splits that mask into one binary mask for
 * each distinct label value, keyed by class name, and processAndGetMasksAsync chains the two
 * steps. Every thin wrapper passes the stored address to native code, and dispose passes the same
 * address to native delete.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.bootstrap.AssetLoader;
import app.bootstrap.CharCursor;
import app.bootstrap.CodecStrategy;
import app.bootstrap.Decoder;
import app.bootstrap.MersenneTwister;
import app.bootstrap.ReflectiveHelper;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.SeedGenerator;
import app.bootstrap.SeedMixer;
import app.bootstrap.StateMixer;
import app.bootstrap.StringDecoder;

class SemanticSegmenter {
    /**
     * Zero until the constructor stores the handle from native init. Every native call receives
     * this value.
     */
    private long segmenterAddr = 0;
    /**
     * Decoded once, when the class loads.
     */
    private static final String TAG = AssetLoader.decodeString("", (short) (SecureRandomSource.seed() ^ 0xffffe4f4));
    /**
     * Set once in the constructor. An executor supplied by the caller is used as given; otherwise
     * a cached thread pool is created.
     */
    private final Executor executor;
    /**
     * Configuration passed to native init. Creating one already fails when the SDK is not
     * initialized.
     */
    static class Settings {
        public Settings() throws AIVisionSDKException {
            if (!AIVisionSDK.IsSDKInitialized()) {
                // Decode the obfuscated exception message
                short key = (short) (SeedGenerator.seed() ^ 0x2dcb);
                int[] codePoints = new int[32];
                CharCursor cursor = new CharCursor("");
                int count = 0;
                while (cursor.hasNext()) {
                    int encoded = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(encoded);
                    int value = codec.decode(encoded);
                    // Because + binds tighter than ^, each table entry is XORed with key+key+count
                    // before the encoded value is added. The table index wraps by count % length.
                    codePoints[count] = codec.encode((StateMixer.table[count % StateMixer.table.length] ^ key + key + count) + value);
                    count++;
                }
                throw new AIVisionSDKException(new String(codePoints, 0, count));
            }
        }
        
        public String resourceName;
        public String modelName;
        public InferencerOptions inferencerOptions = new InferencerOptions();
        public Float[] thresholds;
    };
    
    private native void delete(long addr);
    private native long init(Settings settings);
    private native MatrixBuffer process(long addr, Bitmap image);
    private native void updateClassThreshold(long addr, String classLabel, float threshold);
    private native String[] getDetectedClasses(long addr);
    private native int getClassId(long addr, String classLabel);
    private native String getConfig(long addr);
    
    public SemanticSegmenter(Settings params, Executor executor) throws FileNotFoundException, IOException,
    AIVisionSDKException, AIVisionSDKLicenseException {
        
        if (!AIVisionSDK.IsSDKInitialized()) {
            // Decode the obfuscated exception message
            short key = (short) (SecureIntSource.seed() ^ 0xffff8595);
            int[] codePoints = new int[32];
            CharCursor cursor = new CharCursor("");
            int count = 0;
            while (cursor.hasNext()) {
                int encoded = cursor.next();
                CodecStrategy codec = CodecStrategy.of(encoded);
                // Each code point adds key XOR its position, so at position 0 it adds just key.
                codePoints[count] = codec.encode((key ^ count) + codec.decode(encoded));
                count++;
            }
            throw new AIVisionSDKException(new String(codePoints, 0, count));
        }
        
        // Native init runs before the executor is chosen, so if init fails no thread pool is
        // created.
        this.segmenterAddr = init(params);
        this.executor = executor == null ? Executors.newCachedThreadPool() : executor;
    }
    
    public void dispose() {
        // Passes the stored address to native delete; the field keeps its value afterwards.
        delete(this.segmenterAddr);
    }
    
    public CompletableFuture<MatrixBuffer> processAsync(Bitmap image) throws AIVisionSDKException {
    
        // This check runs on the caller's thread, so a missing SDK fails at once rather than
        // through the future.
        if (!AIVisionSDK.IsSDKInitialized())
            throw new AIVisionSDKException(AssetLoader.decodeText("", (short) (StringDecoder.seed() ^ 0xffffdd21)));
        
        // Inference runs on the segmenter's executor. Any exception is rewrapped with a message
        // and the original cause, and the future then completes exceptionally with a
        // CompletionException around it.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return this.process(this.segmenterAddr, image);
            } catch (Exception e) {
                throw new AIVisionSDKException(ReflectiveHelper.decode("",
                        (short) (SeedMixer.seed() ^ 0xffffc706), (short) (SeedMixer.seed() ^ 0xffffb5db)), e);
            }
        }, executor);
    }
    
    public HashMap<String, MatrixBuffer> getPerClassMasks(MatrixBuffer newMask) throws AIVisionSDKException
    {
        if (!AIVisionSDK.IsSDKInitialized()) {
            // Decode the obfuscated exception message
            short key = (short) (SeedMixer.seed() ^ 0xffffdae9);
            short step = (short) (SeedMixer.seed() ^ 0xffff85d8);
            int[] codePoints = new int[32];
            CharCursor cursor = new CharCursor("");
            int count = 0;
            while (cursor.hasNext()) {
                int encoded = cursor.next();
                CodecStrategy codec = CodecStrategy.of(encoded);
                // Because * binds tighter than ^, each position times step is XORed with key and
                // then subtracted; at position 0 only key is subtracted.
                codePoints[count] = codec.encode(codec.decode(encoded) - (count * step ^ key));
                count++;
            }
            throw new AIVisionSDKException(new String(codePoints, 0, count));
        }
        
        try {
            
            // The class labels are fetched once per call and then indexed by mask value below.
            String[] classes = this.getDetectedClasses();
            HashSet<Byte> uniqueIds = new HashSet<Byte>();
            
            // Collects each label value that appears, so classes absent from the mask get no
            // entry.
            for (byte curClass : newMask.data)
            {
                uniqueIds.add(curClass);
            }
            
            HashMap<String, MatrixBuffer> result = new HashMap<String, MatrixBuffer>();
            
            for (byte curID : uniqueIds)
            {                         
                // Each output mask has the same cols and rows as the input. It holds 1 where the
                // pixel equals curID and 0 elsewhere; for example, data {0,2,2,0} with curID 2
                // gives {0,1,1,0}.
                byte[] cdata = new byte[newMask.cols * newMask.rows];
                
                for (int l = 0; l < newMask.data.length; l++)
                {
                    cdata[l] = newMask.data[l] == curID ? (byte)1 : (byte)0;
                }
                
                MatrixBuffer curr = new MatrixBuffer();
                curr.cols = newMask.cols;
                curr.rows = newMask.rows;
                curr.data = cdata; 
                
                // Reads the byte as unsigned, so byte -1 indexes classes[255]. If two ids share a
                // label, the later put in HashSet order replaces the earlier one.
                result.put(classes[curID & 0xff], curr);
            }
            
            return result;
        }
        catch (Exception e) {
            // Any failure during the split, including a label index out of range, comes out as an
            // SDK exception that carries the original cause.
            throw new AIVisionSDKException(ReflectiveHelper.decodeString("",
                    (short) (MersenneTwister.seed() ^ 0xacc), (short) (MersenneTwister.seed() ^ 0x65c2)), e);
        }
    }
    
    public CompletableFuture<HashMap<String, MatrixBuffer>> getPerClassMasksAsync(MatrixBuffer newMask) throws AIVisionSDKException {
        if (!AIVisionSDK.IsSDKInitialized()) {
            // Decode the obfuscated exception message
            short key = (short) (SecureIntSource.seed() ^ 0xffff8eec);
            int[] codePoints = new int[32];
            CharCursor cursor = new CharCursor("");
            int count = 0;
            while (cursor.hasNext()) {
                int encoded = cursor.next();
                CodecStrategy codec = CodecStrategy.of(encoded);
                codePoints[count] = codec.encode(codec.decode(encoded) - (key + key + count));
                count++;
            }
            throw new AIVisionSDKException(new String(codePoints, 0, count));
        }
        
        return CompletableFuture.supplyAsync(() -> {
            try {
                return this.getPerClassMasks(newMask);
            } catch (AIVisionSDKException ex) {
                throw ex;
            } catch (Exception e) {
                // Decode the obfuscated exception message
                short key = (short) (StringDecoder.seed() ^ 0xffff84bf);
                short offset = (short) (StringDecoder.seed() ^ 0xffffd6dc);
                int[] codePoints = new int[77];
                CharCursor cursor = new CharCursor("");
                int count = 0;
                while (cursor.hasNext()) {
                    int encoded = cursor.next();
                    CodecStrategy codec = CodecStrategy.of(encoded);
                    // Each code point adds key, its position and offset to the encoded value.
                    codePoints[count] = codec.encode(key + count + codec.decode(encoded) + offset);
                    count++;
                }
                throw new AIVisionSDKException(new String(codePoints, 0, count), e);
            }
        }, executor);
    }
    
    public CompletableFuture<HashMap<String, MatrixBuffer>> processAndGetMasksAsync(Bitmap image) throws AIVisionSDKException {
        if (!AIVisionSDK.IsSDKInitialized())
            throw new AIVisionSDKException(Decoder.decodeString("",
                    (short) (SecureRandomSource.seed() ^ 0xffff8b5f), (short) (SecureRandomSource.seed() ^ 0xffffebf8)));
        
        // thenCompose flattens the nested future. If processing fails, the mask split never runs
        // and the returned future fails with that same cause.
        return processAsync(image).thenCompose(result -> getPerClassMasksAsync(result));
    }
    
    public void updateClassThreshold(String classLabel, float threshold)
    {
        // Forwards to native code with the stored address and makes no SDK check here.
        this.updateClassThreshold(this.segmenterAddr, classLabel, threshold);
    }
    
    public String[] getDetectedClasses()
    {
        return this.getDetectedClasses(this.segmenterAddr);
    }
    
    public int getClassId(String classLabel)
    {
        return this.getClassId(this.segmenterAddr, classLabel);
    }
    
    public String getConfig()
    {
        return this.getConfig(this.segmenterAddr);
    }
}

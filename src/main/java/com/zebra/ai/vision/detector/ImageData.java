/*
 * Wraps a Bitmap with its size and a rotation value for the detectors, and turns three input kinds
 * into that one form: a Bitmap, an android.media.Image or a CameraX ImageProxy. fromBitmap and
 * fromMediaImage reject null input and any rotation that Orientation does not support, while
 * fromImageProxy rejects only null. JPEG inputs are decoded through Utils helpers. Other formats
 * go through one static ImageConverter backed by OpenGLImageConverter, which is rebuilt whenever
 * the frame size changes and is only touched while holding the ImageData.class lock.
 */
package com.zebra.ai.vision.detector;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import com.zebra.ai.vision.internal.utils.ImageConverter;
import com.zebra.ai.vision.internal.utils.OpenGLImageConverter;
import com.zebra.ai.vision.internal.utils.ZLog;

import app.bootstrap.SecureRandomSource;
import app.bootstrap.Decoder;
import app.bootstrap.CharCursor;
import app.bootstrap.SeedGenerator;
import app.bootstrap.AssetLoader;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SeedMixer;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.MersenneTwister;

public class ImageData {
    /**
     * Filled once by the static block below; fromBitmap uses it as the log tag when it is given a
     * null bitmap.
     */
    private static String TAG = "";
    private Bitmap bitmap;
    /**
     * height and width come from the bitmap handed to the constructor, which is the rotated or
     * converted one, not the caller's raw input.
     */
    private final int height;
    private final int width;
    /**
     * Holds the value returned by Utils.proxyRotation, the same value tested against Orientation's
     * codes, not the raw degree argument, even though the getter is named getRotationDegrees.
     */
    private final int rotation;

    static {
        short key = (short) (SecureRandomSource.nextInt2() ^ 0xffffcc0d);
        short step = (short) (SecureRandomSource.nextInt2() ^ 0xffffcac6);
        int[] codes = new int[9];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform(codec.codeOf(codePoint) - (StringDecoder.KEYS[length % StringDecoder.KEYS.length] ^ length * step + key));
            length++;
        }
        TAG = new String(codes, 0, length);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public int getRotationDegrees() {
        return rotation;
    }
    protected int getHeight() {
        return height;
    }
    protected int getWidth() { return width; }
    /**
     * Only the factories call this constructor; it dereferences bitmap at once, so a null bitmap
     * throws NullPointerException here.
     */
    private ImageData(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.height = bitmap.getHeight();
        this.width = bitmap.getWidth();
        this.rotation = rotation;
    }

    /**
     * Shared by every factory call; volatile makes the latest reference visible across threads,
     * and the synchronized blocks keep the check, release, replace and convert steps together.
     */
    private static volatile ImageConverter imageConverter;

    /**
     * Create ImageData using given bitmap and rotation degrees.
     *
     * @param bitmap Input bitmap.
     * @param rotationDegrees Rotation degrees value
     * @return ImageData object.
     * @throws InvalidInputException Indicate invalid inputs. Check exception message for details.
     */
    public static ImageData fromBitmap(Bitmap bitmap, int rotationDegrees) throws InvalidInputException {
        if (bitmap != null){
            // The rotation is checked before any bitmap work, so an unsupported value fails
            // without allocating anything.
            if(!Orientation.IsOrientationSupported(Utils.proxyRotation(rotationDegrees))){
                short key = (short) (SeedGenerator.getValue() ^ 0xce);
                short step = (short) (SeedGenerator.getValue() ^ 0x469c);
                int[] codes = new int[19];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int codePoint = cursor.next();
                    CodecStrategy codec = CodecStrategy.forIndex(codePoint);
                    int code = codec.codeOf(codePoint);
                    codes[length] = codec.transform((StringDecoder.KEYS[length % StringDecoder.KEYS.length] ^ key + key + length * step) + code);
                    length++;
                }
                String exception = new String(codes, 0, length);
                throw new InvalidInputException(exception);
            }else{
                // The bitmap is rotated by the raw degree value, while the stored rotation is the
                // converted value from Utils.proxyRotation.
                Bitmap _bitmap = ImageConverter.rotateBitmap(bitmap, rotationDegrees);
                int rotation = Utils.proxyRotation(rotationDegrees);
                return new ImageData(_bitmap, rotation);
            }
        }

        // Reached only when bitmap is null; the message is logged under TAG and then thrown, and
        // this is the only path in the class that logs.
        short key = (short) (MersenneTwister.nextInt() ^ 0xc87);
        int[] codes = new int[36];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform(codec.codeOf(codePoint) - (key + length));
            length++;
        }
        String exception = new String(codes, 0, length);
        ZLog.e(TAG, exception);
        throw new InvalidInputException(exception);
    }

    /**
     * Create ImageData using given media image and rotation degrees
     *
     * @param mediaImage Input Image
     * @param rotationDegrees Rotation degrees value
     * @return ImageData object.
     * @throws InvalidInputException Indicate invalid inputs. Check exception message for details.
     */
    public static ImageData fromMediaImage(Image mediaImage, int rotationDegrees) throws InvalidInputException {
        if(mediaImage != null){
            // Same rotation check as fromBitmap, done before the format is looked at.
            if (!Orientation.IsOrientationSupported(Utils.proxyRotation(rotationDegrees))) {
                String exception = AssetLoader.decodeId("", (short) (SeedMixer.nextInt() ^ 0xffff9bc2));
                throw new InvalidInputException(exception);
            }
            // JPEG frames are decoded by a Utils helper and never touch the shared converter or
            // its lock.
            if(mediaImage.getFormat() == ImageFormat.JPEG){
                Bitmap bitmap = Utils.convertJpegImageToBitmap(mediaImage, rotationDegrees);
                int rotation = Utils.proxyRotation(rotationDegrees);
                return new ImageData(bitmap, rotation);
            }
            Bitmap bitmap;
            // The converter is checked, replaced and used under one lock, so that another
            // thread cannot release or replace it in between.
            synchronized (ImageData.class) {
                // The converter is rebuilt only when none exists or the frame size differs; a
                // converter built for 640x480 that receives a 1280x720 frame is released and
                // replaced, while repeated 1280x720 frames reuse it. Releasing before dropping the
                // reference frees the old converter's resources.
                if (isConverterInvalid(mediaImage.getWidth(), mediaImage.getHeight()) == true) {
                    if (imageConverter != null){
                        imageConverter.release();
                        imageConverter = null;
                    }
                    OpenGLImageConverter converter = new OpenGLImageConverter();
                    imageConverter = new ImageConverter(mediaImage.getWidth(), mediaImage.getHeight(), converter);
                }
                bitmap = imageConverter.convertToBitmap(mediaImage, rotationDegrees);
            }
            int rotation = Utils.proxyRotation(rotationDegrees);
            return new ImageData(bitmap, rotation);

        }
        // Reached only when mediaImage is null.
        short key = (short) (SecureIntSource.nextRandomInt() ^ 0xffffbacb);
        int[] codes = new int[26];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            CodecStrategy codec = CodecStrategy.forIndex(codePoint);
            codes[length] = codec.transform((key ^ length) + codec.codeOf(codePoint));
            length++;
        }
        String exception = new String(codes, 0, length);
        throw new InvalidInputException(exception);
    }

    /**
     * Create ImageData using given image proxy.
     *
     * @param imageProxy Input image proxy
     * @return ImageData object.
     * @throws InvalidInputException Indicate invalid inputs. Check exception message for details.
     */
    public static ImageData fromImageProxy(ImageProxy imageProxy) throws InvalidInputException {
        // A null proxy throws at once; unlike the other two factories, this one does not check the
        // rotation against Orientation.
        if(imageProxy == null){
            throw new InvalidInputException(Decoder.decodePair("", (short) (SecureRandomSource.nextInt2() ^ 0xfffff1f7), (short) (SecureRandomSource.nextInt2() ^ 0xfffff25a)));
        }else{
            if (imageProxy.getFormat() == ImageFormat.JPEG) {
                Bitmap bitmap = Utils.imageProxyToBitmap(imageProxy);
                // For JPEG proxies the rotation comes from the proxy's image info, not from a
                // caller argument.
                int rotation = Utils.proxyRotation(imageProxy.getImageInfo().getRotationDegrees());
                return new ImageData(bitmap, rotation);
            }
        }

        // Non-JPEG proxies also take their rotation from the proxy metadata.
        int rotationDegree = imageProxy.getImageInfo().getRotationDegrees();
        Bitmap bitmap;
        // Checked, replaced and used under one lock, as in fromMediaImage.
        synchronized (ImageData.class) {
            if (isConverterInvalid(imageProxy.getWidth(), imageProxy.getHeight()) == true) {
                if (imageConverter != null){
                    imageConverter.release();
                    imageConverter = null;
                }
                OpenGLImageConverter converter = new OpenGLImageConverter();
                imageConverter = new ImageConverter(imageProxy.getWidth(), imageProxy.getHeight(), converter);
            }
            // The converter receives the proxy's underlying media image together with the proxy's
            // degree value.
            bitmap = imageConverter.convertToBitmap(imageProxy.getImage(), rotationDegree);
        }
        int rotation = Utils.proxyRotation(rotationDegree);
        return new ImageData(bitmap, rotation);
    }

    /**
     * Callers hold the ImageData.class lock; the result is true when no converter exists or its
     * width or height differs from the frame's.
     */
    private static boolean isConverterInvalid(int width, int height){
        if(imageConverter == null ||
                imageConverter.getWidth() != width ||
                imageConverter.getHeight() != height){
            return true;
        }
        return false;
    }
}

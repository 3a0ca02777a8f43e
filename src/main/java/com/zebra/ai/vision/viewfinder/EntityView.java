/*
 * A FrameLayout that hosts a viewfinder. Each constructor records the device's natural orientation
 * and creates an EntityViewControllerImpl. The view then forwards layout changes, configuration
 * changes, attach and visibility events to that controller. Measuring enforces a minimum size
 * chosen from the current window bounds and from whether the current orientation matches the
 * natural one, then adjusted by the parent's measure specs. Resources and the WindowManager are
 * reached through methods looked up by reflection on names built at runtime, and log tags and
 * messages are also assembled at runtime from keyed helpers.
 */
package com.zebra.ai.vision.viewfinder;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;

import com.zebra.ai.vision.detector.AIVisionSDKException;
import com.zebra.ai.vision.internal.utils.ZLog;
import com.zebra.ai.vision.internal.viewfinder.EntityViewControllerImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.bootstrap.SupportUtils;
import app.bootstrap.SecureRandomSource;
import app.bootstrap.RandomSource;
import app.bootstrap.RandomSource2;
import app.bootstrap.CoreHelper;
import app.bootstrap.Decoder;
import app.bootstrap.CharCursor;
import app.bootstrap.SeedGenerator;
import app.bootstrap.AssetLoader;
import app.bootstrap.SecureIntSource;
import app.bootstrap.SeedMixer;
import app.bootstrap.CodecStrategy;
import app.bootstrap.StringDecoder;
import app.bootstrap.StateMixer;
import app.bootstrap.ReflectiveHelper;
import app.bootstrap.MersenneTwister;

/**
 * Under an EXACTLY spec the measured size is never below the screen-based minimum, while an
 * AT_MOST spec can cap it below that minimum. AIVisionSDKException from the lifecycle overrides is
 * rethrown with a context prefix and the original exception as cause.
 */
public class EntityView extends FrameLayout {

    /**
     * Log tag built once, when the class loads, from a keyed helper call.
     */
    private static final String TAG = StringDecoder.decode("", (short) (SeedMixer.key() ^ 0xffffc9fe));

    /**
     * Controller that receives every forwarded event. It stays null until initializeEntityView
     * gets past the controller constructor, and remains null if that constructor throws.
     */
    private EntityViewControllerImpl mImpl;
    /**
     * Set true only after both the natural orientation and the controller were obtained without an
     * AIVisionSDKException. onLayout and getViewfinderController check it together with mImpl.
     */
    private boolean mIsInitialized = false;
    /**
     * Static, so every EntityView instance shares the current minimum. getMinimumSizeForScreen
     * overwrites both values on a recognised resolution and leaves the last stored values in place
     * otherwise. The initial pair equals the 1080 by 2160 natural-orientation entry.
     */
    private static int MIN_WIDTH = 1076;
    private static int MIN_HEIGHT = 554;

    /**
     * Set once during construction from display rotation and configuration orientation.
     * onConfigurationChanged does not recompute it, so every later minimum-size choice compares
     * against this first value.
     */
    private int naturalOrientation = Configuration.ORIENTATION_UNDEFINED;
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Programmatic constructor: no attribute set and zero style ids are passed to
     * initializeEntityView, and any AIVisionSDKException it raises propagates out of the
     * constructor.
     */
    public EntityView(Context context) {
        super(context);
        initializeEntityView(context, null, 0, 0);
    }

    /**
     * Inflation constructor carrying XML attributes; both style ids passed on are zero.
     */
    public EntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeEntityView(context, attrs, 0, 0);
    }

    /**
     * Passes the default style attribute through, with a zero style resource.
     */
    public EntityView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeEntityView(context, attrs, defStyleAttr, 0);
    }

    /**
     * Passes every argument straight through to both FrameLayout and initializeEntityView.
     */
    public EntityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initializeEntityView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Lets FrameLayout measure first, then replaces the measured dimensions with the pair from
     * calculateViewSize. Before doing so it logs the stored natural orientation, the current
     * orientation and the chosen size. Any Throwable, including checked reflection exceptions, is
     * rethrown unchecked through sneakyThrow, so the override keeps its plain signature.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // FrameLayout measures the children here; the dimensions it sets for this view are
            // overwritten at the end of the method.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Compute Minimum view size
            Context context = getContext();
            // Builds a class name one code point at a time. Each character value is shifted by a
            // table entry mixed with a key and its index, then re-encoded through the codec chosen
            // for that code point.
            short classKey = (short) (RandomSource.key() ^ 0xffffaf1f);
            int[] classCodes = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int ch = classCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                classCodes[classLength] = codec.encode(codec.decode(ch) - (StringDecoder.table[classLength % StringDecoder.table.length] ^ classKey + classLength));
                classLength++;
            }
            // Looks up a public no-argument method on the runtime-named class and invokes it on
            // the context. Its result is cast to Resources below, so the lookup must resolve to a
            // method returning Resources, or the cast throws ClassCastException.
            Method resourcesGetter = Class.forName(new String(classCodes, 0, classLength))
                    .getMethod(SupportUtils.decode("", (short) (SeedGenerator.key() ^ 0xf9d)), null);
            Object resources;
            // InvocationTargetException is unwrapped so that the exception raised inside the
            // invoked method propagates, rather than the reflection wrapper.
            try {
                resourcesGetter.setAccessible(true);
                resources = resourcesGetter.invoke(context, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // The configuration is read here only for its orientation value in the log line.
            Configuration configuration = ((Resources) resources).getConfiguration();
            StringBuilder orientationLog = new StringBuilder();
            short prefixKey = (short) (SeedMixer.key() ^ 0xffff8a3b);
            int[] prefixCodes = new int[23];
            CharCursor prefixCursor = new CharCursor("");
            int prefixLength = 0;
            while (prefixCursor.hasNext()) {
                int ch = prefixCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                // Same per-character scheme, with an offset of three times the key plus the index.
                prefixCodes[prefixLength] = codec.encode(prefixKey + prefixKey + prefixKey + prefixLength + codec.decode(ch));
                prefixLength++;
            }
            // Log message: a built prefix, the stored natural orientation, a separator, then the
            // current orientation. For example, a portrait-natural phone turned to landscape logs
            // 1 followed by 2.
            String orientationMessage = orientationLog.append(new String(prefixCodes, 0, prefixLength)).append(this.naturalOrientation)
                    .append(StringDecoder.unmask("", (short) (SecureIntSource.key() ^ 0xffffb09f))).append(configuration.orientation).toString();
            short tagKey = (short) (SeedMixer.key() ^ 0xfffff523);
            int[] tagCodes = new int[10];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int ch = tagCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                // Tag shared by both log lines of this method; each character is shifted by the
                // key plus its index.
                tagCodes[tagLength] = codec.encode(tagKey + tagLength + codec.decode(ch));
                tagLength++;
            }
            String tag = new String(tagCodes, 0, tagLength);
            ZLog.i(tag, orientationMessage);
            // Measure specs are resolved against the screen minimum here; the pair holds width
            // first, height second.
            Pair<Integer, Integer> viewSize = calculateViewSize(widthMeasureSpec, heightMeasureSpec);
            StringBuilder sizeLog = new StringBuilder();
            short sizePrefixKey = (short) (MersenneTwister.key() ^ 0x5852);
            int[] sizePrefixCodes = new int[18];
            CharCursor sizePrefixCursor = new CharCursor("");
            int sizePrefixLength = 0;
            while (sizePrefixCursor.hasNext()) {
                int ch = sizePrefixCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                sizePrefixCodes[sizePrefixLength] = codec.encode(codec.decode(ch) - (sizePrefixKey ^ sizePrefixLength));
                sizePrefixLength++;
            }
            // Logs the resolved width and height joined by a built separator.
            ZLog.i(tag, sizeLog.append(new String(sizePrefixCodes, 0, sizePrefixLength)).append(viewSize.first)
                    .append(AssetLoader.decodeKeyed("", (short) (RandomSource2.key() ^ 0x2a2a), (short) (RandomSource2.key() ^ 0x3921)))
                    .append(viewSize.second).toString());
            // Overrides the dimensions that super.onMeasure set, so the children keep their own
            // measurements while this view reports the adjusted size.
            setMeasuredDimension(viewSize.first, viewSize.second);
        } catch (Throwable t) {
            // sneakyThrow always throws; the throw keyword here only satisfies the compiler's flow
            // analysis.
            throw sneakyThrow(t);
        }
    }

    /**
     * Calculate appropriate view size based on measurement specifications
     *
     * @param widthMeasureSpec  Width measurement specification
     * @param heightMeasureSpec Height measurement specification
     * @return Calculated view size
     */
    private Pair<Integer, Integer> calculateViewSize(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the screen minimum and adjusts each axis independently by its mode. EXACTLY
        // takes the larger of the minimum and the spec size, AT_MOST takes the smaller, and
        // UNSPECIFIED keeps the minimum. With a 1076 by 554 minimum, EXACTLY 1200 gives a width of
        // 1200, EXACTLY 900 still gives 1076, and AT_MOST 900 gives 900.
        try {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // As a side effect, this also rewrites the shared static MIN_WIDTH and MIN_HEIGHT.
            Pair<Integer, Integer> size = getMinimumSizeForScreen();

            // Logs the incoming width and height spec sizes before any adjustment.
            StringBuilder sizeLog = new StringBuilder()
                    .append(CoreHelper.decode("", (short) (SeedMixer.key() ^ 0xffffe534)))
                    .append(widthSize);
            short infixKey = (short) (MersenneTwister.key() ^ 0x32cf);
            short infixStep = (short) (MersenneTwister.key() ^ 0x6b);
            int[] infixCodes = new int[3];
            CharCursor infixCursor = new CharCursor("");
            int infixLength = 0;
            while (infixCursor.hasNext()) {
                int ch = infixCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                infixCodes[infixLength] = codec.encode(codec.decode(ch) - (StringDecoder.table[infixLength % StringDecoder.table.length] ^ infixLength * infixStep + infixKey));
                infixLength++;
            }
            String sizeMessage = sizeLog.append(new String(infixCodes, 0, infixLength)).append(heightSize).toString();
            String tag = SupportUtils.decodeKeyed("", (short) (SeedGenerator.key() ^ 0x1d42), (short) (SeedGenerator.key() ^ 0x6b0b));
            ZLog.i(tag, sizeMessage);

            // Defaults used in UNSPECIFIED mode, where the parent imposes no bound.
            int finalWidth = size.first;
            int finalHeight = size.second;

            Context context = getContext();
            short classKey = (short) (SecureIntSource.key() ^ 0xffffcacc);
            int[] classCodes = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int ch = classCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                classCodes[classLength] = codec.encode(codec.decode(ch) - (classKey + classLength));
                classLength++;
            }
            Method resourcesGetter = Class.forName(new String(classCodes, 0, classLength))
                    .getMethod(Decoder.decodeKeyed("", (short) (MersenneTwister.key() ^ 0x24b7),
                            (short) (MersenneTwister.key() ^ 0x14dd)), null);
            Object resources;
            try {
                resourcesGetter.setAccessible(true);
                resources = resourcesGetter.invoke(context, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            ((Resources) resources).getConfiguration();
            // Separator placed between the minimum and the spec size in the two AT_MOST log lines.
            short boundKey = (short) (SeedGenerator.key() ^ 0x780c);
            int[] boundCodes = new int[8];
            CharCursor boundCursor = new CharCursor("");
            int boundLength = 0;
            while (boundCursor.hasNext()) {
                int ch = boundCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                boundCodes[boundLength] = codec.encode(boundKey + boundKey + boundLength + codec.decode(ch));
                boundLength++;
            }
            String infix = new String(boundCodes, 0, boundLength);
            //Measure Width
            if (widthMode == View.MeasureSpec.EXACTLY) {
                finalWidth = Math.max(size.first, widthSize);
            } else if (widthMode == View.MeasureSpec.AT_MOST) {
                // AT_MOST caps the minimum at the available space, so this branch can return less
                // than the minimum. The log records both values before the cap is applied.
                ZLog.i(tag, ReflectiveHelper.decode("", (short) (SecureRandomSource.key() ^ 0xffffc5a8)) + finalWidth + infix + widthSize);
                finalWidth = Math.min(finalWidth, widthSize);
            }

            // Measure Height
            if (heightMode == View.MeasureSpec.EXACTLY) {
                finalHeight = Math.max(size.second, heightSize);
            } else if (heightMode == View.MeasureSpec.AT_MOST) {
                ZLog.i(tag, Decoder.unmask("", (short) (MersenneTwister.key() ^ 0x277b), (short) (MersenneTwister.key() ^ 0x3bf4))
                        + finalHeight + infix + heightSize);
                finalHeight = Math.min(finalHeight, heightSize);
            }

            // Width first, height second, matching how onMeasure reads first and second.
            return new Pair<>(finalWidth, finalHeight);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Get naturalOrientation of device
     *
     * @param context Context
     * @return Natural orientation of the device
     */
    private int getScreenNaturalOrientation(final Context context) {
        // Obtains a WindowManager and a Resources object through two reflective chains, then
        // classifies the device by comparing the display rotation with the configuration
        // orientation. The result is ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT; no other value
        // is returned.
        try {
            int result;
            // Get the display size and orientation.
            String lookupName = AssetLoader.decodeKeyed("", (short) (MersenneTwister.key() ^ 0x5061), (short) (MersenneTwister.key() ^ 0x3f63));
            short ownerKey = (short) (SecureRandomSource.key() ^ 0xffff89a6);
            short ownerStep = (short) (SecureRandomSource.key() ^ 0xffffc12b);
            int[] ownerCodes = new int[23];
            CharCursor ownerCursor = new CharCursor("");
            int ownerLength = 0;
            while (ownerCursor.hasNext()) {
                int ch = ownerCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                int decoded = codec.decode(ch);
                // Each character is offset by a table entry XORed with a key term that grows by a
                // step per index, then re-encoded.
                ownerCodes[ownerLength] = codec.encode((StringDecoder.table[ownerLength % StringDecoder.table.length] ^ ownerKey + ownerKey + ownerLength * ownerStep) + decoded);
                ownerLength++;
            }
            // The owner class, the method name and its single parameter type are all resolved from
            // runtime-built names. The method is then invoked on the context with lookupName as
            // its only argument.
            Class<?> ownerClass = Class.forName(new String(ownerCodes, 0, ownerLength));
            Class[] parameterTypes = {Class.forName(StringDecoder.unscramble("", (short) (StateMixer.key() ^ 0xffffb9e3)))};
            Object[] arguments = {lookupName};
            Method managerGetter = ownerClass.getMethod(Decoder.decodeKeyed("", (short) (SeedMixer.key() ^ 0xfffff62e),
                    (short) (SeedMixer.key() ^ 0xffffef82)), parameterTypes);
            Object manager;
            try {
                managerGetter.setAccessible(true);
                manager = managerGetter.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Throws ClassCastException if the reflected getter returns anything other than a
            // WindowManager.
            WindowManager windowManager = (WindowManager) manager;
            short resourcesOwnerKey = (short) (StateMixer.key() ^ 0xffff8c83);
            int[] resourcesOwnerCodes = new int[23];
            CharCursor resourcesOwnerCursor = new CharCursor("");
            int resourcesOwnerLength = 0;
            while (resourcesOwnerCursor.hasNext()) {
                int ch = resourcesOwnerCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                resourcesOwnerCodes[resourcesOwnerLength] = codec.encode(resourcesOwnerKey + resourcesOwnerKey + resourcesOwnerLength + codec.decode(ch));
                resourcesOwnerLength++;
            }
            // Second reflective chain: a runtime-named class and a no-argument getter whose result
            // is cast to Resources, used to read the configuration.
            Class<?> resourcesOwner = Class.forName(new String(resourcesOwnerCodes, 0, resourcesOwnerLength));
            short getterKey = (short) (RandomSource2.key() ^ 0xa3e);
            int[] getterCodes = new int[12];
            CharCursor getterCursor = new CharCursor("");
            int getterLength = 0;
            while (getterCursor.hasNext()) {
                int ch = getterCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                // Each character is offset by the key XORed with its index before re-encoding.
                getterCodes[getterLength] = codec.encode((getterKey ^ getterLength) + codec.decode(ch));
                getterLength++;
            }
            Method resourcesGetter = resourcesOwner.getMethod(new String(getterCodes, 0, getterLength), null);
            Object resources;
            try {
                resourcesGetter.setAccessible(true);
                resources = resourcesGetter.invoke(context, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Configuration config = ((Resources) resources).getConfiguration();
            // Display rotation is relative to the display's natural orientation, which is what
            // makes the comparison below meaningful.
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();

            // Get "natural" orientation of the device.
            if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                    && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                    && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                result = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                // Every other combination falls here, including an undefined configuration
                // orientation, so an unknown state is treated as naturally portrait.
                result = Configuration.ORIENTATION_PORTRAIT;
            }

            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Get the minimum required height and width of the window based
     * on the device and its screen size
     *
     * @return The minimum required height and width of the window
     */
    private Pair<Integer, Integer> getMinimumSizeForScreen() {
        // Reads the current window bounds and the configuration orientation, picks a minimum from
        // a fixed table of three resolutions, stores it in the static fields and returns it. The
        // table used depends on whether the current orientation equals naturalOrientation. An
        // unrecognised resolution keeps whatever the static fields already hold, initially 1076 by
        // 554.
        try {
            Context context = getContext();
            // Builds the lookup argument for the manager getter; each character value is shifted
            // by the key plus its index, then by an offset.
            short lookupKey = (short) (MersenneTwister.key() ^ 0x2433);
            short lookupOffset = (short) (MersenneTwister.key() ^ 0x303d);
            int[] lookupCodes = new int[6];
            CharCursor lookupCursor = new CharCursor("");
            int lookupLength = 0;
            while (lookupCursor.hasNext()) {
                int ch = lookupCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                lookupCodes[lookupLength] = codec.encode(codec.decode(ch) - (lookupKey + lookupLength) + lookupOffset);
                lookupLength++;
            }
            String lookupName = new String(lookupCodes, 0, lookupLength);
            short ownerKey = (short) (SeedGenerator.key() ^ 0x34ce);
            short ownerOffset = (short) (SeedGenerator.key() ^ 0x4422);
            int[] ownerCodes = new int[23];
            CharCursor ownerCursor = new CharCursor("");
            int ownerLength = 0;
            while (ownerCursor.hasNext()) {
                int ch = ownerCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                ownerCodes[ownerLength] = codec.encode(codec.decode(ch) - (ownerKey + ownerLength) - ownerOffset);
                ownerLength++;
            }
            // Runtime-named owner class and parameter type. The getter found on this class is
            // invoked on the context with lookupName, and its result must be a WindowManager.
            Class<?> ownerClass = Class.forName(new String(ownerCodes, 0, ownerLength));
            Class[] parameterTypes = {Class.forName(CoreHelper.decodeKeyed("", (short) (SecureRandomSource.key() ^ 0xffffd035),
                    (short) (SecureRandomSource.key() ^ 0xffffb9df)))};
            Object[] arguments = {lookupName};
            short getterKey = (short) (StateMixer.key() ^ 0xffff8dd4);
            int[] getterCodes = new int[16];
            CharCursor getterCursor = new CharCursor("");
            int getterLength = 0;
            while (getterCursor.hasNext()) {
                int ch = getterCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                getterCodes[getterLength] = codec.encode(codec.decode(ch) - (getterKey + getterKey + getterLength));
                getterLength++;
            }
            Method managerGetter = ownerClass.getMethod(new String(getterCodes, 0, getterLength), parameterTypes);
            Object manager;
            try {
                managerGetter.setAccessible(true);
                manager = managerGetter.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // Get current screen metrics.
            WindowManager windowManager = (WindowManager) manager;
            // Window metrics describe the window's own bounds, which can be smaller than the full
            // display. Such a size matches no entry below and keeps the previous minimum.
            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            // Bounds are in pixels and swap with orientation: a window 1080 wide by 2400 high in
            // portrait reports 2400 by 1080 in landscape.
            int height = windowMetrics.getBounds().height();
            int width = windowMetrics.getBounds().width();
            Context resourcesContext = getContext();
            Class<?> resourcesOwner = Class.forName(Decoder.unscramble("",
                    (short) (SecureIntSource.key() ^ 0xffffaff7), (short) (SecureIntSource.key() ^ 0xffffc638)));
            short resourcesKey = (short) (RandomSource2.key() ^ 0x6010);
            int[] resourcesCodes = new int[12];
            CharCursor resourcesCursor = new CharCursor("");
            int resourcesLength = 0;
            while (resourcesCursor.hasNext()) {
                int ch = resourcesCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                resourcesCodes[resourcesLength] = codec.encode(codec.decode(ch) - (StringDecoder.table[resourcesLength % StringDecoder.table.length] ^ resourcesKey + resourcesLength));
                resourcesLength++;
            }
            // No-argument getter resolved by a runtime-built name; its result is cast to
            // Resources.
            Method resourcesGetter = resourcesOwner.getMethod(new String(resourcesCodes, 0, resourcesLength), null);
            Object resources;
            try {
                resourcesGetter.setAccessible(true);
                resources = resourcesGetter.invoke(resourcesContext, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            Configuration config = ((Resources) resources).getConfiguration();
            // For Portrait, 1. For Landscape, 2
            int orientation = config.orientation;
            short infixKey = (short) (RandomSource2.key() ^ 0x21e9);
            int[] infixCodes = new int[3];
            CharCursor infixCursor = new CharCursor("");
            int infixLength = 0;
            while (infixCursor.hasNext()) {
                int ch = infixCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                int decoded = codec.decode(ch);
                infixCodes[infixLength] = codec.encode((StringDecoder.table[infixLength % StringDecoder.table.length] ^ infixKey + infixKey + infixLength) + decoded);
                infixLength++;
            }
            String infix = new String(infixCodes, 0, infixLength);
            String sizePrefix = Decoder.decode("", (short) (SecureIntSource.key() ^ 0xffffe42a));
            // Tag shared by every log line in this method.
            short tagKey = (short) (StateMixer.key() ^ 0xffff8c14);
            int[] tagCodes = new int[10];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int ch = tagCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                tagCodes[tagLength] = codec.encode(codec.decode(ch) - (tagKey + tagKey + tagKey + tagLength));
                tagLength++;
            }
            String tag = new String(tagCodes, 0, tagLength);
            // Assign minimum size based on the screen size
            if (naturalOrientation == orientation) {
                short messageKey = (short) (SecureRandomSource.key() ^ 0xffffebe5);
                int[] messageCodes = new int[19];
                CharCursor messageCursor = new CharCursor("");
                int messageLength = 0;
                while (messageCursor.hasNext()) {
                    int ch = messageCursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                    messageCodes[messageLength] = codec.encode(messageKey + messageLength + codec.decode(ch));
                    messageLength++;
                }
                ZLog.i(tag, new String(messageCodes, 0, messageLength));
                // Exact pixel matches only. Any other size, including the swapped pair of these
                // entries, leaves MIN_WIDTH and MIN_HEIGHT unchanged.
                if (width == 1080 && height == 2160) {
                    MIN_WIDTH = 1076;
                    MIN_HEIGHT = 554;
                } else if (width == 1080 && height == 2400) {
                    MIN_WIDTH = 1052;
                    MIN_HEIGHT = 542;
                } else if (width == 1920 && height == 1200) {
                    MIN_WIDTH = 600;
                    MIN_HEIGHT = 309;
                }
                ZLog.i(tag, sizePrefix + MIN_WIDTH + infix + MIN_HEIGHT);
            } else {
                // Rotated away from the natural orientation: both the upright and swapped bounds
                // of each resolution are accepted, and the minimum becomes square. A phone at 2400
                // by 1080 in landscape gets 540 by 540, and a 1200 by 1920 screen gets 600 by 600.
                ZLog.i(tag, CoreHelper.decode("", (short) (SeedGenerator.key() ^ 0x612f)));
                if ((width == 1080 && height == 2160) ||
                        (width == 2160 && height == 1080)) {
                    MIN_WIDTH = 540;
                    MIN_HEIGHT = 540;
                } else if ((width == 1080 && height == 2400) ||
                        (width == 2400 && height == 1080)) {
                    MIN_WIDTH = 540;
                    MIN_HEIGHT = 540;
                } else if ((width == 1920 && height == 1200) ||
                        (width == 1200 && height == 1920)) {
                    MIN_WIDTH = 600;
                    MIN_HEIGHT = 600;
                }
                ZLog.i(tag, sizePrefix + MIN_WIDTH + infix + MIN_HEIGHT);
            }
            // Returns the shared static values. A call that matched nothing returns whatever an
            // earlier call, possibly from another instance, stored.
            return new Pair<>(MIN_WIDTH, MIN_HEIGHT);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Shared by all four constructors. The natural orientation is computed before the controller
     * exists, and mIsInitialized becomes true only after the controller constructor returns. A
     * throwing controller therefore leaves the view uninitialized with mImpl null. An
     * AIVisionSDKException is rethrown as a new one whose message is a built prefix followed by
     * the original message.
     */
    private void initializeEntityView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        try {
            // getContext returns the context that the super constructor stored from the same
            // argument.
            naturalOrientation = getScreenNaturalOrientation(getContext());
            // The controller receives this view plus the attribute set and style ids passed to the
            // constructor.
            mImpl = new EntityViewControllerImpl(context, this, attrs, defStyleAttr, defStyleRes);
            String tag = Decoder.unmask("", (short) (SecureIntSource.key() ^ 0xfffff29f), (short) (SecureIntSource.key() ^ 0xfffff9a6));
            mIsInitialized = true;
            ZLog.d(tag, ReflectiveHelper.decodeKeyed("", (short) (SeedGenerator.key() ^ 0x776d),
                    (short) (SeedGenerator.key() ^ 0x5c90)));
        } catch (AIVisionSDKException e) {
            mIsInitialized = false;
            StringBuilder message = new StringBuilder();
            short messageKey = (short) (SeedMixer.key() ^ 0xffffc5b2);
            int[] messageCodes = new int[49];
            CharCursor messageCursor = new CharCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int ch = messageCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                messageCodes[messageLength] = codec.encode(codec.decode(ch) - (messageKey + messageKey + messageLength));
                messageLength++;
            }
            // The exception is wrapped rather than swallowed, so construction fails, and the cause
            // keeps the original stack trace.
            throw new AIVisionSDKException(message.append(new String(messageCodes, 0, messageLength)).append(e.getMessage()).toString(), e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Forwards the new bounds to the controller only when they changed and the view is
     * initialized. An uninitialized view logs an error on every layout pass instead of throwing.
     * An AIVisionSDKException from the controller is rethrown with a prefixed message and the
     * original as cause.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
            String tag = ReflectiveHelper.unmask("", (short) (SeedGenerator.key() ^ 0x12c8), (short) (SeedGenerator.key() ^ 0x471d));
            if (mIsInitialized && mImpl != null) {
                if (changed) {
                    // The rectangle uses the parent-relative coordinates that onLayout receives,
                    // not coordinates local to this view.
                    Rect viewRect = new Rect(left, top, right, bottom);
                    mImpl.onLayoutChange(viewRect);
                    ZLog.d(tag, CoreHelper.decodeKeyed("", (short) (RandomSource2.key() ^ 0x4655),
                            (short) (RandomSource2.key() ^ 0x6dfc)) + viewRect);
                }
            } else {
                ZLog.e(tag, StringDecoder.reveal("", (short) (SecureRandomSource.key() ^ 0xffff9d85)));
            }
        } catch (AIVisionSDKException e) {
            throw new AIVisionSDKException(Decoder.unscramble("", (short) (MersenneTwister.key() ^ 0x70ff),
                    (short) (MersenneTwister.key() ^ 0x2146)) + e.getMessage(), e);
        }
    }

    /**
     * Returns the controller as an IViewfinderController. It returns null, after logging an error,
     * when construction failed or no controller exists, so callers must handle null.
     */
    public IViewfinderController getViewfinderController() {
        short tagKey = (short) (SeedGenerator.key() ^ 0x2181);
        int[] tagCodes = new int[10];
        CharCursor tagCursor = new CharCursor("");
        int tagLength = 0;
        while (tagCursor.hasNext()) {
            int ch = tagCursor.next();
            CodecStrategy codec = CodecStrategy.forCodePoint(ch);
            // Tag built per call; each character is shifted by a table entry XORed with the key
            // plus its index.
            tagCodes[tagLength] = codec.encode(codec.decode(ch) - (StringDecoder.table[tagLength % StringDecoder.table.length] ^ tagKey + tagLength));
            tagLength++;
        }
        String tag = new String(tagCodes, 0, tagLength);
        if (!mIsInitialized) {
            ZLog.e(tag, SupportUtils.decode("", (short) (StateMixer.key() ^ 0xffffcc89)));
            return null;
        }
        // Reached only when the flag is set but the field is empty; this case is logged with its
        // own message.
        if (mImpl == null) {
            ZLog.e(tag, Decoder.decode("", (short) (SeedGenerator.key() ^ 0x7e4b)));
            return null;
        }
        return mImpl;
    }

    /**
     * The same test that getViewfinderController makes in two separate steps.
     */
    private boolean isInitialized() {
        return mIsInitialized && mImpl != null;
    }

    /**
     * Logs the new orientation and screen height in dp, then forwards the configuration to the
     * controller, or logs a warning when there is none. naturalOrientation is not recomputed here.
     * A controller failure is rethrown as AIVisionSDKException with a built prefix.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        String tag = AssetLoader.decodeKeyed("", (short) (SecureIntSource.key() ^ 0xfffff4ce),
                (short) (SecureIntSource.key() ^ 0xffffdd2b));
        try {
            // FrameLayout handles the change before the controller sees it.
            super.onConfigurationChanged(newConfig);
            short prefixKey = (short) (SecureRandomSource.key() ^ 0xffff9646);
            short prefixStep = (short) (SecureRandomSource.key() ^ 0xffffd74b);
            int[] prefixCodes = new int[37];
            CharCursor prefixCursor = new CharCursor("");
            int prefixLength = 0;
            while (prefixCursor.hasNext()) {
                int ch = prefixCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                int decoded = codec.decode(ch);
                // Per-character offset: a table entry XORed with a key term that grows by a step
                // per index, added to the character value.
                prefixCodes[prefixLength] = codec.encode((StringDecoder.table[prefixLength % StringDecoder.table.length] ^ prefixKey + prefixKey + prefixLength * prefixStep) + decoded);
                prefixLength++;
            }
            ZLog.d(tag, new String(prefixCodes, 0, prefixLength) + newConfig.orientation
                    + StringDecoder.unscramble("", (short) (RandomSource2.key() ^ 0x14c2)) + newConfig.screenHeightDp);
            if (mImpl != null) {
                mImpl.onConfigChange(newConfig);
            } else {
                short warningKey = (short) (SecureRandomSource.key() ^ 0xffff8573);
                short warningStep = (short) (SecureRandomSource.key() ^ 0xffffae36);
                int[] warningCodes = new int[46];
                CharCursor warningCursor = new CharCursor("");
                int warningLength = 0;
                while (warningCursor.hasNext()) {
                    int ch = warningCursor.next();
                    CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                    // Offset here is the index times a step, XORed with the key.
                    warningCodes[warningLength] = codec.encode((warningLength * warningStep ^ warningKey) + codec.decode(ch));
                    warningLength++;
                }
                ZLog.w(tag, new String(warningCodes, 0, warningLength));
            }
        } catch (AIVisionSDKException e) {
            short messageKey = (short) (SecureRandomSource.key() ^ 0xffff95e5);
            int[] messageCodes = new int[36];
            CharCursor messageCursor = new CharCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int ch = messageCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                messageCodes[messageLength] = codec.encode(messageKey + messageKey + messageLength + codec.decode(ch));
                messageLength++;
            }
            throw new AIVisionSDKException(new String(messageCodes, 0, messageLength) + e.getMessage(), e);
        }
    }


    /**
     * Only logs after the framework's own detach handling; the controller is not notified here. An
     * AIVisionSDKException raised in this block is rethrown with a built prefix.
     */
    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            String tag = ReflectiveHelper.decode("", (short) (SecureIntSource.key() ^ 0xffffb8a4));
            short messageKey = (short) (SecureRandomSource.key() ^ 0xfffff0c2);
            short messageOffset = (short) (SecureRandomSource.key() ^ 0xffffef0a);
            int[] messageCodes = new int[31];
            CharCursor messageCursor = new CharCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int ch = messageCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                messageCodes[messageLength] = codec.encode(messageKey + messageLength + codec.decode(ch) + messageOffset);
                messageLength++;
            }
            ZLog.d(tag, new String(messageCodes, 0, messageLength));
        } catch (AIVisionSDKException e) {
            short messageKey = (short) (RandomSource.key() ^ 0xfffff9af);
            short messageOffset = (short) (RandomSource.key() ^ 0xffffea8c);
            int[] messageCodes = new int[30];
            CharCursor messageCursor = new CharCursor("");
            int messageLength = 0;
            while (messageCursor.hasNext()) {
                int ch = messageCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                messageCodes[messageLength] = codec.encode(codec.decode(ch) - (messageKey + messageLength) + messageOffset);
                messageLength++;
            }
            throw new AIVisionSDKException(new String(messageCodes, 0, messageLength) + e.getMessage(), e);
        }
    }

    /**
     * On attach, tells the controller that inflation is finished. Then, only when some ancestor's
     * class name ends with a fixed suffix, it marks the controller composable, in that order. It
     * dereferences mImpl directly, so it relies on construction having succeeded.
     */
    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            mImpl.onFinishInflate();
            // Evaluated on every attach, so re-attaching under a different parent chain is checked
            // again.
            if (isAttachedToComposeView(this)) {
                mImpl.setComposable();
            }
            short tagKey = (short) (SeedMixer.key() ^ 0xffff89ed);
            int[] tagCodes = new int[10];
            CharCursor tagCursor = new CharCursor("");
            int tagLength = 0;
            while (tagCursor.hasNext()) {
                int ch = tagCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                tagCodes[tagLength] = codec.encode(codec.decode(ch) - (tagKey + tagKey + tagKey + tagLength));
                tagLength++;
            }
            String tag = new String(tagCodes, 0, tagLength);
            ZLog.d(tag, StringDecoder.decode("", (short) (SeedGenerator.key() ^ 0x5732)));
        } catch (AIVisionSDKException e) {
            throw new AIVisionSDKException(CoreHelper.decode("", (short) (RandomSource.key() ^ 0xfffff70d)) + e.getMessage(), e);
        }
    }

    /**
     * Checks if the view is part of a composeView.
     *
     * @param view The view to check
     * @return true if the view is part of a composeView, false otherwise
     */
    private boolean isAttachedToComposeView(View view) {
        // Walks the ancestor chain from the direct parent up to the root and stops at the first
        // ancestor whose runtime class name ends with the built suffix. A view with no parent
        // returns false immediately.
        ViewParent parent = view.getParent();
        while (parent != null) {
            String name = parent.getClass().getName();
            // The suffix is rebuilt on each iteration from the same keys, so every ancestor is
            // compared with the same string.
            short suffixKey = (short) (SeedGenerator.key() ^ 0x723c);
            short suffixOffset = (short) (SeedGenerator.key() ^ 0x719d);
            int[] suffixCodes = new int[11];
            CharCursor suffixCursor = new CharCursor("");
            int suffixLength = 0;
            while (suffixCursor.hasNext()) {
                int ch = suffixCursor.next();
                CodecStrategy codec = CodecStrategy.forCodePoint(ch);
                suffixCodes[suffixLength] = codec.encode(suffixKey + suffixLength + codec.decode(ch) - suffixOffset);
                suffixLength++;
            }
            if (name.endsWith(new String(suffixCodes, 0, suffixLength))) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    /**
     * Reports visibility to the controller as a boolean: only VISIBLE maps to true, so INVISIBLE
     * and GONE both send false. Like onAttachedToWindow, it dereferences mImpl without a null
     * check.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mImpl.onVisibilityChange(visibility == VISIBLE);
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
        // unchanged. The RuntimeException return type is never produced; it exists so that callers
        // can write throw sneakyThrow(t).
        throw (T) thrown;
    }
}

/*
 * Stand-in for the phone's cameras as the old android.hardware.Camera API reaches them (a device):
 * Robolectric's ShadowCamera with the lens of FileCameraDevice. The cameras are FileCameraDevice's
 * (back 0 at 90°, front 1 at 270°; none without a picture), their parameters those of a phone camera
 * (preview and picture sizes, zoom ratios, flash modes on the back camera, focus modes), and while the
 * preview runs a one-shot preview callback gets the next NV21 frame of the picture at the preview size,
 * on the looper of the thread that opened the camera (frames every 100 ms, as a camera delivers them).
 * Java, because it replaces static methods of Robolectric's (Java) ShadowCamera.
 * Registered in robolectric.properties (shadows).
 */
package standin.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@Implements(Camera.class)
public class ShadowFileCamera extends ShadowCamera {
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FileCamera");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    private Camera camera;
    private boolean configured;
    private final Handler looper = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private Camera.PreviewCallback oneShot;
    private ScheduledFuture<?> frames;

    @Implementation
    protected static int getNumberOfCameras() {
        return FileCameraDevice.getImage() == null ? 0 : 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = cameraId == 1 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = FileCameraDevice.INSTANCE.sensorOrientation(Integer.toString(cameraId));
    }

    /** The id ShadowCamera.open gave this camera (its field), as FileCameraDevice names it. */
    private String id() {
        return Integer.toString(ReflectionHelpers.<Integer>getField(this, "id"));
    }

    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (!configured) {
            configured = true;
            List<String> sizes = new ArrayList<>();
            for (Size size : FileCameraDevice.INSTANCE.getSIZES()) {
                sizes.add(size.getWidth() + "x" + size.getHeight());
            }
            List<String> ratios = new ArrayList<>();
            for (int r = 100; r <= 400; r += 10) {
                ratios.add(Integer.toString(r));
            }
            parameters.set("preview-size-values", String.join(",", sizes));
            parameters.set("picture-size-values", String.join(",", sizes));
            parameters.setPreviewSize(640, 480);
            parameters.set("zoom-supported", "true");
            parameters.set("zoom-ratios", String.join(",", ratios));
            parameters.set("max-zoom", ratios.size() - 1);
            parameters.set("zoom", 0);
            parameters.set("focus-mode-values", "auto,continuous-picture,continuous-video,infinity");
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            if (id().equals(FileCameraDevice.BACK)) {
                parameters.set("flash-mode-values", "off,auto,on,torch");
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                parameters.remove("flash-mode-values");
                parameters.remove("flash-mode");
            }
        }
        return parameters;
    }

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        synchronized (this) {
            if (frames == null) {
                frames = CLOCK.scheduleWithFixedDelay(() -> looper.post(this::frame), 100, 100, TimeUnit.MILLISECONDS);
            }
        }
    }

    @Implementation
    @Override
    protected void stopPreview() {
        super.stopPreview();
        synchronized (this) {
            if (frames != null) {
                frames.cancel(false);
                frames = null;
            }
        }
    }

    @Implementation
    @Override
    protected void release() {
        stopPreview();
        super.release();
    }

    @Implementation
    @Override
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        oneShot = cb;
    }

    /** The next preview frame to the one-shot callback (which is then cleared), while previewing. */
    private void frame() {
        Camera.PreviewCallback callback = oneShot;
        if (callback == null || !isPreviewing()) {
            return;
        }
        Camera.Size size = getParameters().getPreviewSize();
        FileCameraDevice.Frame frame = FileCameraDevice.INSTANCE.frame(id(), size.width, size.height);
        if (frame == null) {
            return;
        }
        oneShot = null;
        callback.onPreviewFrame(nv21(frame), camera);
    }

    /** NV21: the luma plane, then V and U interleaved. */
    private static byte[] nv21(FileCameraDevice.Frame frame) {
        ByteBuffer y = (ByteBuffer) frame.getY().duplicate().rewind();
        ByteBuffer u = (ByteBuffer) frame.getU().duplicate().rewind();
        ByteBuffer v = (ByteBuffer) frame.getV().duplicate().rewind();
        byte[] out = new byte[y.remaining() + 2 * u.remaining()];
        int i = y.remaining();
        y.get(out, 0, i);
        while (u.hasRemaining()) {
            out[i++] = v.get();
            out[i++] = u.get();
        }
        return out;
    }
}

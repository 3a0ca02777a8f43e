package com.zebra.ai.vision.internal.viewfinder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.Preview;
import androidx.camera.view.CameraController;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;

import com.zebra.ai.vision.entity.Entity;
import com.zebra.ai.vision.viewfinder.EntityView;
import com.zebra.ai.vision.viewfinder.IViewfinderController;
import com.zebra.ai.vision.viewfinder.listners.EntityClickListener;
import com.zebra.ai.vision.viewfinder.listners.EntityViewResizeListener;
import com.zebra.ai.vision.viewfinder.listners.EntityViewResizeSpecs;
import com.zebra.ai.vision.viewfinder.pen.StylePen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The viewfinder behind EntityView: the camera preview with an overlay on which the added entities are
 * drawn with their pens; a tap on an entity whose pen takes clicks goes to the click listeners.
 */
public class EntityViewControllerImpl implements IViewfinderController {
    private final EntityView view;
    private final PreviewView preview;
    private final View overlay;
    private final Map<Entity, StylePen> entities = new LinkedHashMap<>();
    private final List<EntityClickListener> clickListeners = new ArrayList<>();
    private final List<EntityViewResizeListener> resizeListeners = new ArrayList<>();
    private LifecycleOwner lifecycleOwner;
    private CameraController controller;
    private Camera camera;

    @SuppressLint("ClickableViewAccessibility")
    public EntityViewControllerImpl(Context context, EntityView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.view = view;
        preview = new PreviewView(context, attrs, defStyleAttr, defStyleRes);
        overlay = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                int rotation = rotationDegrees();
                for (Map.Entry<Entity, StylePen> e : snapshot()) {
                    Rect box = e.getKey().getBoundingBox();
                    if (box != null) {
                        e.getValue().onDraw(canvas, box, rotation, String.valueOf(e.getKey().hashCode()));
                    }
                }
            }
        };
        overlay.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_DOWN
                ? hit(new PointF(event.getX(), event.getY()))
                : event.getAction() == MotionEvent.ACTION_UP && click(new PointF(event.getX(), event.getY())));
    }

    private boolean hit(PointF point) {
        int rotation = rotationDegrees();
        for (Map.Entry<Entity, StylePen> e : snapshot()) {
            Rect box = e.getKey().getBoundingBox();
            if (box != null && e.getValue().isClicked(point, box, rotation)) {
                return true;
            }
        }
        return false;
    }

    private synchronized List<Map.Entry<Entity, StylePen>> snapshot() {
        return new ArrayList<>(entities.entrySet());
    }

    private int rotationDegrees() {
        CameraInfo info = controller != null ? controller.getCameraInfo() : camera != null ? camera.getCameraInfo() : null;
        return info == null ? 0 : info.getSensorRotationDegrees();
    }

    private boolean click(PointF point) {
        int rotation = rotationDegrees();
        boolean clicked = false;
        for (Map.Entry<Entity, StylePen> e : snapshot()) {
            Rect box = e.getKey().getBoundingBox();
            if (box != null && e.getValue().isClicked(point, box, rotation)) {
                clicked = true;
                for (EntityClickListener listener : new ArrayList<>(clickListeners)) {
                    listener.onEntityClicked(e.getKey());
                }
            }
        }
        return clicked;
    }

    public void onFinishInflate() {
        if (preview.getParent() == null) {
            view.addView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Inside Compose the preview must draw through a TextureView. */
    public void setComposable() {
        preview.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
    }

    public void onLayoutChange(Rect viewRect) {
        EntityViewResizeSpecs specs = new EntityViewResizeSpecs(getSensorToViewTransform(), viewRect.width(), viewRect.height());
        for (EntityViewResizeListener listener : new ArrayList<>(resizeListeners)) {
            listener.onViewfinderResized(specs);
        }
    }

    public void onConfigChange(Configuration newConfig) {
        render();
    }

    public void onVisibilityChange(boolean visible) {
        if (visible) {
            render();
        }
    }

    @Override
    public void hide() {
        overlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void render() {
        overlay.postInvalidate();
    }

    @Override
    public void show() {
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public synchronized void removeAll() {
        entities.clear();
    }

    @Override
    public synchronized void add(Entity entity, StylePen drawPen) {
        entities.put(entity, drawPen);
    }

    @Override
    public void setLifecycleOwnerAndObserve(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
        bind();
    }

    @Override
    public void setSessionCamera(CameraController controller) {
        this.controller = controller;
        preview.setController(controller);
        bind();
    }

    private void bind() {
        if (lifecycleOwner != null && controller instanceof LifecycleCameraController) {
            ((LifecycleCameraController) controller).bindToLifecycle(lifecycleOwner);
        }
    }

    @Override
    public void setSessionCamera(Camera sessionCamera) {
        camera = sessionCamera;
    }

    @Override
    public synchronized void remove(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public Preview.SurfaceProvider getSurfaceProvider() {
        return preview.getSurfaceProvider();
    }

    @Override
    public int getWidth() {
        return view.getWidth();
    }

    @Override
    public int getHeight() {
        return view.getHeight();
    }

    @Override
    public void registerEntityClickListener(EntityClickListener entityClickListener) {
        clickListeners.add(entityClickListener);
    }

    @Override
    public void registerViewfinderResizeListener(EntityViewResizeListener viewfinderResizeListener) {
        resizeListeners.add(viewfinderResizeListener);
    }

    @Override
    public Matrix getSensorToViewTransform() {
        return preview.getSensorToViewTransform();
    }
}

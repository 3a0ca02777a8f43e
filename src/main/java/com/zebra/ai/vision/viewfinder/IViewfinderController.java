package com.zebra.ai.vision.viewfinder;

import android.graphics.Matrix;

import androidx.camera.core.Camera;
import androidx.camera.core.Preview;
import androidx.camera.view.CameraController;
import androidx.lifecycle.LifecycleOwner;

import com.zebra.ai.vision.entity.Entity;
import com.zebra.ai.vision.viewfinder.listners.EntityClickListener;
import com.zebra.ai.vision.viewfinder.listners.EntityViewResizeListener;
import com.zebra.ai.vision.viewfinder.pen.StylePen;

public interface IViewfinderController {
    /**
     * Stop rendering the overlay view containing the entities.  The overlay view will continue to receive calls
     * from the consumer to add and remove entities, but the view itself will not update.
     * <p>
     * The consumer is responsible for calling this API when the real time pipeline is not running.
     */
    void hide();

    /**
     * Render any entities that have been added after this call.
     * <p>
     * Any entities that are added/removed, but are not rendered with this API will not be drawn in
     * the view.  These missed updated entity changes could lead to non-linear updates to the screen.
     */
    void render();

    /**
     * Start rendering the overlay view containing the entities.  Any previous calls to remove/add entities will
     * be rendered immediately.
     * <p>
     * The consumer is responsible for calling this API when the real time pipeline is running.
     * The real time pipeline should render the "camera" surface prior to calling this API
     */
    void show();

    /**
     * Removes all entities rendered to the screen with applied pens
     */
    void removeAll();

    /**
     * Render an entity with a pen
     *
     * @param entity              the entity to be added
     * @param drawPen             the style to be applied
     */
    void add(Entity entity, StylePen drawPen);

    /**
     * Allow the SDK to listen for when the camerax stream is started and stopped.  From there
     * it can toggle show and hide during the pipeline's respective start and stop events.
     *
     * @param lifecycleOwner Lifecycle owner for the provided session controller.
     */
    void setLifecycleOwnerAndObserve(LifecycleOwner lifecycleOwner);

    /**
     * Set CameraController for overlay view to render entities.
     *
     * @param controller the CameraController used to control the camera session
     */
    void setSessionCamera(CameraController controller);

    /**
     * Set CameraX Camera for overlay view to render entities.
     * <p>
     * WARNING: CameraX offers limited PreviewView support.  It may be necessary to manage the zoom factor
     * applied to camerax preview view session manually in order to use it with the {@link ViewfinderView}.
     *
     * @param sessionCamera the CameraX Camera used to control the camera session
     */
    void setSessionCamera(Camera sessionCamera);

    /**
     * Remove the supplied entity from the rendered overlay view
     *
     * @param entity Previously added entity reference used to remove an entity from view
     *
     */
    void remove(Entity entity);

    Preview.SurfaceProvider getSurfaceProvider();

    int getWidth();

    int getHeight();

    void registerEntityClickListener(EntityClickListener entityClickListener);
    void registerViewfinderResizeListener(EntityViewResizeListener viewfinderResizeListener);

    Matrix getSensorToViewTransform();
}

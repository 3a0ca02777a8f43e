/*
 * A single-method callback that receives the Entity a click is reported on.
 */
package com.zebra.ai.vision.viewfinder.listners;

import com.zebra.ai.vision.entity.Entity;

public interface EntityClickListener {

    void onEntityClicked(Entity entity);
}

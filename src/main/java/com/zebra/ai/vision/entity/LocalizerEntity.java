package com.zebra.ai.vision.entity;

public interface LocalizerEntity extends Entity{
    /**
     * Get this localizers class Id
     * @return the localizers class ID.
     */
    int getClassId();
}

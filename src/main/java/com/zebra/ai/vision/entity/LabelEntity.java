package com.zebra.ai.vision.entity;

public interface LabelEntity extends Entity {
    ClassId getClassId();

    /** The label's class; its code is the detector's class number. */
    class ClassId {
        public final int code;

        public ClassId(int code) {
            this.code = code;
        }
    }
}

package com.zebra.ai.vision.detector;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks members the native library reaches by name. */
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
    boolean skipNativeSet() default false;
}

/*
 * Holds the settings for running a model: default dynamic input dimensions, an order of processors
 * given as CPU, GPU and DSP codes, a burst-mode flag and a few package-level fields. The
 * constructor throws AIVisionSDKException unless AIVisionSDK reports that it is initialized, so
 * options can only be created after SDK start-up.
 */
package com.zebra.ai.vision.detector;

import app.bootstrap.Decoder;
import app.bootstrap.StateMixer;

public class InferencerOptions {
    public static class DynamicDimensions {
        public Integer width;
        public Integer height;
    }

    /**
     * Processor codes 0, 1 and 2, used as the entries of runtimeProcessorOrder.
     */
    public static final int CPU = 0;
    public static final int GPU = CPU + 1;
    public static final int DSP = CPU + 2;

    public DynamicDimensions defaultDims;
    public Integer[] runtimeProcessorOrder;
    String runtimeDependencies;
    /**
     * Stays null unless setRuntimeProcessorOrder receives an order that starts with CPU.
     */
    private Boolean fixedPointCPU;
    private Boolean burstMode = false;

    public Boolean getBurstMode() {
        return burstMode;
    }

    public void setBurstMode(Boolean burstMode) {
        this.burstMode = burstMode;
    }

    public InferencerOptions() throws AIVisionSDKException {
        if (AIVisionSDK.IsSDKInitialized() == false)
            throw new AIVisionSDKException(Decoder.decodeKeyed("", (short) (StateMixer.getSeed() ^ 0xd9de), (short) (StateMixer.getSeed() ^ 0xbaad)));
        defaultDims = new DynamicDimensions();
    }

    /* package */
    void setRuntimeProcessorOrder(Integer[] rpo)
    {
        // A null or empty array falls back to DSP, then CPU, then GPU.
        if (rpo == null || rpo.length == 0)
            //if no order is given, try DSP first, then CPU, and then GPU
            runtimeProcessorOrder = new Integer[]{DSP, CPU, GPU};
        else {
            runtimeProcessorOrder = rpo;
            // The flag is only ever set to true, never back to false, and unboxing the first entry
            // throws NullPointerException if that entry is null.
            if(runtimeProcessorOrder[0] == CPU) fixedPointCPU = true;
        }
    }  
}

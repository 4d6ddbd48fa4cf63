/*
 * Pairs a model path string with a CacheType value; the constructor sets both, and afterwards the
 * getters only read them.
 */
package com.valrarix.live.live2d.utils;

public class ModelInfo {

    private String modelPath;
    private CacheType pathType;

    public ModelInfo(String modelPath, CacheType pathType) {
        this.modelPath = modelPath;
        this.pathType = pathType;
    }

    public CacheType getPathType() {
        return pathType;
    }

    public String getModelPath() {
        return modelPath;
    }

}

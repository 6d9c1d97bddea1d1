package com.elrivan.smart.config;

/**
 * Reader model types
 */
public enum ReaderModel {
    /**
     * Declaration order fixes ordinal(): AICHUANG is 0, QPOS is 1.
     */
    AICHUANG,
    /**
     * QPOS device
     */
    QPOS
}

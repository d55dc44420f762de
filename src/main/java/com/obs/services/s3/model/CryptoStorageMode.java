package com.obs.services.s3.model;

/**
 * enum class for crypto storage mode
 *
 */
public enum CryptoStorageMode {
    /**
     * instruction file
     */
    InstructionFile,
    /**
     * object metadata
     */
    ObjectMetadata;
}

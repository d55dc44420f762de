package com.obs.services.s3.model;

/**
 * bucket multi-version status
 *
 */
public enum VersioningEnum {
    /**
     * not eanbled
     */
    Suspended,
    /**
     * enabled
     */
    Enabled
}

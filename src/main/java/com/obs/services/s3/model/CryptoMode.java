package com.obs.services.s3.model;

/**
 * crypto mode
 */
public enum CryptoMode {
    /**
     * encrypted only
     */
    EncryptionOnly,
    /**
     * encryption with authentication
     */
    AuthenticatedEncryption, 
    /**
     * encryption with strict authentication
     */
    StrictAuthenticatedEncryption;
}

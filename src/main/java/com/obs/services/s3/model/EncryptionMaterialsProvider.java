package com.obs.services.s3.model;

/**
 * encryption materials provider
 *
 */
public interface EncryptionMaterialsProvider extends EncryptionMaterialsAccessor {
    /**
     * 
     * get encryption materials
     * 
     * @return encryption materials
     */
    EncryptionMaterials getEncryptionMaterials();

    /**
     * 
     * refresh encryption materials
     */
    void refresh();

}

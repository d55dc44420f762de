package com.obs.services.s3.model;

import java.util.Map;

/**
 * encryption materials accessor
 *
 */
public interface EncryptionMaterialsAccessor {
    /**
     * 
     * get encryption materials
     * 
     * @param materialsDescription
     *            materials description map
     * @return encryption materials
     */
    EncryptionMaterials getEncryptionMaterials(Map<String, String> materialsDescription);
}

/*
 * Serves one fixed EncryptionMaterials instance. refresh does nothing. A lookup by description
 * returns the instance on an exact match, otherwise asks the instance's accessor, otherwise
 * returns the instance when both descriptions are empty, and otherwise returns null.
 */
package com.obs.services.s3.model;

import java.util.Map;

/**
 * static encryption materials provdier
 *
 */
public class StaticEncryptionMaterialsProvider implements EncryptionMaterialsProvider {
    private final EncryptionMaterials materials;

    public StaticEncryptionMaterialsProvider(EncryptionMaterials materials) {
        this.materials = materials;
    }

    @Override
    public EncryptionMaterials getEncryptionMaterials() {
        return this.materials;
    }

    @Override
    public void refresh() {

    }

    @Override
    public EncryptionMaterials getEncryptionMaterials(Map<String, String> materialDescIn) {
        Map<String, String> materialDesc = this.materials.getMaterialsDescription();

        EncryptionMaterials result = null;
        // Map.equals compares entries, so an input {k=v} matches any stored map holding just that
        // entry. A null input never matches here.
        if (materialDescIn != null && materialDescIn.equals(materialDesc)) {
            result = this.materials;
        } else {
            // A non-null answer from the accessor is returned at once. A null answer falls through
            // to the empty-description check.
            EncryptionMaterialsAccessor ea = this.materials.getAccessor();
            if (ea != null) {
                result = ea.getEncryptionMaterials(materialDescIn);
                if (result != null) {
                    return result;
                }
            }

            // An empty input paired with a null stored description still counts as a match. A null
            // input paired with a non-empty stored description gives null.
            if ((materialDescIn == null || materialDescIn.size() == 0)
                    && (materialDesc == null || materialDesc.size() == 0)) {
                result = this.materials;
            }
        }
        return result;
    }
}

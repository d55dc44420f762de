package com.obs.services.s3.model;

import java.util.Map;

/**
 * materials-description provdier
 *
 */
public interface MaterialsDescriptionProvider {
    /**
     * get materials description
     *
     * @return materials description map
     */
    Map<String, String> getMaterialsDescription();
}

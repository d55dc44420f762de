package com.huawei.netopen.common.entity;

/**
 * Maps Wi-Fi band labels to constants, with a lookup from label to constant.
 */
public enum RadioType {
    G2P4("2.4G"), G5("5G"), G5G2P4("2.4G,5G");
    
    private String value;
    
    RadioType(String pValue) {
        this.value = pValue;
    }
    
    /**
     * @return the value
     */
    public String getValue() {
        return this.value;
    }
    
    /**
     * createRadioType
     * 
     * @param value
     * @return
     */
    public static RadioType createRadioType(String value) {
        // Matches ignoring case, so "5g" gives G5; an unknown or null value returns null.
        RadioType caseRadioType = null;
        for (RadioType radioType : RadioType.values()) {
            if (radioType.getValue().equalsIgnoreCase(value)) {
                caseRadioType = radioType;
                break;
            }
        }
        return caseRadioType;
    }
}

package com.huawei.netopen.interfaces.pojo;

/**
 * A room of the family as the gateway lists it in "roomList".
 */
public class FamilyRoom {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

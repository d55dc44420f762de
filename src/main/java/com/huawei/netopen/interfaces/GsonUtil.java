/*
 * Deserializes a JSON string with a new Gson instance, using a TypeToken built from the class's
 * type parameter T.
 */
package com.huawei.netopen.interfaces;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GsonUtil<T> {

    public T getModelByString(String vlaue){
        Gson gson = new Gson();
        return gson.fromJson(vlaue, new TypeToken<T>(){}.getType());
    }

}

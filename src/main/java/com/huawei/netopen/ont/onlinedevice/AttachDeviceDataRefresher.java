/*
 * Holds the refresh listeners of AttachDeviceCache and passes each refresh result to every
 * non-null entry. Success carries no code or error; failure carries the code and Volley error
 * passed in. Removal only nulls matching slots, deleteNullListener later compacts them, and
 * getListenerSize compacts before counting.
 */
package com.huawei.netopen.ont.onlinedevice;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * 接入设备刷新器
 * 
 */
public class AttachDeviceDataRefresher {

    private List<AttachDeviceCache.OnRefreshDataListener> list = new ArrayList<AttachDeviceCache.OnRefreshDataListener>();

    public void succeedRefreshData(){
        for(AttachDeviceCache.OnRefreshDataListener listener: list){
            if(listener != null){
                listener.onRefreshData(true, null, null);
            }
        }
    }

    public void failRefreshData(String errorCode,VolleyError error){
        for(AttachDeviceCache.OnRefreshDataListener listener: list){
            if(listener != null){
                listener.onRefreshData(false, errorCode,error);
            }
        }
    }

    public void addListener(AttachDeviceCache.OnRefreshDataListener listener) {
        if (listener != null) {
            this.list.add(listener);
        }
    }

    public void removeListener(AttachDeviceCache.OnRefreshDataListener listener) {
        // Entries are cleared in place so that a removal during a callback does not disturb the loop.
        for (int i = list.size() - 1; i >= 0; i--) {
            // Comparison is by identity, so every entry of that same instance is cleared.
            if (list.get(i) == listener) {
                list.set(i, null);
            }
        }
    }

    public void deleteNullListener() {
        if(list.size() == 0){
            return;
        }
        // Walking backwards keeps the indexes of entries not yet visited valid after each remove.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                list.remove(i);
            }
        }
    }

    public int getListenerSize(){
        this.deleteNullListener();
        return this.list.size();
    }
}

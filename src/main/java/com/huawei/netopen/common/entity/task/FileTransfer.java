/*
 * Holds an access token, a last time and a local port for a file transfer. Dates are copied on
 * both get and set, so callers never share the stored Date.
 */
package com.huawei.netopen.common.entity.task;

import java.util.Date;

public class FileTransfer {

    private String acessToken; // 接入token
    private Date lastest; // 上次时间

    private int localPort; // 本地端口

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getAcessToken() {
        return acessToken;
    }

    public void setAcessToken(String acessToken) {
        this.acessToken = acessToken;
    }

    public Date getLastest() {

        return lastest != null ? new Date(lastest.getTime()) : null;
    }

    public void setLastest(Date lastest) {
        // Unlike the getter, this does not accept null: a null argument throws
        // NullPointerException.
        this.lastest = new Date(lastest.getTime());
    }

}

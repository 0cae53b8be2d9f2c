/*
 * SimpleTask built from just a server address. vncPort and vncId start as null, are filled through
 * their setters and are read back with their getters once set.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class VNCNotifyConnectTask extends SimpleTask {

    private String address;
    private String vncPort;
    private String vncId;

    public VNCNotifyConnectTask(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /**
     * vncPort is held as a String, not a number, so any parsing or range check happens outside
     * this class.
     */
    public String getVncPort() {
        return vncPort;
    }

    public void setVncPort(String vncPort) {
        this.vncPort = vncPort;
    }

    public String getVncId() {
        return vncId;
    }

    public void setVncId(String vncId) {
        this.vncId = vncId;
    }

}

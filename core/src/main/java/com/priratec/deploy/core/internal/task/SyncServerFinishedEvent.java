/*
 * Event that reports the result of syncing one server, keyed by its address. The first constructor
 * records success data: ip, mac, info, VNC state, proxifier pid and proxifier IP. The second
 * records a Throwable instead, leaves those fields null and sets only vncState, to an empty
 * string. getException is null for events built with the first constructor, which is how a reader
 * can tell the two cases apart.
 */
package com.priratec.deploy.core.internal.task;

import com.jiuqi.dna.core.invoke.Event;

public class SyncServerFinishedEvent extends Event {

    private String address;
    private String mac;
    private String ip;
    private String info;
    private String vncState;
    private Throwable exception;
    private String proxifierPid;
    private String proxifierIP;

    /**
     * Parameters run address, ip, mac, info, vncState, proxifierPid, proxifierIP, with ip before
     * mac unlike the field order, so callers must follow this signature.
     */
    public SyncServerFinishedEvent(String address, String ip, String mac, String info, String vncState, String proxifierPid, String proxifierIP) {
        this.address = address;
        this.info = info;
        this.ip = ip;
        this.mac = mac;
        this.vncState = vncState;
        this.proxifierIP = proxifierIP;
        this.proxifierPid = proxifierPid;
    }

    public SyncServerFinishedEvent(String address, Throwable exception) {
        this.address = address;
        this.exception = exception;
        // Failure events report an empty VNC state rather than null, while mac, ip, info and the
        // proxifier fields stay null.
        this.vncState = "";
    }

    public String getProxifierPid() {
        return proxifierPid;
    }

    /**
     * Only ip, mac and the two proxifier fields have setters; address, info, exception and
     * vncState are fixed once constructed.
     */
    public void setProxifierPid(String proxifierPid) {
        this.proxifierPid = proxifierPid;
    }

    public String getProxifierIP() {
        return proxifierIP;
    }

    public void setProxifierIP(String proxifierIP) {
        this.proxifierIP = proxifierIP;
    }

    public String getAddress() {
        return address;
    }

    public String getInfo() {
        return info;
    }

    public Throwable getException() {
        return exception;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVncState() {
        return vncState;
    }

}

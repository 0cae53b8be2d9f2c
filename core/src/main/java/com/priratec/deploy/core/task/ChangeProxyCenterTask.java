/*
 * Request to set an agent's proxy for a user name and proxy IP; in the tests the agent then
 * reports that user name and later heartbeats show the IP as the server's proxifierIP.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class ChangeProxyCenterTask extends SimpleTask {

    private String address;
    private String username;
    private String proxyIP;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public void setProxyIP(String proxyIP) {
        this.proxyIP = proxyIP;
    }
}

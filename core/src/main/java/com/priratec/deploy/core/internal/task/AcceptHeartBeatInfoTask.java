/*
 * Carries one agent heartbeat to the node service: the sender's client id, used as the node
 * address, and the body as raw JSON text that may hold a nodes array.
 */
package com.priratec.deploy.core.internal.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class AcceptHeartBeatInfoTask extends SimpleTask {

    private String clientId;
    private String info;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

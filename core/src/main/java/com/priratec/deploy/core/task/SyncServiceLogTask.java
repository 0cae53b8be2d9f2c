/*
 * SimpleTask that identifies a service by address, type and port, and holds a content string as a
 * separate result slot.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class SyncServiceLogTask extends SimpleTask {

    private String address;
    private String type;
    /**
     * port is kept as a String here, unlike the int port taken by the SystemNodeTask constructors.
     */
    private String port;
    private String content;

    public SyncServiceLogTask(String address, String type, String port) {
        this.address = address;
        this.type = type;
        this.port = port;
    }

    public String getAddress() {
        return address;
    }

    public String getType() {
        return type;
    }

    public String getPort() {
        return port;
    }

    /**
     * content stays null until setContent is called, because the constructor leaves it unset.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}

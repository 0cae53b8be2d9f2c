/*
 * Base for node tasks, holding the type, agent address and port that SystemNodeManageService joins
 * into its type@address:port key and sends to the agent as type and port.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class SystemNodeTask extends SimpleTask {

    private String type;
    private String address;
    private int port;

    public SystemNodeTask(String type, String address, int port) {
        this.type = type;
        this.address = address;
        this.port = port;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }
}

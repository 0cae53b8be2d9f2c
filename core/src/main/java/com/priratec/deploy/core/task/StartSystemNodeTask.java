/*
 * SystemNodeTask with an extra debug flag, fixed at construction and read through isDebug,
 * alongside the parent's type, address and port.
 */
package com.priratec.deploy.core.task;

public class StartSystemNodeTask extends SystemNodeTask {

    private boolean debug;

    public StartSystemNodeTask(String type, String address, int port, boolean debug) {
        super(type, address, port);
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

}

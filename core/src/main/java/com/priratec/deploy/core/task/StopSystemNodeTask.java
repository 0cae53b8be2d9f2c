/*
 * SystemNodeTask that also carries a pid string, given at construction with type, address and port
 * and read through getPid.
 */
package com.priratec.deploy.core.task;

public class StopSystemNodeTask extends SystemNodeTask {

    private String pid;

    public StopSystemNodeTask(String type, String address, int port, String pid) {
        super(type, address, port);
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

}

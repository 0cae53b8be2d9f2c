/*
 * SystemNodeTask that adds a configContent slot. The slot is null after construction and is filled
 * through setConfigContent, so getConfigContent returns null until it is set.
 */
package com.priratec.deploy.core.task;

public class LoadConfigSystemNodeTask extends SystemNodeTask {

    private String configContent;

    public LoadConfigSystemNodeTask(String type, String address, int port) {
        super(type, address, port);
    }

    public void setConfigContent(String configContent) {
        this.configContent = configContent;
    }

    public String getConfigContent() {
        return configContent;
    }

}

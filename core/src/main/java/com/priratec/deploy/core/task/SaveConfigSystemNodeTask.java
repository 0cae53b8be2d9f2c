/*
 * SystemNodeTask that also carries configContent. Unlike the load variant, the content is supplied
 * in the constructor and has no setter.
 */
package com.priratec.deploy.core.task;

public class SaveConfigSystemNodeTask extends SystemNodeTask {

    private String configContent;

    public SaveConfigSystemNodeTask(String type, String address, int port, String configContent) {
        super(type, address, port);
        this.configContent = configContent;
    }

    public String getConfigContent() {
        return configContent;
    }

}

/*
 * SimpleTask that names a file on a server address and holds a boolean answer, exist, which
 * setExist writes and isExist reads.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class CheckAgentFileTask extends SimpleTask {

    private String address;
    private String fileName;
    private boolean exist;

    public CheckAgentFileTask(String address, String fileName) {
        this.address = address;
        this.fileName = fileName;
    }

    public String getAddress() {
        return address;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * exist defaults to false, so isExist reports false until setExist is called.
     */
    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isExist() {
        return exist;
    }

}

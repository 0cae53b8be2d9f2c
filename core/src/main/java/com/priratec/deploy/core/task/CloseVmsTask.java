/*
 * SimpleTask whose only parameter is an id string, set at construction and read through getId.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class CloseVmsTask extends SimpleTask {

    private String id;

    public CloseVmsTask(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}

/*
 * SimpleTask carrying only a server address, set in the constructor with no setter to change it
 * later.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class DeleteServerTask extends SimpleTask {

    private String address;

    public DeleteServerTask(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}

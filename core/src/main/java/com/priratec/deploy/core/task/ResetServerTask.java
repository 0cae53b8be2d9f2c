/*
 * SimpleTask carrying only a server address, set once in the constructor and read through
 * getAddress.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class ResetServerTask extends SimpleTask {

    private String address;

    public ResetServerTask(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

}

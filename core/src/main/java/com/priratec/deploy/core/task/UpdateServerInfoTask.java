/*
 * SimpleTask carrying the new name, proxy and router for the server at a given address. Unlike
 * AddServerTask it has no host field, and every value is read-only after construction.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class UpdateServerInfoTask extends SimpleTask {

    private String address;
    private String name;
    private String proxy;
    private String router;

    /**
     * Values are stored as given, with no null checks or defaults.
     */
    public UpdateServerInfoTask(String address, String name, String proxy, String router) {
        this.address = address;
        this.name = name;
        this.proxy = proxy;
        this.router = router;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getProxy() {
        return proxy;
    }

    public String getRouter() {
        return router;
    }

}

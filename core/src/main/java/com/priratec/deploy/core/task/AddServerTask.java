/*
 * SimpleTask holding the five values needed to add a server: address, name, proxy, host and
 * router. All five are set once in the constructor and only read afterwards.
 */
package com.priratec.deploy.core.task;

import com.jiuqi.dna.core.invoke.SimpleTask;

public class AddServerTask extends SimpleTask {

    private String address;
    private String name;
    private String proxy;
    private String host;
    private String router;

    /**
     * Values are stored exactly as given, with no checks or defaults, so nulls pass through to
     * whoever reads the getters.
     */
    public AddServerTask(String address, String name, String proxy, String host, String router) {
        this.address = address;
        this.name = name;
        this.proxy = proxy;
        this.host = host;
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

    public String getHost() {
        return host;
    }

    public String getRouter() {
        return router;
    }

}

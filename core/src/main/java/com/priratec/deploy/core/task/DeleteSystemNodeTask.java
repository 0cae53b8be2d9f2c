/*
 * SystemNodeTask subclass with no extra state; type, address and port pass straight to the parent
 * constructor.
 */
package com.priratec.deploy.core.task;

public class DeleteSystemNodeTask extends SystemNodeTask {

    public DeleteSystemNodeTask(String type, String address, int port) {
        super(type, address, port);
    }

}

/*
 * Sends one server Package at a time; PackageHandler passes it each queue head in turn.
 */
package com.dalretor.browser.message;

public interface IRequestHandler {
    /**
     * The queue moves on only after sendNextPackage is called, whatever the outcome.
     */
    void sendPackage(Package pkg);
}

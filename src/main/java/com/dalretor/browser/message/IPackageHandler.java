package com.dalretor.browser.message;

public interface IPackageHandler {
    /** Called by the request handler once the package it was given is done, whatever the outcome. */
    void sendNextPackage();
}

package com.dalretor.browser;

import java.io.File;
import java.io.IOException;

import standin.StandInServer;

/**
 * The stand-in server on a free port of this machine, with the JVM's HTTP proxy pointed at it;
 * close() stops it and puts the proxy settings back.
 */
public class StandInProxy implements AutoCloseable {

    public final StandInServer server;
    private final String oldHost = System.getProperty("http.proxyHost");
    private final String oldPort = System.getProperty("http.proxyPort");

    public StandInProxy(File data) throws IOException {
        server = StandInServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    public void close() {
        server.stop();
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    private static void restore(String key, String value) {
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}

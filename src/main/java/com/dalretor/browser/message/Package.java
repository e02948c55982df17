package com.dalretor.browser.message;

/**
 * One request to the app server: its method type (1 GET, 2 POST), its path (a Constants.INF_*)
 * and its parameter string.
 */
public class Package {
    private int type;
    private String path;
    private String parametersExtr;

    public Package(int type, String path, String parametersExtr) {
        this.type = type;
        this.path = path;
        this.parametersExtr = parametersExtr;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getParametersExtr() {
        return parametersExtr;
    }
}

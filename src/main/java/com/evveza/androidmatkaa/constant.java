/*
 * Holds string constants only.
 */
package com.evveza.androidmatkaa;

/**
 * Shared names: the preferences that hold "session" and "mobile", and the server addresses. They
 * point at this machine, where stubs/server.py serves the PHP endpoints.
 */
public class constant {
    public static final String prefs = "matkaa_prefs";
    /**
     * prefix ends in a slash so endpoint names can be appended directly; project_root has none.
     */
    public static final String prefix = "http://localhost:8080/";
    public static final String project_root = "http://localhost:8080";
}

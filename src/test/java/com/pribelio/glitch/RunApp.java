package com.pribelio.glitch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * main() for `mvn -q test-compile exec:exec@run`: runs LaunchApp (or the class that -Dapp.run
 * names, such as FileBrowserExample) with JUnit, outside surefire.
 */
public final class RunApp {
    public static void main(String[] args) throws ClassNotFoundException {
        Result result = new JUnitCore().run(Class.forName(System.getProperty("app.run", LaunchApp.class.getName())));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

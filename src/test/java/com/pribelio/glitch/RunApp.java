package com.pribelio.glitch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** main() for `mvn -q test-compile exec:exec@run`: runs LaunchApp with JUnit, outside surefire. */
public final class RunApp {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getMessage());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

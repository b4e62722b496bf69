/*
 * A Robolectric runner that loads the test build's merged manifest and resource APK instead of the
 * main build's. It does this by copying the build system's testbuild_* properties over the
 * android_* ones Robolectric reads, passing all other properties through unchanged.
 */
package ru.obvovex.family_budget;

import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test class as the app's test build (src/testbuild/AndroidManifest.xml: package ….vmeste_test, debuggable). */
public class TestBuildRunner extends RobolectricTestRunner {
  public TestBuildRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected Properties getBuildSystemApiProperties() {
    Properties properties = new Properties();
    // Works on a new Properties object, so the parent's is not changed. If a testbuild_* key is
    // missing, setProperty gets a null value and throws NullPointerException.
    properties.putAll(super.getBuildSystemApiProperties());
    properties.setProperty("android_merged_manifest", properties.getProperty("testbuild_merged_manifest"));
    properties.setProperty("android_resource_apk", properties.getProperty("testbuild_resource_apk"));
    return properties;
  }
}

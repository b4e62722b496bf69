package ru.obvovex.family_budget;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.audio.PaymentReminders;

@RunWith(TestBuildRunner.class)
public class TestBuildTest {
  @Test
  public void testBuildIsOpen() {
    assertTrue(PaymentReminders.isTestBuild(RuntimeEnvironment.getApplication()));
  }
}

/*
 * Application entry point that passes itself to PushMigrator's push setup as soon as the process
 * is created.
 */
package ru.obvovex.family_budget;

import android.app.Application;

import app.audio.PushMigrator;

public final class BudgetApplication extends Application {
  @Override
  public final void onCreate() {
    super.onCreate();
    PushMigrator.INSTANCE.initPush(this);
  }
}

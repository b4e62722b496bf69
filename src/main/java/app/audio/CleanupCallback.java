package app.audio;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import appcore.FirebaseAppHelper;
import appcore.TaskRunner;
import callbacks.ResultCallback;
import push.PushClient;
import push.PushComponent;
import tasks.CompletionListener;
import tasks.TaskResult;
import work.TokenCall;

public final class CleanupCallback implements CompletionListener, ResultCallback {
	public final int kind;
	public final SharedPreferences preferences;
	public final AtomicInteger counter;

	public CleanupCallback(SharedPreferences preferences, AtomicInteger counter, int kind) {
		this.kind = kind;
		this.preferences = preferences;
		this.counter = counter;
	}

	@Override
	public void onResult(Object result) {
		preferences.edit().putBoolean("cleanupRuStore", false).commit();
		PushMigrator.onCleanupStepDone(counter);
	}

	@Override
	public void onComplete(TaskResult result) {
		int kind = this.kind;
		AtomicInteger counter = this.counter;
		SharedPreferences preferences = this.preferences;
		switch (kind) {
			case 0: {
				Object ignored = PushClient.sharedState;
				FirebaseAppHelper helper = FirebaseAppHelper.getInstance();
				helper.ensureActive();
				PushClient client = (PushClient) helper.components.get(PushComponent.class);
				TaskRunner.call(client.executor, new TokenCall(1, client))
						.addCompleteListener(new CleanupCallback(preferences, counter, 2));
				return;
			}
			default: {
				if (result.isSuccessful()) {
					preferences.edit().putBoolean("cleanupFcm", false).commit();
				}
				PushMigrator.onCleanupStepDone(counter);
				return;
			}
		}
	}
}

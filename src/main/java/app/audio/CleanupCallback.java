/*
 * A Google Play services task listener and a result callback that clear push-cleanup flags in
 * SharedPreferences and report each finished step to PushMigrator.completeCleanupStep with a
 * shared AtomicInteger. The kind given at construction picks the behaviour: kind 0 starts a call
 * on the default Firebase app's installations executor and chains a kind-2 instance to that task,
 * while every other kind finishes a step.
 */
package app.audio;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import callbacks.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.installations.InstallationIdCall;

public final class CleanupCallback implements OnCompleteListener, ResultCallback {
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
		// The RuStore cleanup flag is cleared whatever the result holds. commit() writes
		// synchronously, so the flag is on disk before the step is counted.
		preferences.edit().putBoolean("cleanupRuStore", false).commit();
		PushMigrator.completeCleanupStep(counter);
	}

	@Override
	public void onComplete(Task result) {
		int kind = this.kind;
		AtomicInteger counter = this.counter;
		SharedPreferences preferences = this.preferences;
		switch (kind) {
			// Kind 0 ignores whether the finished task succeeded. It always goes on to the
			// installations call, and only the chained kind-2 callback counts the step.
			case 0: {
				Object ignored = FirebaseInstallations.sharedState;
				FirebaseApp helper = FirebaseApp.getInstance();
				helper.checkNotDeleted();
				FirebaseInstallations client = (FirebaseInstallations) helper.components.get(FirebaseInstallationsApi.class);
				Tasks.call(client.executor, new InstallationIdCall(1, client))
						.addOnCompleteListener(new CleanupCallback(preferences, counter, 2));
				return;
			}
			default: {
				// The FCM flag stays set when the task fails, but the step is still counted, so
				// the shared counter advances in both cases.
				if (result.isSuccessful()) {
					preferences.edit().putBoolean("cleanupFcm", false).commit();
				}
				PushMigrator.completeCleanupStep(counter);
				return;
			}
		}
	}
}

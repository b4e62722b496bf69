package app.audio;

import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import callbacks.ResultCallback;
import f4.d_2;
import f4.e;
import i3.o;
import q3.b_2;
import q3.f_2;
import tasks.CompletionListener;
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
		PushMigrator.completeCleanupStep(counter);
	}

	@Override
	public void onComplete(o result) {
		int kind = this.kind;
		AtomicInteger counter = this.counter;
		SharedPreferences preferences = this.preferences;
		switch (kind) {
			case 0: {
				Object ignored = d_2.sharedState;
				f_2 helper = f_2.c();
				helper.a();
				d_2 client = (d_2) helper.d.a(e.class);
				b_2.call(client.executor, new TokenCall(1, client))
						.a(new CleanupCallback(preferences, counter, 2));
				return;
			}
			default: {
				if (result.isSuccessful()) {
					preferences.edit().putBoolean("cleanupFcm", false).commit();
				}
				PushMigrator.completeCleanupStep(counter);
				return;
			}
		}
	}
}

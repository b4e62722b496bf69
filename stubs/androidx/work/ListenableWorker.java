// Stand-in for androidx.work's ListenableWorker (AAR-only): a worker and its Result (success, retry, failure).
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    /**
     * Drops the context and parameters, unlike androidx, where the worker keeps them for
     * getApplicationContext and getInputData.
     */
    public ListenableWorker(Context context, WorkerParameters params) {
    }

    public static final class Result {
        private static final Result RETRY = new Result("Retry", Data.EMPTY);
        private static final Result FAILURE = new Result("Failure", Data.EMPTY);

        public final String kind;
        public final Data outputData;

        private Result(String kind, Data outputData) {
            this.kind = kind;
            this.outputData = outputData;
        }

        public static Result success(Data outputData) {
            return new Result("Success", outputData);
        }

        public static Result retry() {
            return RETRY;
        }

        public static Result failure() {
            return FAILURE;
        }

        @Override
        public String toString() {
            return kind + " {" + outputData + "}";
        }
    }
}

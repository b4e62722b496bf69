// Stand-in for androidx.work's WorkerParameters (AAR-only): the input data and the attempt count of a run.
package androidx.work;

public final class WorkerParameters {
    private final Data inputData;
    private final int runAttemptCount;

    public WorkerParameters(Data inputData, int runAttemptCount) {
        this.inputData = inputData;
        this.runAttemptCount = runAttemptCount;
    }

    public Data getInputData() {
        return inputData;
    }

    public int getRunAttemptCount() {
        return runAttemptCount;
    }
}

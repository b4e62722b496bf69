package scheduling;

/** The SDK's scheduler. */
public final class TaskScheduler implements SchedulerProvider {
}

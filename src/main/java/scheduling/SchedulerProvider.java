package scheduling;

/** Schedules the SDK's background work. */
public interface SchedulerProvider {
}

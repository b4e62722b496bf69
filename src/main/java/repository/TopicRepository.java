package repository;

/** Topic subscriptions. */
public final class TopicRepository {
}

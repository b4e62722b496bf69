package functions;

/** A one-argument function: the store updates and mappers are applied through it. */
public interface Binding {
  Object apply(Object arg);
}

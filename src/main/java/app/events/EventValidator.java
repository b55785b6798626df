package app.events;

final class EventValidator {
  /** An event must not be null. */
  static void validate(final Object event) {
    if (event == null) {
      throw new NullPointerException("Null event");
    }
  }
}

package com.talratia.taz.scanner;

/**
 * Base for events carrying a fixed timestamp, set once at construction and never changed.
 */
public abstract class TimedEvent {

  /** The event timestamp. */
  protected final long timestamp;

  /**
   * Constructs a new TimedEvent object.
   * @param timestamp The event timestamp.
   */
  public TimedEvent(long timestamp) {
    this.timestamp = timestamp;
  }

  /**
   * @return The timestamp of this event.
   */
  @SuppressWarnings("unused")
  private long getTimestamp() {
    return timestamp;
  }
}

package com.talratia.taz.scanner;

/**
 * An ad hoc task.
 */
public interface Task {

  /**
   * Performs the task.
   */
  void execute();
}

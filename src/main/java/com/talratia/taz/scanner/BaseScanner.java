package com.talratia.taz.scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Basic implementation of a scanner, implements the outlet as an abstract method onStart,
 * which is invoked when the scanner actually starts.
 */
abstract class BaseScanner implements Scanner {

  /** The attribute sink to notify after new attributes are collected. */
  private AttributeSink listener;

  /** Holds collected attributes. */
  private JSONObject attributes;

  /**
   * Constructs a new BaseScanner.
   */
  public BaseScanner() {
    attributes = new JSONObject();
  }

  /**
   * Adds a new attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  private void putAttribute(String name, Object value) {
    // JSONException is swallowed, so a rejected name or value (such as a null name or a non-finite
    // double) leaves the attribute unset, and the caller gets no signal.
    try {
      attributes.put(name, value);
    } catch (JSONException e) { }
  }

  /**
   * Remembers the attribute sink and starts the scanner.
   * @param listener The attribute sink to notify after new attributes are collected.
   */
  @Override
  public final void collect(AttributeSink listener) {
    // flushAttributes uses this field, so it has to be set before onStart and before any later
    // stop.
    this.listener = listener;
    onStart();
  }

  /**
   * Adds a new double attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void putAttribute(String name, double value) {
    putAttribute(name, Double.valueOf(value));
  }

  /**
   * Adds a new integer attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void putAttribute(String name, int value) {
    putAttribute(name, Integer.valueOf(value));
  }

  /**
   * Adds a new string attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void putAttribute(String name, String value) {
    putAttribute(name, (Object) value);
  }

  /**
   * Adds a new JSON array attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void putAttribute(String name, JSONArray value) {
    putAttribute(name, (Object) value);
  }

  /**
   * Adds a new JSON object attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void putAttribute(String name, JSONObject value) {
    putAttribute(name, (Object) value);
  }

  /**
   * Adds a new boolean attribute.
   * @param name The name of the attribute.
   * @param value The value of the attribute.
   */
  public void putAttribute(String name, boolean value) {
    putAttribute(name, Boolean.valueOf(value));
  }

  /**
   * @return The name of this scanner.
   */
  @Override
  public String getName2() {
    // The default name is the fully qualified class name. The scanners shown override it with a
    // short tag.
    return getClass().getName();
  }

  /**
   * Called when the scanner starts.
   */
  protected abstract void onStart();

  /**
   * Called to stop scanning.
   */
  @Override
  public final void stop() {
    onStop();
  }

  /**
   * Called to stop a running scanner.
   */
  protected abstract void onStop();

  /**
   * Returns true, if this scanner is currently available/reachable. Shall be implemented
   * in subclasses.
   * @return true, if this scanner is currently available, false, if not. The default
   * implementation returns true.
   */
  @Override
  public boolean isAvailable() {
    return true;
  }

  /**
   * Empties the attribute list.
   */
  public void resetAttributes() {
    // This replaces the object rather than clearing it, so a JSONObject already handed to the sink
    // keeps its contents.
    attributes = new JSONObject();
  }

  /**
   * Informs about attribute(s) collected.
   */
  public final void flushAttributes() {
    // The sink receives the live object, not a copy, so later putAttribute calls made before a
    // reset change what it holds. This throws NullPointerException if collect was never called.
    listener.accept(attributes);
  }
}

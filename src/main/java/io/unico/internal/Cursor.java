package io.unico.internal;

/**
 * Holds a zero based index and its upper limit.
 */
public class Cursor {
  public int limit; //Upper limit for the index pointer.
  public int position; //The index pointer.
}

/*
 * Maps two content-type strings to enum constants through a table built once in a static block
 * from values(). fromValue finds a constant by its string, and toString gives that string back.
 */
package com.greedygame.android.engagement_window.model;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
  NATIVE("native"),
  FLOAT("float");

  private final String value;
  private static Map<String, ContentType> lookup = null;

  ContentType(String value) {
    this.value = value;
  }

  static {
    lookup = new HashMap<>();
    for (ContentType s : values()) {
      lookup.put(s.value, s);
    }
  }

  /**
   * Returns null for any string not in the table, including one that differs only in letter case.
   */
  public static ContentType fromValue(String value) {
    return lookup.get(value);
  }

  @Override
  public String toString() {
    return value;
  }
}

/*
 * Holds one option as a name and value, with optional extra text, a selected flag, a visible flag
 * and an integer priority. Each constructor sets only its own arguments, so the rest keep their
 * defaults: null strings, false flags and a priority of -1.
 */
package com.fenvetix.cashier.model;

/**
 * 通用的键值对选项类
 */
public class KeyValueOption {
  private String name;
  private String value;
  private String extra;
  private boolean selected;
  private boolean visible;
  /**
   * The -1 remains unless one of the two constructors taking pri or setPriority supplies another
   * value.
   */
  private int priority = -1;

  public KeyValueOption() {
  }
  public KeyValueOption(String name, String value) {
    this.name = name;
    this.value = value;
  }
  public KeyValueOption(String name, String value,int pri) {
    this.name = name;
    this.value = value;
    priority = pri;
  }
  public KeyValueOption(String name, String value, boolean selected) {
    this.name = name;
    this.value = value;
    this.selected = selected;
  }
  public KeyValueOption(String name, String value, String extra) {
    this.name = name;
    this.value = value;
    this.extra = extra;
  }

  /**
   * This is the only constructor that sets visible; with any other constructor it stays false
   * until setVisible is called.
   */
  public KeyValueOption(String name, String value, int pri, boolean vi) {
    this.name = name;
    this.value = value;
    priority = pri;
    visible = vi;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public boolean isSelected() {
    return selected;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }
}

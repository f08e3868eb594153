/*
 * Plain holder for a schedule's title that hides a null title from callers.
 */
package com.ralvalia.groot.main.model.entity;

public class Schedule {

  private String title;

  /**
   * 获取title，如果没有则返回空字符串
   */
  public String getTitle() {
    return title == null ? "" : title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}

// Stand-in for App Inventor's ComponentCategory.
package com.google.appinventor.components.common;

public enum ComponentCategory {
  EXTENSION
}

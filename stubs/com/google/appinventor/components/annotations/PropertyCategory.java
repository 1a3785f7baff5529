// Stand-in for App Inventor's PropertyCategory.
package com.google.appinventor.components.annotations;

public enum PropertyCategory {
  BEHAVIOR
}

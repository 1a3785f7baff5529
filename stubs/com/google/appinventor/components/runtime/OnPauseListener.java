// Stand-in for App Inventor's OnPauseListener.
package com.google.appinventor.components.runtime;

public interface OnPauseListener {
  void onPause();
}

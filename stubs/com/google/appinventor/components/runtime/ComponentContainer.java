// Stand-in for App Inventor's ComponentContainer.
package com.google.appinventor.components.runtime;

import android.app.Activity;

/** What a component is created on: the screen and the Activity it runs in. */
public interface ComponentContainer {
  Activity $context();

  Form $form();
}

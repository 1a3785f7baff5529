// Stand-in for App Inventor's Component.
package com.google.appinventor.components.runtime;

/** A component that an app creates on its screen. */
public interface Component {
}

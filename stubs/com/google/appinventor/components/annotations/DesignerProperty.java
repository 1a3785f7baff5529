// Stand-in for App Inventor's DesignerProperty.
package com.google.appinventor.components.annotations;

public @interface DesignerProperty {
  String defaultValue() default "";
  String editorType();
}

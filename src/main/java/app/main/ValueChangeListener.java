/*
 * Declares one callback taking a String id and a boolean fireAction flag.
 */
package app.main;

public interface ValueChangeListener
{
  void onValueChanged(String id, boolean fireAction);
}

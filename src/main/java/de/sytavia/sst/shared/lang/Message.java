/*
 * Coded message with parameters that renders itself for a locale, by default with its code.
 */
package de.sytavia.sst.shared.lang;

import java.util.Locale;

public interface Message<C extends MessageCode> {

  C getCode();

  Object[] getParameters();

  String toString(Locale locale, boolean withCode);

  default String toString(Locale locale){
    return toString(locale, true);
  }

}

package de.sytavia.sst.shared.lang;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Objects;

/**
 * Unique identification of a message.
 */
public interface MessageCode {

  String category();

  int number();

  /**
   * Add a shortcut for the importance of the message.
   */
  default MessageLevel level(){
    return null;
  }

  /**
   * @return {@code CATEGORY{number}} followed by the level shortcut, if any
   */
  default String asString(){
    return asString(true);
  }

  /**
   * @param includeLevel {@code true}-> attach the level of the message as short-cut.
   */
  default String asString(boolean includeLevel){
    final MessageLevel level=level();
    // Category "abc", number 12 and level WARN give "ABC0012W". The shared format is not
    // thread-safe, so each call formats with its own copy.
    return category().toUpperCase(Locale.ROOT)+((NumberFormat)MessageImpl.messageCodeFormat.clone()).format(number())+(includeLevel&&level!=null?level.shortcut():"");
  }

  default String bundleName(){
    // Built from the implementing class's package, e.g. category "Abc" gives
    // "<package>.abc_messages".
    return LangBaseUtils.getPackageName(getClass())+"."+category().toLowerCase(Locale.ROOT)+"_messages";
  }

  /**
   * @return the constant name for enums, otherwise {@link #asString}
   */
  default String bundleKey(){
    return this instanceof Enum?((Enum<?>)this).name():asString();
  }

  default boolean asStringEquals(MessageCode other){
    // asString never returns null, so a null other always compares unequal.
    return Objects.equals(asString(), other==null?null:other.asString());
  }

  default boolean equals(String code){
    // The comparison includes the level shortcut.
    return asString().equals(code);
  }

}

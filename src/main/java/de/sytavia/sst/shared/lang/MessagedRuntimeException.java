/*
 * Unchecked exception whose text comes from a Message rendered on each call: getMessage,
 * getLocalizedMessage and toString return the message's toString, while
 * getLocalizedMessage(Locale) renders it for the given locale.
 */
package de.sytavia.sst.shared.lang;

import java.util.Locale;

/**
 * Unchecked exception with a coded message.
 */
public class MessagedRuntimeException extends RuntimeException{

  protected final Message<?> message;

  public MessagedRuntimeException(Message<?> message, Throwable cause){
    super(cause);
    this.message=message;
  }

  public MessagedRuntimeException(MessageCode code, Throwable cause, Object... arguments){
    this(new MessageImpl<>(code, arguments), cause);
  }

  @Override
  public String getMessage(){
    return message.toString();
  }

  @Override
  public String getLocalizedMessage(){
    return getMessage();
  }

  public String getLocalizedMessage(Locale locale){
    return message.toString(locale);
  }

  @Override
  public String toString(){
    // Returns only the message text, without the class name that Throwable's toString would
    // prepend.
    return getMessage();
  }

}

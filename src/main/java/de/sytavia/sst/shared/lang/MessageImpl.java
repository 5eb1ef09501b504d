/*
 * Default Message holding a code and parameters, rendered by loading the ResourceBundle named by
 * the code through the code's class loader, formatting its entry with MessageFormat and prefixing
 * the code string. Message parameters are rendered first in the same locale. A missing bundle or
 * entry yields a fallback text with the code, the reason and each parameter instead of an
 * exception. The protected hooks processParameter, format, bundleLoader and fallbackMessage let
 * subclasses replace single steps.
 */
package de.sytavia.sst.shared.lang;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.function.Supplier;

/**
 * Create a message from an auxiliary {@link MessageCode} combined with some parameters.<br/>
 * E.g. this will be used if no other implementation of {@link Message} is available/accessible.
 */
public class MessageImpl<C extends MessageCode> implements Message<C>, Serializable{

  private static final long serialVersionUID=5276762526340835663L;

  private final C code;

  private final Object[] parameters;

  public MessageImpl(C code, Object... parameters){
    this.code=code;
    this.parameters=parameters;
  }

  public MessageImpl(Message<C> message){
    this(message.getCode(), message.getParameters());
  }

  @Override
  public C getCode(){
    return code;
  }

  @Override
  public Object[] getParameters(){
    return parameters;
  }

  @Override
  public int hashCode(){
    // The hash uses only the code, which stays consistent with equals because equal messages have
    // equal codes.
    return code.hashCode();
  }

  @Override
  public boolean equals(Object obj){
    if(obj==this)
      return true;
    if(!(obj instanceof MessageImpl))
      return false;
    final MessageImpl<?> other=(MessageImpl<?>)obj;
    // Parameters are compared element by element with equals, so arrays nested inside parameters
    // compare by identity.
    return Objects.equals(getCode(), other.getCode())&&Arrays.equals(getParameters(), other.getParameters());
  }

  @Override
  public String toString(){
    return toString(Locale.getDefault());
  }

  protected Object processParameter(Object parameter, Locale locale){
    if(parameter instanceof Message<?>)
      return ((Message<?>)parameter).toString(locale);
    return parameter;
  }

  protected Object[] processedParameters(Locale locale){
    Object[] parameters=this.parameters;
    if(parameters!=null)
      for(int i=parameters.length-1;i>=0;i--){
        final Object param=parameters[i];
        final Object o=processParameter(param, locale);
        if(o!=param){
          // Copy-on-write: the stored array is copied only when the first parameter actually
          // changes, so this message's own parameters are never modified and an unchanged message
          // returns the original array.
          if(parameters==this.parameters)
            parameters=Arrays.copyOf(this.parameters, this.parameters.length);
          parameters[i]=o;
        }
      }
    return parameters;
  }

  protected String fallbackMessage(Supplier<String> reason, Object[] parameters){
    final StringBuilder sb=new StringBuilder(code.asString());
    if(reason!=null){
      final String s=reason.get();
      if(s!=null&&s.length()>0)
        sb.append("[").append(s).append("]");
    }
    if(parameters!=null&&parameters.length>0){
      sb.append("; parameters:");
      for(int i=0;i<parameters.length;i++){
        String s;
        try{
          // A null parameter throws NullPointerException here and is listed by that exception's
          // text instead.
          s=parameters[i].toString();
        }catch(Exception e){
          s=e.toString();
        }
        sb.append("\n\t").append(i).append(": ").append(s);
      }
    }

    return sb.toString();
  }

  protected String format(String message, Object[] parameters){
    return MessageFormat.format(message, parameters);
  }

  protected ClassLoader bundleLoader(){
    return code.getClass().getClassLoader();
  }

  @Override
  public String toString(Locale locale, boolean withCode){
    if(locale==null)
      locale=Locale.getDefault();
    final Object[] parameters=processedParameters(locale);
    final ResourceBundle bundle;
    try{
      bundle=ResourceBundle.getBundle(code.bundleName(), locale, bundleLoader());
    }catch(MissingResourceException e){
      final Locale finalLocale=locale;
      // The reason is a supplier so its text is built only when fallbackMessage asks for it; the
      // locale is copied to an effectively final variable for the lambda.
      return fallbackMessage(() -> "bundle \""+code.bundleName()+"\" not available for the locale \""+finalLocale.toString()+"\"", parameters);
    }
    try{
      final String s=format(bundle.getString(code.bundleKey()), parameters);
      // A negative code number suppresses the code prefix even when withCode is true.
      return code.number()>=0&&withCode?code.asString()+": "+s:s;
    }catch(MissingResourceException e){
      final Locale finalLocale=locale;
      return fallbackMessage(() -> "no entry \""+code.bundleKey()+"\" in the bundle \""+code.bundleName()+"\" for the locale \""+finalLocale.toString()+"\"", parameters);
    }
  }

  /**
   * Use a minimum of totally 4 digits for numbers
   */
  static final NumberFormat messageCodeFormat;

  static{
    messageCodeFormat=new DecimalFormat();
    messageCodeFormat.setGroupingUsed(false);
    messageCodeFormat.setMaximumFractionDigits(0);
    // Without grouping or fraction digits and with at least four integer digits, 12 formats as
    // 0012 and 12345 stays 12345.
    messageCodeFormat.setMinimumIntegerDigits(4);
  }

}

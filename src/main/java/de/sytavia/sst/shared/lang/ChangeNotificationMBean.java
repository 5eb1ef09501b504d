/*
 * Standard emitter MBean that turns attribute writes into JMX AttributeChangeNotifications. Every
 * constructor hands the superclass a fresh NotificationBroadcasterSupport. setAttribute reads the
 * value before and after the write and compares them, and only an actual change is broadcast,
 * stamped with a number from the shared atomic sequence counter.
 */
package de.sytavia.sst.shared.lang;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;
import javax.management.StandardEmitterMBean;

/**
 * MBean that sends notifications when its attributes are changed
 */
public abstract class ChangeNotificationMBean extends StandardEmitterMBean {

  /**
   * Sequence numbers start at 1 because incrementAndGet runs before the first use, and the atomic
   * counter keeps them unique across concurrent writers.
   */
  private final AtomicLong notificationSequenceNumber = new AtomicLong();


  public <T> ChangeNotificationMBean(Class<T> mbeanInterface) {
    super(mbeanInterface, new NotificationBroadcasterSupport());
  }

  public <T> ChangeNotificationMBean(T implementation, Class<T> mbeanInterface) {
    super(implementation, mbeanInterface, new NotificationBroadcasterSupport());
  }

  public <T> ChangeNotificationMBean(T implementation, Class<T> mbeanInterface, boolean isMXBean) {
    super(implementation, mbeanInterface, isMXBean,new NotificationBroadcasterSupport());
  }

  @Override
  public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
    // The old value is read through getAttribute, so it is what the getter reports, not what was
    // last written.
    Object oldValue=getAttribute(attribute.getName());

    super.setAttribute(attribute);

    // The type is looked up in the MBean metadata; an attribute missing there yields a null type
    // in the notification rather than an error.
    final MBeanAttributeInfo attributeInfo=Arrays.stream(getMBeanInfo().getAttributes()).filter(ai -> Objects.equals(attribute.getName(),ai.getName())).findFirst().orElse(null);
    final String attributeType=attributeInfo!=null?attributeInfo.getType():null;

    Object newValue = getAttribute(attribute.getName());

    // deepEquals compares array values by content, so writing an equal value, or an equal array,
    // sends no notification.
    if (!Objects.deepEquals(oldValue, newValue)) {
      sendNotification(new AttributeChangeNotification(this, getNextNotificationSequenceNumber(), System.currentTimeMillis(),
          "Attribute value changed.", attribute.getName(), attributeType, oldValue, newValue));
    }
  }

  public long getNextNotificationSequenceNumber() {
    return notificationSequenceNumber.incrementAndGet();
  }

}

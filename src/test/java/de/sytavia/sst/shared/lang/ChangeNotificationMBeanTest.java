/*
 * Checks that a ChangeNotificationMBean subclass, changed through the generic setAttribute entry
 * point, sends an AttributeChangeNotification only when the value really changes. Counter hands
 * its management interface to the superclass constructor and keeps its state in a plain field. The
 * test registers a listener that collects notifications, sets the same value twice and inspects
 * the single notification.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeChangeNotification;
import javax.management.Notification;

import org.junit.jupiter.api.Test;

/**
 * A notification for each changed attribute, none for an unchanged one.
 */
class ChangeNotificationMBeanTest {

	/**
	 * Management interface whose getter and setter pair form the attribute addressed as Count; its
	 * int return type is what the notification reports as the attribute type.
	 */
	public interface CounterMBean {
		int getCount();

		void setCount(int count);
	}

	public static class Counter extends ChangeNotificationMBean implements CounterMBean {
		private int count;

		public Counter() {
			super(CounterMBean.class);
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public void setCount(int count) {
			this.count = count;
		}
	}

	@Test
	void notifiesOnlyWhenTheValueChanges() throws Exception {
		final Counter counter = new Counter();
		final List<Notification> notifications = new ArrayList<>();
		// Null filter and null handback, so every notification the bean sends lands in the list.
		counter.addNotificationListener((n, handback) -> notifications.add(n), null, null);

		counter.setAttribute(new Attribute("Count", 5));
		// The same 5 again; the expected count of one shows that this call sends nothing.
		counter.setAttribute(new Attribute("Count", 5));
		assertEquals(5, counter.getCount());
		assertEquals(1, notifications.size());
		final AttributeChangeNotification n = (AttributeChangeNotification) notifications.get(0);
		assertEquals("Count", n.getAttributeName());
		assertEquals("int", n.getAttributeType());
		// The old value 0 is the field's default before the first set, and the sequence numbering
		// starts at 1.
		assertEquals(0, n.getOldValue());
		assertEquals(5, n.getNewValue());
		assertEquals(1, n.getSequenceNumber());
		assertSame(counter, n.getSource());
	}
}

package de.sytavia.sst.shared.lang;

import java.util.Stack;

/**
 * implementation of stacked thread-local variables based on ThreadLocal
 *
 * @param <T> the type of the thread-local variables
 */

public class StackedThreadLocal<T> extends ThreadLocal {

	@Override
	public T get() {
		// peek throws EmptyStackException when nothing has been pushed on this thread.
		return (T) ((Stack) super.get()).peek();
	}

	@Override
	protected Stack<T> initialValue() {
		return new Stack<>();
	}

	@Override
	public void set(Object value) {
		// Setting null pops the top value instead of storing null, so each set(null) must follow
		// an earlier set or push.
		if (value == null) pop();
		else ((Stack) super.get()).push(value);
	}

	public void push(T value) {
		((Stack) super.get()).push(value);
	}

	public void pop() {
		((Stack) super.get()).pop();
	}
}

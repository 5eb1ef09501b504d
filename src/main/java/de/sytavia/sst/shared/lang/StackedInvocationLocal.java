package de.sytavia.sst.shared.lang;

import java.util.Stack;

/**
 * implementation of stacked local variables based on {@link InvocationLocal}
 *
 * @param <T> the type of the local variables
 */

public class StackedInvocationLocal<T> {

	private final InvocationLocal<Stack<T>> invocationLocal;

	/**
	 * Creates a stacked local variable.
	 *
	 * @see InvocationLocal
	 */

	public StackedInvocationLocal() {
		invocationLocal = new InvocationLocal<>();
	}

	/**
	 * Binds the specified value to a stacked variable within a scope, then, the operation to be executed is passed to this object and runs {@link Supplier1#get()}, then the the stacked value will be unbound again.
	 * <p>
	 * For different or the same value, the scoping-operation can be executed nested.
	 *
	 * @param value the stacked value in the scope
	 * @param op    the operation to execute within the scope
	 * @param <R>   the return-type of the scoped execution,
	 * @param <E>   the type of the possible exception as outcome of the operation
	 * @return the return-value of the scoped execution
	 * @throws E the possible exception as outcome of the operation
	 * @see #get()
	 */

	public <R, E extends Exception> R run(T value, Supplier1<R, E> op) throws E {
		// A new Stack is supplied in case no stack exists yet for this invocation.
		return invocationLocal.run(stack -> {
			// Nested calls push on top of the same stack, so get() returns the innermost value.
			stack.push(value);

			try {
				return op.get();
			} finally {
				// Popping in finally unbinds the value even when op throws, so the outer scope's
				// value is visible again afterwards.
				stack.pop();
			}
		}, Stack::new);
	}

	/**
	 * Binds the specified value to a stacked variable within a scope, then, the operation to be executed is passed to this object and runs {@link Runnable1#run()}, then the the stacked value will be unbound again.
	 * <p>
	 * For different or the same value, the scoping-operation can be executed nested.
	 *
	 * @param value the stacked value in the scope
	 * @param op    the operation to execute within the scope
	 * @param <E>   the type of the possible exception as outcome of the operation
	 * @throws E the possible exception as outcome of the operation
	 */

	public <E extends Exception> void runV(T value, Runnable1<E> op) throws E {
		// Adapts a void operation to run() by returning null as its result.
		run(value, () -> {
			op.run();
			return null;
		});
	}

	/**
	 * Returns the current value of this stacked variable.
	 *
	 * @return the current value or null, if no value is bound to the variable
	 * @see #run(Object, Supplier1)
	 */

	public T get() {
		Stack<T> stack = this.invocationLocal.get();
		// Returns null both when no stack exists yet and when every scope has already ended.
		return stack == null || stack.isEmpty() ? null : stack.peek();
	}
}

/*
 * Tests three scoped holders. InvocationLocal shares one value, created by the outermost run, with
 * all nested runs and drops it afterwards. StackedInvocationLocal sets a value for one call and
 * restores the outer one, and StackedThreadLocal keeps a stack for each thread. Each test checks
 * the value outside the scope as well, including after a failing call.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * Values scoped to an invocation or to a thread, nested.
 */
class ScopedValuesTest {

	@Test
	void invocationLocalSharesOneValueWithNestedCallsAndDropsIt() throws Exception {
		final InvocationLocal<StringBuilder> local = new InvocationLocal<>();
		final AtomicInteger created = new AtomicInteger();
		final String r = local.run(outer -> local.run(inner -> {
			assertSame(outer, inner);
			assertSame(outer, local.get());
			return inner.append("x").toString();
		}, () -> new StringBuilder(String.valueOf(created.incrementAndGet()))), () -> new StringBuilder(String.valueOf(created.incrementAndGet())));
		assertEquals("1x", r);
		assertNull(local.get());

		assertThrows(IOException.class, () -> local.runV(sb -> {
			throw new IOException();
		}, StringBuilder::new));
		assertNull(local.get());
	}

	@Test
	void stackedInvocationLocalRestoresTheOuterValue() {
		final StackedInvocationLocal<String> local = new StackedInvocationLocal<>();
		assertNull(local.get());
		final String r = local.run("outer", () -> {
			// A failing inner run still restores outer for the code that follows it.
			assertThrows(IllegalStateException.class, () -> local.runV("failing", () -> {
				throw new IllegalStateException();
			}));
			return local.run("inner", local::get) + "/" + local.get();
		});
		assertEquals("inner/outer", r);
		assertNull(local.get());
	}

	@Test
	void stackedThreadLocalPushesAndPopsPerThread() throws Exception {
		final StackedThreadLocal<String> local = new StackedThreadLocal<>();
		local.push("a");
		local.set("b");
		assertEquals("b", local.get());
		final AtomicReference<Throwable> other = new AtomicReference<>();
		final Thread thread = new Thread(() -> {
			try {
				local.get();
			} catch (Throwable t) {
				other.set(t);
			}
		});
		thread.start();
		thread.join();
		// Each thread has its own stack, so the new thread sees an empty one and get throws.
		assertTrue(other.get() instanceof EmptyStackException);
		// After set(null), a is visible again, and a single pop then leaves the stack empty, so
		// get fails.
		local.set(null);
		assertEquals("a", local.get());
		local.pop();
		assertThrows(EmptyStackException.class, local::get);
	}
}

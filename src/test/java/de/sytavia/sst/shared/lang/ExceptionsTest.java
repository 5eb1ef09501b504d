/*
 * Tests the exception helpers of LangBaseUtils: rethrowing any throwable without declaring it,
 * masking checked ones in RuntimeMaskedException, narrowing to declared types and unwrapping
 * InvocationTargetException. It also walks all related throwables, combines two failures with
 * suppress and prints a cause chain. Each check compares identities, so the helpers must pass on
 * the same instance.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Rethrowing, unwrapping, combining and printing exceptions.
 */
class ExceptionsTest {

	@Test
	void rethrowsUnwrapsAndMasks() {
		final IOException io = new IOException("io");
		// A checked exception leaves throwException unchanged, although the lambda declares
		// nothing.
		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.throwException(io)));
		final Throwable odd = new Throwable("odd");
		// A bare Throwable that is neither an Exception nor an Error comes out wrapped in a
		// RuntimeException.
		assertSame(odd, assertThrows(RuntimeException.class, () -> LangBaseUtils.throwException(odd)).getCause());

		final RuntimeMaskedException masked = assertThrows(RuntimeMaskedException.class, () -> LangBaseUtils.throwRuntimeException(io));
		assertSame(io, masked.getCause());
		// Wrapping a RuntimeMaskedException again does not nest: the cause is still the original
		// IOException.
		assertSame(io, new RuntimeMaskedException(masked).getCause());

		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.throwTyped(io, SQLException.class, IOException.class)));
		// IOException is not among the allowed types here, so it is masked instead.
		assertSame(io, assertThrows(RuntimeMaskedException.class, () -> LangBaseUtils.throwTyped(io, SQLException.class)).getCause());

		// Nested InvocationTargetExceptions are unwrapped down to the innermost target.
		assertSame(io, LangBaseUtils.getTargetException(new InvocationTargetException(new InvocationTargetException(io))));
		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.invoke(() -> {
			throw new InvocationTargetException(io);
		})));

		assertSame(io, assertThrows(RuntimeMaskedException.class, () -> LangBaseUtils.noCheckedExceptions(() -> {
			throw io;
		})).getCause());
		assertEquals("v", LangBaseUtils.noCheckedExceptions(() -> "v"));
	}

	@Test
	void getThrowablesFollowsCausesNextExceptionsAndTargetsOnce() {
		final SQLException next = new SQLException("next");
		final SQLException sql = new SQLException("sql");
		sql.setNextException(next);
		final IOException cause = new IOException("cause", sql);
		final InvocationTargetException root = new InvocationTargetException(cause);
		final List<Throwable> all = new ArrayList<>();
		LangBaseUtils.getThrowables(root).forEach(all::add);
		// The order is the root, its target, that target's cause, and the SQL next exception, each
		// visited once.
		assertEquals(Arrays.asList(root, cause, sql, next), all);
	}

	@Test
	void suppressKeepsTheStrongerThrowablePrimary() {
		final IOException io = new IOException();
		final AssertionError assertion = new AssertionError();
		// An Error outranks an exception: the error becomes primary and the exception is added to
		// it as suppressed.
		assertSame(assertion, LangBaseUtils.suppress(io, assertion));
		assertSame(io, assertion.getSuppressed()[0]);

		final IOException first = new IOException("first");
		final IOException second = new IOException("second");
		// Between two exceptions the first stays primary.
		assertSame(first, LangBaseUtils.suppress(first, second));
		assertSame(second, first.getSuppressed()[0]);

		// With prioritizeVmErrors only a VirtualMachineError outranks an exception.
		final IOException io2 = new IOException();
		assertSame(io2, LangBaseUtils.suppress(io2, new AssertionError(), true));
		final OutOfMemoryError oom = new OutOfMemoryError();
		assertSame(oom, LangBaseUtils.suppress(io2, oom, true));

		// A null on either side returns the other, and the same throwable passed twice is returned
		// as it is.
		assertSame(io, LangBaseUtils.suppress(null, io));
		assertSame(io, LangBaseUtils.suppress(io, null));
		assertSame(io, LangBaseUtils.suppress(io, io));
	}

	@Test
	void printStackTraceWritesTheCauseChain() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		LangBaseUtils.printStackTrace(new RuntimeException("outer", new IOException("inner")), new PrintStream(out, true));
		final String s = out.toString();
		// The output follows the JDK layout: a header line, tab-indented frames and a Caused by
		// line.
		assertTrue(s.startsWith("java.lang.RuntimeException: outer"), s);
		assertTrue(s.contains("\tat "), s);
		assertTrue(s.contains("Caused by: java.io.IOException: inner"), s);
	}
}

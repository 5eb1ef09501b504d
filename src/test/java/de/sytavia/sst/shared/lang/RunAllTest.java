/*
 * Tests the helpers that run or close a series of elements. Each element runs even after an
 * earlier one fails, the first failure is thrown, and later failures are added to it as
 * suppressed. Overloads narrow the thrown type to one or three declared exception classes, take a
 * failure from before the run, or mask checked failures. The shared log records which elements
 * actually ran.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

/**
 * runAll, runAllT, runAllUnchecked and closeAll run every element and keep the first failure.
 */
class RunAllTest {

	private final List<String> log = new ArrayList<>();

	@Test
	void closeAllClosesEveryElementAndSuppressesLaterFailures() {
		final IOException first = new IOException("first");
		final IOException second = new IOException("second");
		// The null element is skipped; the first failure is thrown and the second is attached
		// under it.
		final Exception e = assertThrows(IOException.class, () -> LangBaseUtils.closeAll(
			() -> {
				log.add("a");
				throw first;
			},
			null,
			() -> log.add("b"),
			() -> {
				log.add("c");
				throw second;
			}));
		assertSame(first, e);
		assertArrayEquals(new Throwable[]{second}, first.getSuppressed());
		// b ran although a had already failed.
		assertEquals(Arrays.asList("a", "b", "c"), log);
	}

	@Test
	void closeAllKeepsAPassedErrorPrimary() throws Exception {
		final IOException given = new IOException("given");
		final IOException failure = new IOException("close");
		// A passed-in exception stays primary, and the close failure is attached to it.
		assertSame(given, assertThrows(IOException.class, () -> LangBaseUtils.closeAll(given, (AutoCloseable) () -> {
			throw failure;
		})));
		assertSame(failure, given.getSuppressed()[0]);
		LangBaseUtils.closeAll(() -> log.add("closed"));
		assertEquals(Arrays.asList("closed"), log);
	}

	@Test
	void runAllNarrowsToTheExceptionType() {
		final IOException io = new IOException();
		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.runAll(IOException.class, () -> log.add("1"), () -> {
			throw io;
		}, () -> log.add("3"))));
		assertEquals(Arrays.asList("1", "3"), log);
	}

	@Test
	void runAllNarrowsToThreeExceptionTypes() {
		final InterruptedException interrupted = new InterruptedException();
		final TimeoutException timeout = new TimeoutException();
		assertSame(interrupted, assertThrows(InterruptedException.class, () -> LangBaseUtils.<IOException, InterruptedException, TimeoutException> runAll(
			IOException.class, InterruptedException.class, TimeoutException.class, () -> log.add("1"), () -> {
				throw interrupted;
			}, () -> {
				throw timeout;
			})));
		// Both exceptions belong to allowed types; the first stays primary with the second
		// suppressed under it.
		assertSame(timeout, interrupted.getSuppressed()[0]);
		assertEquals(Arrays.asList("1"), log);
	}

	@Test
	void runAllTLetsAnErrorOutrankAGivenException() {
		final IOException given = new IOException();
		final AssertionError error = new AssertionError();
		final List<RunnableT> runnables = Arrays.asList(() -> {
			throw error;
		}, null);
		// An Error thrown by a runnable outranks the passed-in exception, which becomes
		// suppressed; the null element is skipped.
		assertSame(error, assertThrows(AssertionError.class, () -> LangBaseUtils.runAllT(given, runnables)));
		assertSame(given, error.getSuppressed()[0]);
	}

	@Test
	void runAllUncheckedMasksACheckedError() {
		final IOException given = new IOException();
		assertSame(given, assertThrows(RuntimeMaskedException.class,
			() -> LangBaseUtils.runAllUnchecked(given, Arrays.asList(() -> log.add("ran")))).getCause());
		assertEquals(Arrays.asList("ran"), log);
	}
}

package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

/**
 * The Try / TryT chain: Catch, CatchAndThrowOn, Finally, MapErrors and Run.
 */
class TryTest {

	private final List<String> log = new ArrayList<>();

	@Test
	void catchGivesTheResultAndFinallyRuns() {
		final int r = LangBaseUtils.Try(() -> Integer.parseInt("x")).Catch(t -> -1).Finally(() -> log.add("finally")).Run();
		assertEquals(-1, r);
		assertEquals(Arrays.asList("finally"), log);
	}

	@Test
	void checkedExceptionPassesRunAsItIs() {
		final IOException io = new IOException();
		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.Try(() -> {
			throw io;
		}, IOException.class).CatchAndThrowOn(t -> log.add("caught")).Run()));
		assertEquals(1, log.size());

		// Narrowed to RuntimeException, a checked failure leaves masked.
		assertSame(io, assertThrows(RuntimeMaskedException.class, () -> LangBaseUtils.Try(() -> {
			throw io;
		}, IOException.class).MapErrorsToRuntimeException().Run()).getCause());
	}

	@Test
	void tryTRunsAVoidChainAndMapsItsErrors() {
		final IllegalStateException mapped = new IllegalStateException();
		assertSame(mapped, assertThrows(IllegalStateException.class, () -> LangBaseUtils.TryT(() -> {
			throw new IOException();
		}).Finally(() -> log.add("finally")).MapErrors(t -> mapped).Run()));
		assertEquals(Arrays.asList("finally"), log);
	}

	@Test
	void catchStillThrowsAnUnsuppressibleErrorAfterTheHandler() {
		final AssertionError error = new AssertionError();
		assertSame(error, assertThrows(AssertionError.class, () -> LangBaseUtils.Try(() -> {
			throw error;
		}).Catch(t -> log.add("handled")).Run()));
		assertEquals(Arrays.asList("handled"), log);

		// With prioritizeVmErrors an AssertionError is an ordinary failure that Catch drops.
		assertEquals("caught", LangBaseUtils.Try(() -> {
			throw new AssertionError();
		}, true).Catch(t -> "caught").Run());
	}

	@Test
	void mapErrorsLeavesTheErrorWhenEveryMapperReturnsNull() {
		final IOException io = new IOException();
		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.Try(() -> {
			throw io;
		}, IOException.class).MapErrors(t -> null, IOException.class, t -> null, IOException.class).Run()));

		final AssertionError error = new AssertionError();
		assertSame(error, assertThrows(AssertionError.class, () -> LangBaseUtils.Try(() -> {
			throw error;
		}).MapErrors(t -> new IllegalStateException()).Run()));
	}

	@Test
	void failuresOfHandlersAndFinally() throws Exception {
		// A failing Finally after a successful operation is what Run throws.
		final IOException fin = new IOException("finally");
		assertSame(fin, assertThrows(IOException.class, () -> LangBaseUtils.Try(() -> "ok", IOException.class).Finally(() -> {
			throw fin;
		}).Run()));

		// A failing CatchAndThrowOn handler is suppressed under the original error.
		final IOException io = new IOException();
		final IllegalStateException handler = new IllegalStateException();
		assertSame(io, assertThrows(IOException.class, () -> LangBaseUtils.Try(() -> {
			throw io;
		}, IOException.class).CatchAndThrowOn(t -> {
			throw handler;
		}).Run()));
		assertSame(handler, io.getSuppressed()[0]);

		// A failing Catch handler replaces an ordinary error.
		final IllegalStateException replaced = new IllegalStateException();
		assertSame(replaced, assertThrows(IllegalStateException.class, () -> LangBaseUtils.Try(() -> {
			throw new IOException();
		}, IOException.class).Catch(t -> {
			throw replaced;
		}).Run()));

		// A Catch handler for three exception types may throw the third.
		final TimeoutException timeout = new TimeoutException();
		assertSame(timeout, assertThrows(TimeoutException.class, () -> LangBaseUtils.Try(() -> {
			throw new IOException();
		}, IOException.class).<IOException, InterruptedException, TimeoutException> Catch(t -> {
			throw timeout;
		}, IOException.class, InterruptedException.class, TimeoutException.class).Run()));

		// The two-argument Finally sees the result and the error and replaces the result.
		assertEquals("ok!", LangBaseUtils.Try(() -> "ok", IOException.class).Finally((r, t) -> t == null ? r + "!" : r).Run());
	}
}

/*
 * Checks LangBaseUtils helpers, ThreeState, forceGetSystemProperty and CachedPatternMatcher
 * through their observable results. The shared log list records calls made by suppliers, consumers
 * and an overridden matches hook, so assertions can tell which callbacks ran and how often. JUnit
 * creates a fresh instance for each test by default, so log starts empty in every test.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Small value helpers, three-valued logic, required system properties and the pattern rule.
 */
class ValuesTest {

	private final List<String> log = new ArrayList<>();

	@Test
	void firstNotNullAndFirstMatchingStopAtTheFirstHit() {
		// The third supplier would add to log, so the empty log afterwards shows that evaluation
		// stops at "a", the first non-null result.
		assertEquals("a", LangBaseUtils.firstNotNull(() -> null, () -> "a", () -> {
			log.add("called");
			return "b";
		}));
		assertTrue(log.isEmpty());
		// firstMatching returns the first supplied value that passes the predicate, here "bb" with
		// length 2, and yields null when nothing passes.
		assertEquals("bb", LangBaseUtils.firstMatching(s -> s.length() > 1, () -> "a", () -> "bb"));
		assertNull(LangBaseUtils.firstMatching(s -> false, () -> "a"));
	}

	@Test
	void smallHelpers() {
		// A null supplier result never reaches the consumer, so only "set" lands in log.
		LangBaseUtils.copyIfSet(() -> (String) null, log::add);
		LangBaseUtils.copyIfSet(() -> "set", log::add);
		assertEquals(Arrays.asList("set"), log);

		// Duplicates collapse and input order does not matter: three array entries give a
		// two-element set, and an empty array gives an empty set.
		assertEquals(EnumSet.of(MessageLevel.INFO, MessageLevel.ERROR), LangBaseUtils.setOf(new MessageLevel[]{MessageLevel.ERROR, MessageLevel.INFO, MessageLevel.ERROR}));
		assertEquals(EnumSet.noneOf(MessageLevel.class), LangBaseUtils.setOf(new MessageLevel[0]));

		// null sorts before any value and two nulls compare as equal.
		assertTrue(LangBaseUtils.compare(null, "a") < 0);
		assertTrue(LangBaseUtils.compare("a", null) > 0);
		assertEquals(0, LangBaseUtils.compare((String) null, null));
		assertTrue(LangBaseUtils.compare("a", "b") < 0);

		assertEquals("d", LangBaseUtils.defaultIfNull(null, "d"));
		assertEquals("v", LangBaseUtils.defaultIfNull("v", "d"));

		// callerOfThis is itself a ValuesTest method, so the expected class is the same whether
		// getCaller reports the direct caller or the frame above it.
		assertEquals(ValuesTest.class, callerOfThis());
	}

	private static Class<?> callerOfThis() {
		return LangBaseUtils.getCaller();
	}

	@Test
	void forceGetSystemPropertyRequiresAValue() {
		System.setProperty("app.mode", "batch");
		try {
			assertEquals("batch", LangBaseUtils.forceGetSystemProperty("app.mode"));
			// An empty value counts as missing just like an absent one, and the message quotes the
			// property name.
			System.setProperty("app.mode", "");
			assertEquals("system-property \"app.mode\" not set",
				assertThrows(MissingValueException.class, () -> LangBaseUtils.forceGetSystemProperty("app.mode")).getMessage());
		} finally {
			// Clearing in finally keeps the property from leaking into other tests in the same
			// JVM; the last assertion then covers the absent case.
			System.clearProperty("app.mode");
		}
		assertThrows(MissingValueException.class, () -> LangBaseUtils.forceGetSystemProperty("app.mode"));
	}

	@Test
	void threeState() throws Exception {
		// null maps to UNKNOWN; the two-argument form yields FALSE for (true, false) and UNKNOWN
		// for (false, true), and the ordering is FALSE, TRUE, UNKNOWN.
		assertSame(ThreeState.UNKNOWN, ThreeState.fromBoolean(null));
		assertSame(ThreeState.TRUE, ThreeState.fromBoolean(true));
		assertSame(ThreeState.FALSE, ThreeState.fromBooleans(true, false));
		assertSame(ThreeState.UNKNOWN, ThreeState.fromBooleans(false, true));
		assertEquals("unknown", ThreeState.UNKNOWN.toString());
		assertTrue(ThreeState.FALSE.compareTo(ThreeState.TRUE) < 0 && ThreeState.TRUE.compareTo(ThreeState.UNKNOWN) < 0);

		// A deserialized copy is a new instance that still finds its constant in a hash set.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(ThreeState.TRUE);
		}
		final Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(new HashSet<>(Arrays.asList(ThreeState.TRUE, ThreeState.FALSE)).contains(copy));
	}

	@Test
	void cachedPatternMatcherMatchesWholeNamesAndCaches() {
		// The patterns are "a.*" and "b|c", with a null and an empty entry passed alongside them.
		// The override logs every name that reaches real matching, so the log shows which calls
		// the cache answered.
		final CachedPatternMatcher matcher = new CachedPatternMatcher("rule", "a.*", null, "", "b|c") {
			@Override
			protected boolean matches(java.util.regex.Pattern pattern, String name) {
				log.add(name);
				return super.matches(pattern, name);
			}
		};
		// Whole names must match: "xb" contains "b" yet fails. The repeated "abc" comes from the
		// cache, so log holds three names; after clear, "abc" is evaluated again, giving four.
		assertTrue(matcher.matches("abc"));
		assertTrue(matcher.matches("c"));
		assertFalse(matcher.matches("xb"));
		assertTrue(matcher.matches("abc"));
		assertEquals(Arrays.asList("abc", "c", "xb"), log);
		matcher.clear();
		assertTrue(matcher.matches("abc"));
		assertEquals(4, log.size());
		// toString returns the name passed as the first constructor argument.
		assertEquals("rule", matcher.toString());

		// A matcher built with only a name accepts "" and rejects "a".
		final CachedPatternMatcher empty = new CachedPatternMatcher("empty");
		assertTrue(empty.matches(""));
		assertFalse(empty.matches("a"));
	}
}

/*
 * Tests coded messages. A MessageCode builds a code string from its category, number and level,
 * and derives a bundle name. MessageImpl renders the bundle text for a locale with its parameters,
 * and a nested message parameter is rendered too. A missing bundle or key yields a fallback text
 * naming what was missing.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Coded messages rendered from their resource bundle, or a fallback text.
 */
class MessageTest {

	enum TestCode implements MessageCode {
		/**
		 * HELLO carries a level, shown as the trailing W of its code, while the others have none;
		 * UNKNOWN has no key in the bundle.
		 */
		HELLO(12, MessageLevel.WARN), NESTED(7, null), UNKNOWN(3, null);

		private final int number;
		private final MessageLevel level;

		TestCode(int number, MessageLevel level) {
			this.number = number;
			this.level = level;
		}

		@Override
		public String category() {
			return "Test";
		}

		@Override
		public int number() {
			return number;
		}

		@Override
		public MessageLevel level() {
			return level;
		}
	}

	/**
	 * Its category leads to a bundle name that cannot be loaded.
	 */
	enum NoBundle implements MessageCode {
		GONE;

		@Override
		public String category() {
			return "none";
		}

		@Override
		public int number() {
			return 1;
		}
	}

	@Test
	void rendersFromTheBundle() {
		// The category is upper-cased, the number padded to four digits, and the initial of the
		// level appended.
		assertEquals("TEST0012W", TestCode.HELLO.asString());
		assertEquals("de.sytavia.sst.shared.lang.test_messages", TestCode.HELLO.bundleName());
		final MessageImpl<TestCode> message = new MessageImpl<>(TestCode.HELLO, "Ann");
		assertEquals("TEST0012W: Hello Ann", message.toString(Locale.ROOT));
		// The false flag leaves the code prefix out.
		assertEquals("Hello Ann", message.toString(Locale.ROOT, false));
		assertEquals("Hallo Ann", message.toString(Locale.GERMAN, false));
		// The nested message is rendered as its full text, prefix included, inside the outer one.
		assertEquals("TEST0007: Inner: TEST0012W: Hello Bob", new MessageImpl<>(TestCode.NESTED, new MessageImpl<>(TestCode.HELLO, "Bob")).toString(Locale.ROOT));
	}

	@Test
	void fallsBackWhenTheBundleOrTheKeyIsMissing() {
		// The key is the enum name. The fallback names the bundle and the empty locale string of
		// Locale.ROOT, then lists each parameter by index.
		assertEquals("TEST0003[no entry \"UNKNOWN\" in the bundle \"de.sytavia.sst.shared.lang.test_messages\" for the locale \"\"]; parameters:\n\t0: x",
			new MessageImpl<>(TestCode.UNKNOWN, "x").toString(Locale.ROOT));
		assertEquals("NONE0001[bundle \"de.sytavia.sst.shared.lang.none_messages\" not available for the locale \"\"]",
			new MessageImpl<>(NoBundle.GONE).toString(Locale.ROOT));
	}

	@Test
	void codeAndBundleNameIgnoreTheDefaultLocale() {
		final MessageCode code = new MessageCode() {
			@Override
			public String category() {
				return "Ini";
			}

			@Override
			public int number() {
				return 1;
			}
		};
		final Locale previous = Locale.getDefault();
		// Turkish upper-cases i to a dotted capital I, so a conversion in the default locale would
		// not give INI; the expected values require locale-independent case conversion.
		Locale.setDefault(new Locale("tr"));
		try {
			assertEquals("INI0001", code.asString());
			assertEquals("de.sytavia.sst.shared.lang.ini_messages", code.bundleName());
		} finally {
			Locale.setDefault(previous);
		}
	}

	@Test
	void exceptionCarriesTheRenderedMessage() {
		final Locale previous = Locale.getDefault();
		Locale.setDefault(Locale.ROOT);
		try {
			final IllegalStateException cause = new IllegalStateException();
			final MessagedRuntimeException e = new MessagedRuntimeException(TestCode.HELLO, cause, "Ann");
			// getMessage uses the default locale, set to ROOT here, while getLocalizedMessage
			// takes an explicit one; the code prefix is the same in both.
			assertEquals("TEST0012W: Hello Ann", e.getMessage());
			assertEquals("TEST0012W: Hallo Ann", e.getLocalizedMessage(Locale.GERMAN));
			assertSame(cause, e.getCause());
		} finally {
			Locale.setDefault(previous);
		}
	}
}

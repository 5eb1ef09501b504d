/*
 * Tests LangBaseUtils.clone, which copies an object graph through a registry of cloners keyed by
 * class. The default cloners copy collections, maps, arrays and mutable values such as
 * StringBuilder and Date, while strings and boxed numbers come back as the same instance. Sorted
 * sets keep their comparator, and EnumSets are copied. A child registry over DEFAULT_CLONERS can
 * add a PropertyCopyingCloner for a bean, and objects with no known way to copy are rejected.
 */
package de.sytavia.sst.shared.lang;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * Deep cloning through DEFAULT_CLONERS and the cloner classes.
 */
class CloneTest {

	/**
	 * A bean with one property and no clone method, used both as an object that cannot be copied
	 * and as the target of a property-copying cloner.
	 */
	public static class Bean {
		private List<String> tags;

		public List<String> getTags() {
			return tags;
		}

		public void setTags(List<String> tags) {
			this.tags = tags;
		}
	}

	@Test
	void clonesNestedCollectionsDeeply() {
		final Map<String, int[]> map = new HashMap<>();
		map.put("k", new int[]{1, 2});
		final StringBuilder builder = new StringBuilder("sb");
		final Set<Date> dates = new HashSet<>(Collections.singleton(new Date(0)));
		final List<Object> list = new ArrayList<>(Arrays.asList(map, builder, dates, "s", 1, new String[]{"a"}));

		final List<Object> copy = LangBaseUtils.clone(list);
		assertNotSame(list, copy);
		final Map<?, ?> mapCopy = (Map<?, ?>) copy.get(0);
		assertNotSame(map, mapCopy);
		// The int array inside the map is a new array with equal contents.
		assertNotSame(map.get("k"), mapCopy.get("k"));
		assertArrayEquals(map.get("k"), (int[]) mapCopy.get("k"));
		assertNotSame(builder, copy.get(1));
		assertEquals("sb", copy.get(1).toString());
		final Date date = ((Set<Date>) copy.get(2)).iterator().next();
		assertEquals(new Date(0), date);
		assertNotSame(dates.iterator().next(), date);
		// Immutable values are shared: the copy holds the same string and the same boxed integer
		// instance.
		assertSame("s", copy.get(3));
		assertSame(list.get(4), copy.get(4));
		// The String array keeps its component type instead of turning into Object[].
		assertEquals(String[].class, copy.get(5).getClass());
	}

	@Test
	void keepsSortOrderAndEnumSets() {
		final SortedSet<String> sorted = new TreeSet<>(Collections.reverseOrder());
		sorted.addAll(Arrays.asList("a", "c", "b"));
		final SortedSet<String> copy = LangBaseUtils.clone(sorted);
		assertNotSame(sorted, copy);
		// The copy keeps the reverse comparator, so iteration still runs c, b, a.
		assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<>(copy));

		final EnumSet<MessageLevel> levels = EnumSet.of(MessageLevel.WARN);
		final EnumSet<MessageLevel> levelsCopy = LangBaseUtils.clone(levels);
		assertNotSame(levels, levelsCopy);
		assertEquals(levels, levelsCopy);
	}

	@Test
	void copiesBeanPropertiesThroughARegisteredCloner() {
		// A child registry that falls back to the default cloners for every class it does not
		// register itself.
		final ClassKeyedRegistry<Object, LangBaseUtils.Cloner<?>> cloners = new ClassKeyedRegistry<>(LangBaseUtils.DEFAULT_CLONERS);
		cloners.register(Bean.class, new LangBaseUtils.PropertyCopyingCloner<Bean>() {
			@Override
			protected Bean newInstance(Bean template) {
				return new Bean();
			}
		});
		final Bean bean = new Bean();
		bean.setTags(new ArrayList<>(Arrays.asList("x")));
		final Bean copy = LangBaseUtils.clone(bean, cloners);
		assertNotSame(bean, copy);
		// Property values are passed over as they are.
		assertSame(bean.getTags(), copy.getTags());
	}

	@Test
	void rejectsObjectsWithoutAPublicClone() {
		assertThrows(IllegalArgumentException.class, () -> LangBaseUtils.clone(new Object()));
		assertThrows(IllegalArgumentException.class, () -> LangBaseUtils.clone(new Bean()));
		final Object shared = new Object();
		// Built with false, the ObjectCloner hands back the same object instead of rejecting it,
		// and a null registry is accepted.
		assertSame(shared, new LangBaseUtils.ObjectCloner(false).clone(shared, null));
		assertNull(LangBaseUtils.clone((Object) null));
	}
}

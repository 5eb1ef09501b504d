import de.sytavia.sst.shared.lang.LangBaseUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses the library as a caller would and prints what came back.
 */
public class Example {

	public static void main(String[] args) {
		// Try / Catch / Finally: the handler's value becomes the result, Finally runs anyway.
		final int parsed = LangBaseUtils.Try(() -> Integer.parseInt("not a number"))
			.Catch(error -> {
				System.out.println("caught: " + error);
				return -1;
			})
			.Finally(() -> System.out.println("finally ran"))
			.Run();
		System.out.println("result: " + parsed);

		// closeAll closes every closeable, throws the first failure and suppresses the later ones.
		try {
			LangBaseUtils.closeAll(
				() -> System.out.println("closing a"),
				() -> {
					throw new IOException("b failed");
				},
				() -> System.out.println("closing c"),
				() -> {
					throw new IOException("d failed");
				});
		} catch (Exception e) {
			System.out.println("closeAll threw: " + e + ", suppressed: " + Arrays.toString(e.getSuppressed()));
		}

		// clone copies nested collections deeply.
		final Map<String, List<String>> original = new HashMap<>();
		original.put("fruit", new ArrayList<>(Arrays.asList("apple", "pear")));
		final Map<String, List<String>> copy = LangBaseUtils.clone(original);
		copy.get("fruit").add("plum");
		System.out.println("original: " + original + ", clone: " + copy);
	}
}

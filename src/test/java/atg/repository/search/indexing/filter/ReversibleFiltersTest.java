package atg.repository.search.indexing.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import atg.repository.search.indexing.ValueAndSecurity;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The joining filters (concat, uniqueword) and their reverse, which splits a joined value back into values. */
class ReversibleFiltersTest {
  static ValueAndSecurity[] values(String... pValues) {
    ValueAndSecurity[] result = new ValueAndSecurity[pValues.length];
    for (int i = 0; i < pValues.length; i++)
      result[i] = new ValueAndSecurity(pValues[i], null, "scheme" + i);
    return result;
  }

  /** Each value with its scheme, "value@scheme". */
  static List<String> show(ValueAndSecurity[] pValues) {
    List<String> result = new ArrayList<>();
    for (ValueAndSecurity value : pValues)
      result.add(value.getValue() + "@" + value.getScheme());
    return result;
  }

  @Test
  void concatJoinsWithTheFirstValuesSchemeAndReverseSplitsInTheSameMode() {
    ConcatFilter concat = new ConcatFilter();
    ValueAndSecurity[] joined = concat.filter("p", values("a b", "say \"hi\"", "c"));
    assertEquals(List.of("\"a b\" \"say \"\"hi\"\"\" c@scheme0"), show(joined));
    // every piece keeps the joined value's scheme; entries without a value give nothing
    ValueAndSecurity[] twice = { joined[0], new ValueAndSecurity(null, null, "none"), joined[0] };
    assertEquals(List.of("a b@scheme0", "say \"hi\"@scheme0", "c@scheme0", "a b@scheme0", "say \"hi\"@scheme0", "c@scheme0"),
                 show(concat.reverseFilter("p", twice)));
    assertEquals(List.of("@null"), show(concat.filter("p", null)));
    assertNull(concat.reverseFilter("p", null));

    // without quoting, the separator only goes between values, and a value holding it splits in two
    concat.setEscapeWithQuoting(false);
    concat.setSeparator(',');
    joined = concat.filter("p", values("a,b", "", "c"));
    assertEquals(List.of("a,b,,c@scheme0"), show(joined));
    assertEquals(List.of("a@scheme0", "b@scheme0", "@scheme0", "c@scheme0"), show(concat.reverseFilter("p", joined)));
  }

  @Test
  void uniqueWordSplitsAtItsPatternAndKeepsEachLowerCaseWordOnce() {
    UniqueWordFilter words = new UniqueWordFilter("[,;] *");
    ValueAndSecurity[] joined = words.filter("p", values("Red, blue;RED", "green,Blue"));
    assertEquals(List.of("red blue green@scheme0"), show(joined));
    // the reverse splits at the spaces the filter joined with
    assertEquals(List.of("red@scheme0", "blue@scheme0", "green@scheme0"), show(words.reverseFilter("p", joined)));
    // only separators leave no word; a blank pattern falls back to a space; a limit caps the pieces of each value
    assertEquals(List.of("null@scheme0"), show(words.filter("p", values(",;,"))));
    words.setSplitRegex("-");
    words.setLimit(2);
    assertEquals(List.of("a b-c@scheme0"), show(words.filter("p", values("A-B-C", "a"))));
    words.setSplitRegex("");
    assertEquals(List.of("a b c"), List.of(words.filter("p", values("a b", "c"))[0].getValue()));
  }
}

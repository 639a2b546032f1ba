/*
 * Robolectric tests of NumberFormatter. They write string preferences, then check evaluate's pair
 * of raw and shown text, formatNumber's rounding and grouping, and unformatNumber's reversal. The
 * formatter reads the default shared preferences on each call, so a put takes effect on the next
 * call.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of NumberFormatter that the main screen's results rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberFormatterTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	private void put(String key, String value) {
		// commit writes at once, so the very next formatter call already sees the value.
		// Robolectric gives each test fresh preferences.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	private String evaluate(String expression) {
		StringPair pair = NumberFormatter.evaluate(context, expression);
		// The raw text comes first and the shown text second; for example "1234.5 1,234.5" has no
		// grouping in the raw part.
		return pair.getFirst() + " " + pair.getSecond();
	}

	@Test
	public void evaluateMinusPercentFactorialAndOpenBrackets() {
		// 0.3-0.1 shows as exactly 0.2, and a multiplier may carry its own minus sign.
		assertEquals("0.2 0.2", evaluate("0.3-0.1"));
		assertEquals("-3 -3", evaluate("-5+2"));
		assertEquals("-6 -6", evaluate("2×-3"));
		assertEquals("20 20", evaluate("200×10%"));
		assertEquals("120 120", evaluate("5!"));
		assertEquals("1 1", evaluate("0!"));
		// Open brackets are closed at the end: 3×(2+3) = 15.
		assertEquals("15 15", evaluate("3×(2+(3"));
		assertEquals("1234.5 1,234.5", evaluate("1,000+234.5"));
	}

	@Test
	public void evaluateGivesEmptyRawAndErrorTextWhenThereIsNoNumber() {
		for (String expression : new String[]{"2.5!", "(-1)!", "√(-1)", "1÷0", "171!", "2+", "2××3"}) {
			// The raw part is empty and the shown part is "Error", which is why the joined text
			// begins with a space.
			assertEquals(expression, " Error", evaluate(expression));
		}
	}

	@Test
	public void formatNumberRoundsHalfUpToRoundUpPlacesWithoutExponent() {
		put("roundUp", "2");
		assertEquals("2.35", NumberFormatter.formatNumber(context, 2.345));
		// Halves round away from zero on both sides: 2.345 gives 2.35 and -0.005 gives -0.01.
		// Trailing zeros are dropped, as 1.5 shows.
		assertEquals("-0.01", NumberFormatter.formatNumber(context, -0.005));
		assertEquals("1.5", NumberFormatter.formatNumber(context, 1.5));
		// Large and small values are written out in full, never in exponent form.
		assertEquals("100,000,000,000,000,000,000", NumberFormatter.formatNumber(context, 1e20));
		put("roundUp", "10");
		assertEquals("0.3", NumberFormatter.formatNumber(context, 0.1 + 0.2));
		assertEquals("0.00000015", NumberFormatter.formatNumber(context, 1.5e-7));
	}

	@Test
	public void storedSeparatorsShapeFormatUnformatAndEvaluate() {
		// The grouping codes, as these asserts show: 0 none, 2 dot, 3 apostrophe, 4 narrow
		// no-break space; elsewhere the default "1" groups with commas.
		put("thousandSeparator", "0");
		assertEquals("1234567.5", NumberFormatter.formatNumber(context, 1234567.5));
		put("thousandSeparator", "3");
		assertEquals("1'234'567.5", NumberFormatter.formatNumber(context, 1234567.5));
		put("thousandSeparator", "4");
		assertEquals("1\u202f234\u202f567.5", NumberFormatter.formatNumber(context, 1234567.5));

		put("thousandSeparator", "2");
		put("decimalSeparator", ",");
		assertEquals("1.234.567,5", NumberFormatter.formatNumber(context, 1234567.5));
		assertEquals("1234567.5", NumberFormatter.unformatNumber(context, "1.234.567,5"));
		// Input is read in the stored separators: 1.234,5 + 0,5 = 1235, so the raw text is "1235"
		// and the shown text "1.235".
		assertEquals("1235 1.235", evaluate("1.234,5+0,5"));
	}
}

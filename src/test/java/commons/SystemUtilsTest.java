package commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The two helpers every server call rests on: the action's MD5 and the reply's fields. */
public class SystemUtilsTest {

	@Test
	public void parseJsonGivesEmptyTextForNoReplyBadReplyOrMissingKey() {
		// Callers compare the result with .equals, so no answer must never be null.
		assertEquals("", SystemUtils.ParseJson(null, "type"));
		// A reply that is not JSON gives "" rather than an exception.
		assertEquals("", SystemUtils.ParseJson("<html>502</html>", "type"));
		assertEquals("", SystemUtils.ParseJson("{\"list\":[]}", "type"));
		// A JSON null gives "", not "null".
		assertEquals("", SystemUtils.ParseJson("{\"type\":null}", "type"));
		assertEquals("2", SystemUtils.ParseJson("{\"type\":\"2\"}", "type"));
		// Numbers come back as their text, and nested objects as their JSON text.
		assertEquals("20", SystemUtils.ParseJson("{\"limit\":20}", "limit"));
		assertEquals("{\"url\":\"u\"}", SystemUtils.ParseJson("{\"ext1\":{\"url\":\"u\"}}", "ext1"));
	}

	@Test
	public void md5IsLowerCaseHex() {
		// The result is 32 lower-case hex digits.
		assertEquals("355bdad96408f5bd80da7b8c3795db72", SystemUtils.MD5("get_city_list"));
	}
}

package ai.utils;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class XmlUtilTest {

	@Test
	public void mapsEachChildToTheInnerMarkupOfAllOccurrences() {
		Map<String, ?> map = XmlUtil.xml2MapWithDuplicates(
				"<root><node><value>3</value><children/></node><node><value>4</value></node><children></children></root>");
		assertEquals(List.of("<value>3</value><children/>", "<value>4</value>"), map.get("node"));
		assertEquals(List.of(""), map.get("children"));
	}
}

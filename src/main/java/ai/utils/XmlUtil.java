/*
 * Parses an XML string with the JDK's DOM parser and groups the serialized content of the root's
 * direct child elements by element name. Names keep the order of their first appearance and
 * occurrences keep document order. Any parse or transform failure is rethrown as an
 * IllegalArgumentException that carries the input.
 */
package ai.utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * XML readers on the JDK's parser.
 */
public final class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * Maps the name of each direct child element of the root to the inner markup
	 * of all its occurrences, in document order; an empty element gives "".
	 */
	public static Map<String, Collection<String>> xml2MapWithDuplicates(String xml) {
		// LinkedHashMap keeps element names in the order they first appear.
		Map<String, Collection<String>> result = new LinkedHashMap<>();
		try {
			NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
			// One identity transformer is reused to serialize every content node.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without this, each transformed fragment would start with an XML declaration.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				// Text, comment and whitespace nodes directly under the root are skipped.
				if (child.getNodeType() != Node.ELEMENT_NODE)
					continue;
				StringWriter inner = new StringWriter();
				NodeList content = child.getChildNodes();
				// All child nodes are written into one writer, so the inner markup is their
				// concatenation; for <r><a>x</a><a/></r> the result is a -> ["x", ""].
				for (int j = 0; j < content.getLength(); j++)
					transformer.transform(new DOMSource(content.item(j)), new StreamResult(inner));
				Collection<String> occurrences = result.get(child.getNodeName());
				if (occurrences == null) {
					occurrences = new ArrayList<String>();
					result.put(child.getNodeName(), occurrences);
				}
				occurrences.add(inner.toString());
			}
		} catch (Exception e) {
			// Parser and transformer exceptions alike end up here.
			throw new IllegalArgumentException("Invalid XML: " + xml, e);
		}
		return result;
	}
}

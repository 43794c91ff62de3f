/*
 * Static helpers for JDOM trees: they read elements from files or strings, write them to streams,
 * files or strings, build small elements, convert between a flat element and a HashMap, and look
 * up or create children along slash-separated paths. Parsing and writing catch every exception,
 * print its stack trace and return null or nothing, so callers must test for null. Path helpers
 * split their argument with parseXpath. mapHashToImsLom reads a key-to-path mapping file and feeds
 * each matched parameter to addImsLomChild, which grows one IMS LOM tree. No state is kept between
 * calls.
 */
package ca.mellatec.ecl.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XmlUtil {
	public static Element readXmlElement(String templateFile) {
		File file = new File(templateFile);
		return readXmlElement(file);
	}

	/**
	 * A missing file or any parse failure yields null; the returned root stays attached to its
	 * Document.
	 */
	public static Element readXmlElement(File file) {
		if (! file.exists())
			return null;

		try {
			// The Xerces SAX parser is named by class, so that parser must be on the classpath or
			// the build fails and null is returned.
			SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
			Document doc = builder.build(file);
			return doc.getRootElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void writeToFile(String fileName, Element element) {
		// Without an element the file is not opened, so it is neither emptied nor left open.
		if (element == null)
			return;
		FileOutputStream out = null;
		try {
			// The stream opened here is closed by the overload below once the document has been
			// written, and here when writing fails.
			out = new FileOutputStream(fileName);
			writeToFile(element, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (out != null) out.close(); } catch (IOException e) {}
		}
	}

	public static void writeToFile(Element element, OutputStream out) {
		if (element == null) {
			return;
		}

		try {
			// Output is indented with tabs, broken into lines, declared as ISO-8859-1, and text is
			// trimmed.
			XMLOutputter xml = new XMLOutputter("\t", true, "ISO-8859-1");
			xml.setTextTrim(true);
			Document doc = element.getDocument();

			// A detached element becomes the root of a new Document, so after the call it belongs
			// to that Document.
			if (doc == null) {
				doc = new Document(element);
			}

			xml.output(doc, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeToFile(String fileName, String xml) {
		writeToFile(fileName, toXmlElement(xml));
	}

	/**
	 * Blank, null or very short strings return null without parsing; a malformed string also
	 * returns null.
	 */
	public static Element toXmlElement(String xml)  {
		if (xml == null || xml.trim().length() < 7)
			return null;

		try {
			SAXBuilder builder = new SAXBuilder(false);
			// external entities are not resolved while parsing the given string
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(new StringReader(xml));
			return doc.getRootElement();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Serializes only this element with default formatting, so no indentation and no XML
	 * declaration are written.
	 */
	public static String getXmlString(Element element) {
		XMLOutputter out = new XMLOutputter();
		out.setEncoding("ISO-8859-1");
		StringWriter sw = new StringWriter();
		try {
			out.output(element, sw);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sw.toString();
	}

	/**
	 * Unlike the one-argument form, this writes the whole Document the element belongs to, so
	 * passing a nested element returns its entire document, declaration included.
	 */
	public static String getXmlString(Element dom, boolean newline) {
		if (dom == null) {
			return null;
		}

		XMLOutputter xml = new XMLOutputter("\t", newline, "ISO-8859-1");
		xml.setTextTrim(true);

		Document doc = dom.getDocument();
		if (doc == null) {
			doc = new Document(dom);
		}
		return xml.outputString(doc);
	}

	public static Element makeElement(String name, String text) {
		Element elem = new Element(name);
		return (elem.setText(text));
	}

	public static Element makeElement(Namespace ns, String name, String text) {
		Element elem = new Element(name, ns);
		return (elem.setText(text));
	}

	/**
	 * Returns the parent, for example ns, "a", "b", "x" gives <a><b>x</b></a> with both elements
	 * in ns.
	 */
	public static Element makeElement(Namespace ns, String name, String childName, String value) {
		Element elem = new Element(childName, ns);
		elem = elem.setText(value);
		Element parent = new Element(name, ns);
		return parent.addContent(elem);
	}

	public static Element makeElement(String name, String childName, String value) {
		Element elem = new Element(childName);
		elem = elem.setText(value);
		Element parent = new Element(name);
		return parent.addContent(elem);
	}

	/**
	 * The result takes the template root's name and copies the source's children grouped in the
	 * template's child order; source children whose names are absent from the template are
	 * dropped, and a name repeated in the template copies its matches again.
	 */
	public static Element sortElement(Element scr, String templateFile) {
		Element template = XmlUtil.readXmlElement(templateFile);

		Element newElem = new Element(template.getName());

		Iterator it = template.getChildren().iterator();
		while (it.hasNext()) {
			Element tChild = (Element)it.next();

			Iterator itt = scr.getChildren(tChild.getName()).iterator();
			while (itt.hasNext()) {
				Element scrElem = (Element)itt.next();
				newElem.addContent((Element)scrElem.clone());
			}
		}
		return newElem;
	}

	/**
	 * Only the trimmed direct text of each child is kept; attributes and grandchildren are lost.
	 * For <r><k>a</k><k>b</k><m>c</m></r> the map is k to Vector [a, b] and m to "c".
	 */
	public static HashMap toHashMap(Element elem) {
		if (elem == null) {
			return null;
		}

		HashMap map = new HashMap();

		Iterator it = elem.getChildren().iterator();
		while (it.hasNext()) {
			Element childElem = (Element)it.next();
			if (map.containsKey(childElem.getName())) {
				// repeated child names are collected into a Vector
				Vector values = null;
				if (map.get(childElem.getName()) instanceof String) {
					values = new Vector();
					values.add(map.get(childElem.getName()));
					map.put(childElem.getName(), values);
				}
				else
					values = (Vector)map.get(childElem.getName());

				values.add(childElem.getTextTrim());
			} else {
				map.put(childElem.getName(), childElem.getTextTrim());
			}
		}
		return map;
	}

	/**
	 * Values must be Strings or Vectors of Strings. Children follow HashMap key order, so the
	 * order of different names can differ from the source, while a Vector's values keep their
	 * order.
	 */
	public static Element toElement(String elemName, HashMap map) {
		if (elemName == null || map == null) {
			return null;
		}

		Element elem = new Element(elemName);

		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			if (map.get(key) instanceof Vector) {
				Vector values = (Vector)map.get(key);
				for (int i = 0; i < values.size(); i++)
					elem.addContent(makeElement(key, (String)values.get(i)));
			}
			else {
				String value = (String)map.get(key);
				elem.addContent(makeElement(key, value));
			}
		}
		return elem;
	}

	public static Element toElement(Namespace ns, String elemName, HashMap map) {
		if (elemName == null || map == null) {
			return null;
		}

		Element elem = new Element(elemName, ns);

		Iterator it = map.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			if (map.get(key) instanceof Vector) {
				Vector values = (Vector)map.get(key);
				for (int i = 0; i < values.size(); i++)
					elem.addContent(makeElement(ns, key, (String)values.get(i)));
			}
			else {
				String value = (String)map.get(key);
				elem.addContent(makeElement(ns, key, value));
			}
		}
		return elem;
	}

	/**
	 * Returns the first match of getChildNodes, or null when nothing matches.
	 */
	public static Element getChildNode(Element root, String xpath) {
		List lst = getChildNodes(root, xpath);
		return (lst != null && lst.size() > 0) ? (Element)lst.get(0) : null;
	}

	public static String getChildNodeTextTrim(Element root, String xpath) {
		Element childNode = getChildNode(root, xpath);
		return (childNode != null) ? childNode.getTextTrim() : null;
	}

	/**
	 * Removes "lang" from the caller's params. Elements are added in mapping-file order and only
	 * for keys with a non-null value in params; if none match, null is returned. A non-blank line
	 * without "=" throws inside the try, so the whole call returns null.
	 */
	public static Element mapHashToImsLom(HashMap params, String fileName) {
		HashMap xmap = null;
		HashMap map = null;
		ArrayList lst = null;
		BufferedReader br = null;

		try {
			// each line of the mapping file: key=path[=text]
			br = new BufferedReader(new FileReader(fileName));
			map = new HashMap();
			xmap = new HashMap();
			lst = new ArrayList();
			for(String line = br.readLine(); line != null; line = br.readLine()) {
				if (line.trim().length() > 0) {
					StringTokenizer st = new StringTokenizer(line, "=");
					String key = st.nextToken().trim();
					// The key list keeps file order, which the HashMaps alone would lose.
					lst.add(key);
					String path = st.nextToken().trim();
					xmap.put(key, path);
					if (st.countTokens() > 0)
						map.put(key, st.nextToken().trim());
				}
			}

			br.close();
			Element root = null;
			String lang = (String)params.remove("lang");

			for (int i = 0; i < lst.size(); i++) {
				String value = (String)params.get(lst.get(i));
				if (value != null) {
					String xpath = (String)xmap.get(lst.get(i));
					String text = (String)map.get(lst.get(i));
					// The marker "text" means use the request's language; any other third field is
					// used verbatim as the xml:lang value.
					if (text != null && text.equals("text"))
						text = lang;

					if (xpath != null)
						root = addImsLomChild(root, xpath, value, text);
				}
			}

			return root;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try { if (br != null) br.close(); } catch (IOException e) {}
		}
	}

	/**
	 * The last path segment becomes the new element's name; the earlier segments are only the
	 * route to its parent.
	 */
	public static Element addImsLomChild(Element root, String xpath, String value, String lang) {
		String[] paths = parseXpath(xpath);

		Element newchild = null;
		if (lang != null) {
			// The xml:lang attribute is set in the xml namespace, whatever characters lang holds.
			newchild = makeElement(paths[paths.length - 1], value);
			newchild.setAttribute("lang", lang, Namespace.XML_NAMESPACE);
		}
		else
			newchild = makeElement(paths[paths.length - 1], value);

		return addImsLomChild(root, paths, newchild);
	}

	public static Element addImsLomChild(Element root, String xpath, Element newChild) {
		return addImsLomChild(root, parseXpath(xpath), newChild);
	}

	/**
	 * With a null root a new lom root is made in the IMS metadata namespace with its xsi
	 * schemaLocation. Intermediate elements are reused when a child of that name already exists in
	 * the root's namespace and created otherwise. For "lom/general/title/langstring" the route is
	 * general then title, and langstring is appended under title.
	 */
	public static Element addImsLomChild(Element root, String[] paths, Element newChild) {
		if (root == null) {
			root = new Element("lom", Namespace.getNamespace("http://www.imsglobal.org/xsd/imsmd_v1p2"));
			Namespace xsi = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
			root.addNamespaceDeclaration(xsi);
			root.setAttribute("schemaLocation", "http://www.imsglobal.org/xsd/imsmd_v1p2 imsmd_v1p2p2.xsd", xsi);
		}

		Element elem = root;
		Namespace ns = root.getNamespace();

		// paths[0] is the root itself, the last entry is the new child
		for (int i = 1; i < paths.length - 1; i++) {
			Element cElem = elem.getChild(paths[i], ns);
			if (cElem == null) {
				cElem = new Element(paths[i], ns);
				elem.addContent(cElem);
			}
			elem = cElem;
		}

		// The new child is moved into the root's namespace so that it matches the intermediate
		// elements.
		newChild.setNamespace(root.getNamespace());
		elem.addContent(newChild);

		return root;
	}

	/**
	 * Each segment before the last that equals the root's name resets the walk to the root; the
	 * others step to the first child of that name in ns. For "lom/general/title" on a lom root
	 * this returns every title under the first general. Null is returned when a step is missing.
	 */
	public static List getChildNodes(Element root, String xpath, Namespace ns) {
		String[] paths = parseXpath(xpath);

		Element elem = root;
		for (int i = 0; (i < paths.length - 1) && (elem != null); i++) {
			if (paths[i].equals(root.getName())) {
				elem = root;
			}
			else
				elem = elem.getChild(paths[i], ns);
		}

		return (elem != null) ? elem.getChildren(paths[paths.length - 1], ns) : null;
	}

	/**
	 * Matches by local name whatever the namespace, takes the first child of each name along the
	 * route, and returns an empty list rather than null when a step is missing.
	 */
	public static ArrayList getChildNodes(Element root, String xpath) {
		ArrayList lst = new ArrayList();

		String[] paths = parseXpath(xpath);

		Element elem = root;
		for (int i = 0; (i < paths.length - 1) && (elem != null); i++) {
			if (paths[i].equals(root.getName())) {
				elem = root;
			}
			else {
				List clst = elem.getChildren();
				Element childElem = null;
				for (int j = 0; j < clst.size() && childElem == null; j++) {
					Element tmp = (Element)clst.get(j);
					if (tmp.getName().equals(paths[i]))
						childElem = tmp;
				}
				elem = childElem;
			}
		}
		if (elem != null) {
			List childList = elem.getChildren();
			for (int i = 0; i < childList.size(); i++) {
				Element tmp = (Element)childList.get(i);
				if (tmp.getName().equals(paths[paths.length - 1]))
					lst.add(tmp);
			}
		}
		return lst;
	}

	public static String[] parseXpath(String xpath) {
		// StringTokenizer skips empty tokens, so "/a//b/" gives [a, b].
		StringTokenizer st = new StringTokenizer(xpath.trim(), "/");
		String[] names = new String[st.countTokens()];
		for (int i = 0; i < names.length; i++) {
			names[i] = st.nextToken();
		}
		return names;
	}

	/**
	 * setText removes all existing content, so the children are copied first and appended again
	 * after the text. Other content such as comments is not restored.
	 */
	public static Element setElementText(Element root, String text) {
		Element temp = (Element)root.clone();
		root.setText(text);
		List content = temp.getChildren();
		for (int i = 0; i < content.size(); i++) {
			root.addContent((Element)((Element)content.get(i)).clone());
		}
		return root;
	}

	public static void setUniqueChildValue(Namespace ns, Element root, String childName, String value) {
		if (value == null || childName == null)
			return;
		// Only the first child with this name in ns is updated; a missing child is appended at the
		// end.
		Element child = root.getChild(childName, ns);
		if (child == null) {
			root.addContent(XmlUtil.makeElement(ns, childName, value));
		}
		else
			child.setText(value);
	}

	public static void setNamespace(Element root, Namespace namespace) {
		if (root == null || root.getNamespace() != null)
			return;
		root.setNamespace(namespace);
		List lst = root.getChildren();
		for (int i = 0; i < lst.size(); i++) {
			setNamespace((Element)lst.get(i), namespace);
		}
	}
}

/*
 * Builds a tree of IType objects from XML elements, and also reads an option display order and a
 * list of date formats. readType recurses: an element with a module attribute becomes a leaf Type
 * whose option elements are turned into typed values. An element without one becomes a grouping
 * Type whose child elements are read as subtypes. readOptionOrder and readDateFormats work on
 * their own, reading attributes of child elements and adding defaults where entries are missing.
 * Every method is static and assumes the attributes it reads are present.
 */
package de.syvalio.graph.plugins.general.util;

import de.syvalio.graph.main.core.data.IResults;
import de.syvalio.graph.main.core.data.constants.OneArrayResults;
import de.syvalio.graph.main.core.data.constants.TwoArrayResults;
import de.syvalio.graph.plugins.chart.core.calculation.dt.ChartModules;
import de.syvalio.graph.plugins.chart.core.calculation.et.LimitingFunction;
import de.syvalio.graph.plugins.general.gridselection.core.IType;
import de.syvalio.graph.plugins.general.gridselection.core.et.Type;
import de.syvalio.util.WufiDateFormat;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLReader {

	private XMLReader() {
	};

	public static IType readType(Element element) {
		NamedNodeMap attributes = element.getAttributes();
		// getNamedItem returns null for a missing attribute, so an element without a name
		// attribute fails here with a NullPointerException.
		String name = attributes.getNamedItem("name").getNodeValue();

		Node moduleAttribute = attributes.getNamedItem("module");
		if (moduleAttribute != null) {
			// Enum valueOf throws IllegalArgumentException if the module text matches no
			// ChartModules constant.
			ChartModules module = ChartModules.valueOf(moduleAttribute.getNodeValue());
			// getElementsByTagName collects option elements at any depth below this element, not
			// only direct children.
			NodeList optionNodes = element.getElementsByTagName("option");
			Map<String, Object> options = new HashMap<>();

			for (int i = 0; i < optionNodes.getLength(); i++) {
				Element optionElement = (Element) optionNodes.item(i);
				NamedNodeMap optionAttributes = optionElement.getAttributes();
				String optname = optionAttributes.getNamedItem("name").getNodeValue();
				String optvalue = optionAttributes.getNamedItem("value").getNodeValue();
				if (Objects.equals("restype", optname) || Objects.equals("restypex", optname) || Objects.equals("restypey", optname)) {
					// The result types are stored as IResults values, which is what lets
					// CheckUtils.isWorking find them among the option values.
					options.put(optname, getResType(optvalue));
				} else if (optname.startsWith("color")) {
					int val = Integer.parseInt(optvalue);
					// This one stored integer is swapped for another before conversion, and every
					// other value is used as is.
					if (val == -16724992) {
						val = -256;
					}
					Color c = new Color(val);
					options.put(optname, c);
				} else if (Objects.equals("withlim", optname)) {
					options.put(optname, Boolean.valueOf(optvalue));
					// The three gradient colours are filled in only when a withlim option is
					// reached. Any color.* option that appears later replaces the default, because
					// put overwrites. An earlier plain "color" entry is moved to color.start.
					if (ChartModules.XYWeightedAverage == module) {
						Color c;
						if (!options.containsKey("color.start")) {
							if (options.containsKey("color")) {
								c = (Color) options.remove("color");
							} else {
								c = Color.YELLOW;
							}
							options.put("color.start", c);
						}
						if (!options.containsKey("color.mid")) {
							c = Color.GREEN;
							options.put("color.mid", c);
						}
						if (!options.containsKey("color.end")) {
							c = Color.BLACK;
							options.put("color.end", c);
						}
					}
				} else if (Objects.equals("limitingFunction", optname)) {
					options.put(optname, LimitingFunction.parse(optvalue));
				} else if (Objects.equals("contlevels", optname)) {
					options.put(optname, Integer.valueOf(optvalue));
				} else {
					options.put(optname, optvalue);
				}
			}

			// The description key replaces the last dot-separated segment, so "a.b.name" gives
			// "a.b.description". A name without a dot makes substring throw.
			String description = name.substring(0, name.lastIndexOf('.'));
			description += ".description";
			return new Type(name, description, null, options, module);

		} else {
			NodeList childNodes = element.getChildNodes();
			IType type = new Type(name);
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node child = childNodes.item(i);
				// Text and whitespace nodes between the elements are skipped.
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					type.addSubtype(readType((Element) child));
				}
			}

			return type;
		}
	}

	private static IResults getResType(String value) {
		IResults results;
		try {
			// OneArrayResults is tried first. If the value is not found there, the TwoArrayResults
			// lookup decides, and its exception propagates when neither enum has the name.
			results = OneArrayResults.valueOf(value);
		} catch (Exception ignored) {
			results = TwoArrayResults.valueOf(value);
		}
		return results;
	}

	public static List<String> readOptionOrder(Element element) {
		NodeList childNodes = element.getChildNodes();
		List<String> order = new ArrayList<>(childNodes.getLength() + 3);

		int colorIndex = 0;
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap attributes = child.getAttributes();
				String name = attributes.getNamedItem("name").getNodeValue();
				if (Objects.equals("color", name)) {
					// Remembers where the last "color" entry sits, or 0 if there is none. For
					// example, [a, color, b] gives colorIndex 1, and the inserts produce [a,
					// color, color.start, color.mid, color.end, b].
					colorIndex = order.size();
				}
				order.add(name);
			}
		}
		if (!order.contains("color.start")) {
			order.add(colorIndex + 1, "color.start");
		}
		if (!order.contains("color.mid")) {
			order.add(colorIndex + 2, "color.mid");
		}
		if (!order.contains("color.end")) {
			order.add(colorIndex + 3, "color.end");
		}
		return order;
	}

	public static List<String> readDateFormats(Element element) {
		List<String> result = new ArrayList<>();
		NodeList dateFormatNodes = element.getElementsByTagName("dateformat");
		for (int i = 0; i < dateFormatNodes.getLength(); i++) {
			Element dateFormatElement = (Element) dateFormatNodes.item(i);
			NamedNodeMap attributes = dateFormatElement.getAttributes();
			result.add(attributes.getNamedItem("format").getNodeValue());
		}
		if (result.isEmpty()) {
			// With no dateformat elements, the pattern of the shared date format is used, so the
			// returned list is never empty.
			result.add(WufiDateFormat.getSimpleDateFormat().toPattern());
		}
		return result;
	}

}

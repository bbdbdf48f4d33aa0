// Part of the stand-in for the app's cloud server (see CloudServer).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Turns the XML the app writes in extendedDetails (details/when/condition, details/do/action) into
 * the JSON details it reads back: {"when":[{"condition":{..}}],"do":[{"action":{..}}]}, every
 * attribute a string.
 */
public class PolicyXml {

    public static JsonObject toDetails(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        if (!root.getTagName().equals("details"))
            throw new IllegalArgumentException("root is not <details>");
        JsonObject details = new JsonObject();
        details.add("when", items(root, "when", "condition"));
        details.add("do", items(root, "do", "action"));
        return details;
    }

    private static JsonArray items(Element root, String part, String item) {
        JsonArray list = new JsonArray();
        for (Node p = root.getFirstChild(); p != null; p = p.getNextSibling()) {
            if (!(p instanceof Element) || !((Element) p).getTagName().equals(part)) continue;
            for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) continue;
                if (!((Element) n).getTagName().equals(item))
                    throw new IllegalArgumentException("<" + part + "> holds <" + ((Element) n).getTagName() + ">");
                JsonObject fields = new JsonObject();
                NamedNodeMap attributes = n.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++)
                    fields.addProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                JsonObject entry = new JsonObject();
                entry.add(item, fields);
                list.add(entry);
            }
        }
        return list;
    }
}

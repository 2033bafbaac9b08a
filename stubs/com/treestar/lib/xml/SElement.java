// Stand-in for the host program's plugin API (not the host's code): a plain XML element.
package com.treestar.lib.xml;

import com.treestar.lib.data.AttributeValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An XML element that keeps its attributes as strings in insertion order, along with ordered
 * children. A missing key reads back as "" from getString, 0 from getInt and getDouble, false from
 * getBool and null from getAttribute. toString writes nested XML with escaped attribute values.
 */
public class SElement {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private final List<SElement> children = new ArrayList<SElement>();

    public SElement(String name) {
        this.name = name;
    }

    public void addContent(SElement child) {
        children.add(child);
    }

    /** The first child of that name, or null. */
    public SElement getChild(String childName) {
        for (SElement child : children) {
            if (child.name.equals(childName)) return child;
        }
        return null;
    }

    /** The first child, or null. */
    public SElement getChild() {
        return children.isEmpty() ? null : children.get(0);
    }

    public List<SElement> getChildren() {
        return children;
    }

    public void setString(String key, String value) {
        attributes.put(key, value);
    }

    public void setInt(String key, int value) {
        attributes.put(key, String.valueOf(value));
    }

    public void setDouble(String key, double value) {
        attributes.put(key, String.valueOf(value));
    }

    public void setBool(String key, boolean value) {
        attributes.put(key, String.valueOf(value));
    }

    /** The value of key, or "" when it is missing. */
    public String getString(String key) {
        String value = attributes.get(key);
        return value == null ? "" : value;
    }

    public int getInt(String key) {
        return attributes.containsKey(key) ? Integer.parseInt(attributes.get(key)) : 0;
    }

    public double getDouble(String key) {
        return attributes.containsKey(key) ? Double.parseDouble(attributes.get(key)) : 0.0;
    }

    public boolean getBool(String key) {
        return Boolean.parseBoolean(attributes.get(key));
    }

    /** The value of key, or null when it is missing. */
    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public List<AttributeValuePair> getAttributeList() {
        List<AttributeValuePair> list = new ArrayList<AttributeValuePair>();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            list.add(new AttributeValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    /** The element, its attributes and children as XML text. */
    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            xml.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
        }
        if (children.isEmpty()) return xml.append("/>").toString();
        xml.append('>');
        for (SElement child : children) {
            xml.append(child);
        }
        return xml.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

// Stand-in for the host program's plugin API (not the host's code): one attribute of an SElement.
package com.treestar.lib.data;

public class AttributeValuePair {
    private final String attribute;
    private final String value;

    public AttributeValuePair(String attribute, String value) {
        this.attribute = attribute;
        this.value = value;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getValue() {
        return value;
    }
}

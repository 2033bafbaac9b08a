// Stand-in for the host program's plugin API (not the host's code): a node of a sample's population tree.
package com.treestar.flowjo.core.nodes;

import com.treestar.flowjo.core.Sample;
import com.treestar.lib.xml.SElement;

import java.util.Map;
import java.util.WeakHashMap;

public class AppNode {
    private static final Map<SElement, AppNode> byElement = new WeakHashMap<SElement, AppNode>();

    private final Sample sample;
    private final String name;
    private final ParentNode parent;
    private final SElement element = new SElement("Population");
    private final NodeList children = new NodeList();

    AppNode(Sample sample, ParentNode parent, String name) {
        this.sample = sample;
        this.parent = parent;
        this.name = name;
        element.setString("name", name);
        byElement.put(element, this);
        if (parent != null) parent.getChildren().add(this);
    }

    /** A plugin's node under parent. */
    public AppNode(ParentNode parent, String name) {
        this(parent.getSample(), parent, name);
    }

    /** The node whose element this is, or null. */
    public static AppNode of(SElement element) {
        return byElement.get(element);
    }

    public Sample getSample() {
        return sample;
    }

    public String getName() {
        return name;
    }

    public ParentNode getParent() {
        return parent;
    }

    public SElement getElement() {
        return element;
    }

    public NodeList getChildren() {
        return children;
    }

    public AppNode getChild(int index) {
        return children.get(index);
    }
}

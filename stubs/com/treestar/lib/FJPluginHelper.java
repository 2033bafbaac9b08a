// Stand-in for the host program's plugin API (not the host's code): finds a plugin node's sample and population.
package com.treestar.lib;

import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.xml.SElement;

public class FJPluginHelper {
    /** Which program is running: FlowJo unless the host says SeqGeq. */
    public static boolean hostIsSeqGeq = false;

    /** The sample of the node that owns element, or null for an element in no tree. */
    public static Sample getSample(SElement element) {
        AppNode node = AppNode.of(element);
        return node == null ? null : node.getSample();
    }

    /** The population the node hangs under, or null under the sample's root node or in no tree. */
    public static PopNode getParentPopNode(SElement element) {
        AppNode node = AppNode.of(element);
        if (node == null || node.getParent() == null || node.getParent().getParent() == null) return null;
        return (PopNode) node.getParent();
    }
}

// Stand-in for the host program's plugin API (not the host's code): a list of child nodes.
package com.treestar.flowjo.core.nodes;

import java.util.ArrayList;

public class NodeList extends ArrayList<AppNode> {
    /** The populations in this list gated on that parameter. */
    public NodeList getChildrenByXParm(String parameter) {
        NodeList gated = new NodeList();
        for (AppNode node : this) {
            if (node instanceof PopNode && parameter.equals(((PopNode) node).getGateParameter())) gated.add(node);
        }
        return gated;
    }
}

// Stand-in for the host program's plugin API (not the host's code): a node that can hold child nodes.
package com.treestar.flowjo.core.nodes;

import com.treestar.flowjo.core.Sample;

public class ParentNode extends AppNode {
    ParentNode(Sample sample, ParentNode parent, String name) {
        super(sample, parent, name);
    }

    public void removeChild(AppNode child) {
        getChildren().remove(child);
    }
}

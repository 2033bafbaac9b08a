// Stand-in for the host program's plugin API (not the host's code): a population, the sample's root or one gated
// on a single parameter. The gate sits in the element as Gate (gating:id) > gating:dimension (gating:min,
// gating:max) > data-type:fcs-dimension (data-type:name).
package com.treestar.flowjo.core.nodes;

import com.treestar.flowjo.core.Sample;
import com.treestar.lib.xml.SElement;

public class PopNode extends ParentNode {
    /** The sample's root node, with no gate. */
    public PopNode(Sample sample, String name) {
        super(sample, null, name);
    }

    /** A population gated on parameter from min (included) to max (excluded). */
    public PopNode(PopNode parent, String name, String parameter, double min, double max) {
        super(parent.getSample(), parent, name);
        SElement gate = new SElement("Gate");
        gate.setString("gating:id", name);
        SElement dimension = new SElement("gating:dimension");
        dimension.setDouble("gating:min", min);
        dimension.setDouble("gating:max", max);
        SElement fcsDimension = new SElement("data-type:fcs-dimension");
        fcsDimension.setString("data-type:name", parameter);
        dimension.addContent(fcsDimension);
        gate.addContent(dimension);
        getElement().addContent(gate);
    }

    public NodeList getActualChildren() {
        return getChildren();
    }

    /** The parameter this population is gated on, or null for the root. */
    String getGateParameter() {
        SElement gate = getElement().getChild("Gate");
        return gate == null ? null : gate.getChild().getChild().getString("data-type:name");
    }

    /** Whether the event lies inside this population's gate and all its ancestors' gates. */
    public boolean contains(int event) {
        SElement gate = getElement().getChild("Gate");
        if (gate != null) {
            SElement dimension = gate.getChild();
            double value = getSample().getValues(dimension.getChild().getString("data-type:name"))[event];
            if (value < dimension.getDouble("gating:min") || value >= dimension.getDouble("gating:max")) return false;
        }
        return getParent() == null || ((PopNode) getParent()).contains(event);
    }
}

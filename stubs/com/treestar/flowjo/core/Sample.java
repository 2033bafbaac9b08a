// Stand-in for the host program's plugin API (not the host's code): a sample read from a CSV file of events.
// The first row names the parameters, each "short" or "short :: stain" (e.g. "Comp-FITC-A :: CD3");
// every other row is one event.
package com.treestar.flowjo.core;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.core.nodes.PopNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Sample {
    private final List<String> longNames = new ArrayList<String>();
    private final List<String> shortNames = new ArrayList<String>();
    private final double[][] columns;
    private final Workspace workspace;
    private final PopNode root;

    /** Reads the events file; the workspace folder is the folder that holds it. */
    public Sample(File events) throws IOException {
        List<String> lines = Files.readAllLines(events.toPath(), StandardCharsets.UTF_8);
        for (String name : lines.get(0).split(",")) {
            longNames.add(name.trim());
            shortNames.add(name.split(" :: ")[0].trim());
        }
        columns = new double[longNames.size()][lines.size() - 1];
        for (int event = 1; event < lines.size(); event++) {
            String[] values = lines.get(event).split(",");
            for (int p = 0; p < columns.length; p++) {
                columns[p][event - 1] = Double.parseDouble(values[p].trim());
            }
        }
        workspace = new Workspace(events.getAbsoluteFile().getParentFile());
        root = new PopNode(this, events.getName());
    }

    public PopNode getSampleNode() {
        return root;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /** The full names of the compensated parameters, those starting with "Comp-". */
    public List<String> getCompensatedParameterNames() {
        List<String> names = new ArrayList<String>();
        for (String name : longNames) {
            if (name.startsWith("Comp-")) names.add(name);
        }
        return names;
    }

    public Parameters getFluorescentParametersUncomped() {
        return new Parameters();
    }

    public Parameters getAllParameters() {
        return new Parameters();
    }

    /** Every event's value of the parameter with that short name. */
    public double[] getValues(String shortName) {
        return columns[shortNames.indexOf(shortName)];
    }

    public class Parameters {
        /** The full names of all parameters. */
        public String[] getParameterLongNamesArray(boolean a, boolean b) {
            return longNames.toArray(new String[0]);
        }

        /** The short names of all parameters. */
        public List<String> getParameterNameList() {
            return new ArrayList<String>(shortNames);
        }
    }
}

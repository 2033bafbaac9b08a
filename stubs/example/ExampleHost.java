// Example host: stands in for the host program (FlowJo or SeqGeq), which is not part of this project. It does the
// host's part for one run of the plugin and no more.
// Usage: ExampleHost <events.csv> <cluster parameter> [--seqgeq]
package example;

import com.bd.utility.clusterautoclass.Classifier;
import com.bd.utility.clusterautoclass.ClusterAutoClass;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        File events = new File(args[0]);
        String clusterParameter = args[1];
        FJPluginHelper.hostIsSeqGeq = args.length > 2 && args[2].equals("--seqgeq");

        Sample sample = new Sample(events);
        PopNode root = sample.getSampleNode();
        gateClusters(sample, clusterParameter);

        ClusterAutoClass plugin = new ClusterAutoClass();
        AppNode node = new AppNode(root, plugin.getName());
        System.out.println("Menu entry: " + node.getName());
        if (!plugin.promptForOptions(node.getElement(), sample.getAllParameters().getParameterNameList())) {
            System.out.println("Options not accepted: nothing to run.");
            System.exit(0);
        }
        SElement stored = plugin.getElement();
        System.out.println("Stored options: " + stored);

        // Exports the events' values of the plugin's parameters (a CSV of channel values) and runs it.
        File output = Files.createTempDirectory("clusterautoclass").toFile();
        File export = new File(output, events.getName());
        List<String> parameters = plugin.getParameters();
        try (PrintWriter writer = new PrintWriter(export, "UTF-8")) {
            writer.println(String.join(",", parameters));
            for (int event = 0; event < sample.getValues(clusterParameter).length; event++) {
                StringBuilder row = new StringBuilder();
                for (String parameter : parameters) {
                    row.append(row.length() == 0 ? "" : ",").append(sample.getValues(parameter)[event]);
                }
                writer.println(row);
            }
        }
        System.out.println("Exported " + plugin.useExportFileType() + ": " + export);
        ExternalAlgorithmResults results = plugin.invokeAlgorithm(node.getElement(), export, output);
        System.out.println("Result: " + (results.getGatingML() != null ? results.getGatingML() : results.getWorkspaceString()));

        // The host asks for the element again after a run; the plugin then removes its node on its own thread.
        plugin.getElement();
        for (int wait = 0; wait < 40 && root.getChildren().contains(node); wait++) {
            Thread.sleep(50);
        }
        System.out.println("Population tree:");
        print(root, "  ");
        for (Map.Entry<String, List<URL>> layout : sample.getWorkspace().getLayouts().entrySet()) {
            System.out.println("Layout \"" + layout.getKey() + "\": " + layout.getValue());
        }
        File means = new File(sample.getWorkspace().getDoc().getWorkspaceDirectory(), Classifier.CSV_FILE);
        System.out.println("Means CSV: " + (means.exists() ? means : "not written"));
        for (File file : output.listFiles()) {
            System.out.println("Written: " + file);
        }
        System.exit(0);
    }

    /** Under the sample's root, one population per distinct value v of the parameter, gated on it from v-0.5 to v+0.5. */
    public static void gateClusters(Sample sample, String clusterParameter) {
        TreeSet<Double> clusters = new TreeSet<Double>();
        for (double value : sample.getValues(clusterParameter)) {
            clusters.add(value);
        }
        for (double value : clusters) {
            String name = value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
            new PopNode(sample.getSampleNode(), name, clusterParameter, value - 0.5, value + 0.5);
        }
    }

    private static void print(AppNode node, String indent) {
        System.out.println(indent + node.getName());
        for (AppNode child : node.getChildren()) {
            print(child, indent + "  ");
        }
    }
}

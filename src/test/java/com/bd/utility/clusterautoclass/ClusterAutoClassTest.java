/*
 * Drives the plugin as a host would, through PluginFixture. promptForOptions runs on a background
 * thread while the test finds its dialogs by title and clicks their buttons, and invokeAlgorithm
 * is then run on the fixture's plugin node. The tests check the answer the dialog gives, the keys
 * stored in the node's element under the run's ID, the model library file, the files a run writes
 * and the gating ML it returns. Each test builds a fresh fixture whose library file and events
 * live in the temporary folder.
 */
package com.bd.utility.clusterautoclass;

import static com.bd.utility.clusterautoclass.PluginFixture.all;
import static com.bd.utility.clusterautoclass.PluginFixture.await;
import static com.bd.utility.clusterautoclass.PluginFixture.background;
import static com.bd.utility.clusterautoclass.PluginFixture.click;
import static com.bd.utility.clusterautoclass.PluginFixture.onEdt;
import static com.bd.utility.clusterautoclass.PluginFixture.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.gui.numberfields.FJFormattedTextField;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;
import com.treestar.lib.xml.SElement;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClusterAutoClassTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every window is disposed after each test, so a dialog left open by a failing test cannot
     * match the next test's title search or block its thread.
     */
    @After
    public void closeDialogs() throws Exception {
        PluginFixture.closeDialogs();
    }

    @Test
    public void menuEntryNamesTheRunAndDescribesThePlugin() {
        // Only getters are read here; no dialog is opened.
        ClusterAutoClass plugin = new ClusterAutoClass();
        assertTrue(plugin.getName().matches("ClusterAutoClass [A-Z0-9]{4}"));
        assertEquals("ClusterAutoClass", plugin.getName());
        assertEquals("0.1", plugin.getVersion());
        assertNotNull(plugin.getIcon());
        assertEquals(ExportFileTypes.CSV_CHANNEL, plugin.useExportFileType());
    }

    @Test
    public void okResolvesTypedParametersWithTheirClassesAndClampsThresholds() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        // The future is needed because promptForOptions blocks until the modal dialog closes.
        Future<Boolean> answer = f.open();
        JDialog dialog = await("ClusterAutoClass");
        // CD3 and CD19 are compensated stains, Gran an uncompensated one, CD99 is not in the sample.
        PluginFixture.addRows(dialog, "CD3", "T", "CD19", "B", "Gran", "Myeloid", "CD99", "X");
        // The first list picks the categorical parameter. The first ranged field is the cluster
        // threshold and the second is the parameter threshold. The assertions below expect 9 to be
        // stored as 4.0 and 0.01 as 0.05.
        onEdt(() -> {
            all(dialog, JList.class).get(0).setSelectedValue("Cluster", true);
            all(dialog, RangedDoubleTextField.class).get(0).setText("9");
            all(dialog, RangedDoubleTextField.class).get(1).setText("0.01");
        });
        click(dialog, "OK");
        assertTrue(answer.get(10, TimeUnit.SECONDS));

        SElement element = f.plugin.getElement();
        String run = element.getString("RunID");
        // Stored keys carry the RunID as a suffix. The classHolder children are read in the order
        // of getParameters, so index i of each pairs a parameter with its class.
        Map<String, String> classes = new HashMap<String, String>();
        for (int i = 0; i < f.plugin.getParameters().size(); i++) {
            classes.put(f.plugin.getParameters().get(i),
                element.getChild("classHolder").getChildren().get(i).getString("sirName" + run));
        }
        // Typed names are matched against the stains after " :: " in the sample's columns and
        // stored as the full column names, so CD3 becomes Comp-FITC-A and Gran becomes SSC-A.
        // CD99, absent from the sample, is left out.
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("Comp-FITC-A", "T");
        expected.put("Comp-PE-A", "B");
        expected.put("SSC-A", "Myeloid");
        assertEquals(expected, classes);
        assertEquals("Cluster", element.getString("categoricalParam" + run));
        assertEquals(4.0, element.getDouble("clustTh" + run), 0);
        assertEquals(0.05, element.getDouble("paramTh" + run), 0);
    }

    @Test
    public void cancelChangesNothingAndOkWithoutCategoryIsRefused() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        // Seeds the static parameter list so the test can show that Cancel leaves it as it was.
        ClusterAutoClass.fParameterNames.clear();
        ClusterAutoClass.fParameterNames.add("Earlier");
        Future<Boolean> answer = f.open();
        JDialog dialog = await("ClusterAutoClass");
        PluginFixture.addRows(dialog, "CD3", "T");
        click(dialog, "Cancel");
        assertFalse(answer.get(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("Earlier"), f.plugin.getParameters());
        assertTrue(new JSONClassifierUtil().LoadModels().isEmpty());

        // No row and no category is chosen this time, so OK raises the warning and the answer is
        // false.
        answer = f.open();
        click(await("ClusterAutoClass"), "OK");
        click(await("Insufficient Clusters Detected: Warning"), "OK");
        assertFalse(answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void modelButtonListsBuiltInModelsAndFillsTheChosenOne() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        f.open();
        JDialog dialog = await("ClusterAutoClass");
        click(dialog, "+MODEL");
        JDialog picker = await("Choose a Model");
        JComboBox<?> models = all(picker, JComboBox.class).get(0);
        // On FlowJo the picker holds exactly these three built-in models, in this order.
        assertEquals(Arrays.asList("PBMC 01", "Multi-Tissue 01", "T-Cell 01"), items(models));
        onEdt(() -> models.setSelectedItem("T-Cell 01"));
        click(picker, "OK");
        List<String> rows = rows(dialog);
        // Sorted so the check does not depend on the order in which a model's entries are laid
        // out.
        Collections.sort(rows);
        assertEquals(Arrays.asList("CD195=CD195+ T8m", "CD25=CD25+ Treg", "CD38=CD38+ T4n",
            "CD45RA=CD45RA+ T8n", "CD94=CD94+ NKT"), rows);

        // Below rows already there, each +MODEL appends every entry of its model, and [+] still adds a row.
        PluginFixture.addRows(dialog, "CD3", "T");
        for (String model : new String[] { "PBMC 01", "T-Cell 01" }) {
            click(dialog, "+MODEL");
            JDialog next = await("Choose a Model");
            onEdt(() -> all(next, JComboBox.class).get(0).setSelectedItem(model));
            click(next, "OK");
        }
        List<String> all = rows(dialog);
        // The five T-Cell 01 rows fill indices 0 to 4, so the row typed next sits at index 5.
        assertEquals("CD3=T", all.get(5));
        List<String> added = new ArrayList<String>(all.subList(6, all.size()));
        // Rows whose parameter is empty are dropped before the comparison.
        added.removeIf(row -> row.startsWith("="));
        Collections.sort(added);
        assertEquals(Arrays.asList("CD14=CD14+ cMono", "CD16=CD16+ pMono", "CD195=CD195+ T8m", "CD19=CD19+ B",
            "CD25=CD25+ Treg", "CD38=CD38+ T4n", "CD45RA=CD45RA+ T8n", "CD4=CD4+ T", "CD56=CD56+ NK",
            "CD8=CD8+ T", "CD94=CD94+ NKT"), added);
        click(dialog, "[+]");
        // Pressing [+] adds exactly one row.
        assertEquals(all.size() + 1, rows(dialog).size());
    }

    @Test
    public void savedModelsAreListedChosenAndRemovedAndOkKeepsRecent() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        Future<Boolean> answer = f.open();
        JDialog dialog = await("ClusterAutoClass");
        // The row with a blank parameter is not saved, since SaveModel keeps only rows whose
        // parameter is not blank.
        PluginFixture.addRows(dialog, "CD3", "T", "", "ignored");
        click(dialog, "+SAVE");
        JDialog namer = await("Save New Model");
        onEdt(() -> all(namer, FJFormattedTextField.class).get(0).setText("Mine"));
        click(namer, "Save");
        // Saving writes the library file at once, so the model survives this Cancel.
        click(dialog, "Cancel");
        answer.get(10, TimeUnit.SECONDS);
        JSONClassifierUtil.Classification mine = new JSONClassifierUtil().LoadModels().get(0);
        assertEquals("Mine", mine.name);
        assertEquals(Collections.singletonList("CD3"), mine.parList);
        assertEquals(Collections.singletonList("T"), mine.classList);

        answer = f.open();
        dialog = await("ClusterAutoClass");
        click(dialog, "+MODEL");
        JDialog picker = await("Choose a Model");
        JComboBox<?> models = all(picker, JComboBox.class).get(0);
        // Saved models follow the three built-in ones, so Mine is fourth.
        assertEquals("Mine", items(models).get(3));
        onEdt(() -> models.setSelectedItem("Mine"));
        click(picker, "OK");
        assertEquals(Collections.singletonList("CD3=T"), rows(dialog));
        click(dialog, "+REMOVE");
        click(await("Remove a Model"), "Delete");
        assertTrue(new JSONClassifierUtil().LoadModels().isEmpty());
        // This copy exists because a lambda may only capture effectively final locals, and dialog
        // is reassigned above.
        JDialog options = dialog;
        onEdt(() -> all(options, JList.class).get(0).setSelectedValue("Cluster", true));
        click(dialog, "OK");
        assertTrue(answer.get(10, TimeUnit.SECONDS));
        // Pressing OK is expected to save the current rows as a model named RECENT.
        assertEquals("RECENT", new JSONClassifierUtil().LoadModels().get(0).name);
    }

    @Test
    public void libraryIsExportedToAFileAndLoadedBack() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        FJFormattedTextField par = new FJFormattedTextField();
        FJFormattedTextField cls = new FJFormattedTextField();
        par.setText("CD19");
        cls.setText("B");
        HashMap<FJFormattedTextField, FJFormattedTextField> row = new HashMap<FJFormattedTextField, FJFormattedTextField>();
        row.put(par, cls);
        // The model is saved straight through the library class, without the dialog.
        new JSONClassifierUtil().SaveModel("Mine", row);
        File exported = new File(tmp.getRoot(), "lib.json");

        f.open();
        JDialog dialog = await("ClusterAutoClass");
        click(dialog, "ADVANCED");
        JDialog advanced = await("Advanced Options");
        click(advanced, "+EXPORT");
        // The chosen name has no extension. lib.json is expected because the save chooser adds the
        // filter's extension to a name that lacks it.
        choose(await("Export Model Library"), new File(tmp.getRoot(), "lib"));
        assertTrue(exported.exists());

        // Switching to a file that does not yet exist starts from an empty library, so whatever is
        // found afterwards came only from the loaded file.
        JSONClassifierUtil.JSON_FILE = new File(tmp.getRoot(), "fresh.json").getPath();
        click(advanced, "+LOAD");
        choose(await("Load Model Library"), exported);
        List<JSONClassifierUtil.Classification> loaded = new JSONClassifierUtil().LoadModels();
        assertEquals(1, loaded.size());
        assertEquals("Mine", loaded.get(0).name);
        assertEquals(Collections.singletonList("CD19"), loaded.get(0).parList);
        assertEquals(Collections.singletonList("B"), loaded.get(0).classList);
    }

    @Test
    public void runLabelsEachClusterWritesMeansAndHeatMapAndLaysItOut() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        String run = runAndCheckGates(f);

        List<String> means = Files.readAllLines(new File(tmp.getRoot(), "Classification_DM.csv").toPath());
        // The file should hold a header beginning with NAME and four more lines; the fixture's
        // events hold four clusters.
        assertEquals(5, means.size());
        assertTrue(means.get(0).startsWith("NAME,"));
        File heatMap = new File(tmp.getRoot(), "classification-" + run + ".png");
        assertTrue(heatMap.length() > 0);
        // The heat map's file URL is expected to be the only entry in a layout named after the
        // run.
        assertEquals(Collections.singletonList(heatMap.toURI().toURL()),
            f.sample.getWorkspace().getLayouts().get("Classification " + run + " HeatMap"));
    }

    @Test
    public void runRefusesTooFewClustersOrParameters() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        f.accept("1.0", "CD3", "T", "CD19", "B");
        // A node under the root's first child population is expected to see too few clusters. The
        // plugin's own node, with only CD3 and CD19 accepted, is expected to see too few
        // parameters.
        AppNode underCluster = new AppNode((PopNode) f.root.getChild(0), "ClusterAutoClass");

        // Run in the background because each refusal opens a dialog that must be clicked before
        // the result comes back.
        Future<ExternalAlgorithmResults> result = background(() -> f.run(underCluster));
        click(await("Insufficient Clusters Detected"), "OK");
        assertEquals("Error: Not Enough Clusters", result.get(10, TimeUnit.SECONDS).getWorkspaceString());

        result = background(() -> f.run(f.node));
        click(await("Insufficient Parameters Detected"), "OK");
        assertEquals("Error: Not Enough Parameters", result.get(10, TimeUnit.SECONDS).getWorkspaceString());
        assertNull(result.get().getGatingML());
    }

    @Test
    public void elementRoundTripsAndTheFirstElementAfterARunResets() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), false);
        f.accept("1.0", "CD3", "T", "CD19", "B", "Gran", "Myeloid");
        SElement saved = f.plugin.getElement();
        ClusterAutoClass restored = new ClusterAutoClass();
        // Restoring the saved element into a new instance must give back the same element text.
        restored.setElement(saved);
        assertEquals(saved.toString(), restored.getElement().toString());

        String run = f.plugin.RunID;
        f.run(f.node);
        assertTrue(f.plugin.getElement().getBool("flagger" + run));
        // The node is removed from the root some time after the run, so it is polled for up to 100
        // waits of 50 ms, five seconds in all.
        for (int wait = 0; wait < 100 && f.root.getChildren().contains(f.node); wait++) {
            Thread.sleep(50);
        }
        assertFalse(f.root.getChildren().contains(f.node));
        // After that removal, the plugin's RunID, its parameters and the static population list
        // are expected to be empty.
        assertEquals("", f.plugin.RunID);
        assertTrue(f.plugin.getParameters().isEmpty());
        assertTrue(ClusterAutoClass.PopList.isEmpty());

        // The same instance runs again under a new RunID.
        AppNode again = new AppNode(f.root, f.plugin.getName());
        f.accept("1.0", "CD3", "T", "CD19", "B", "Gran", "Myeloid");
        assertTrue(f.run(again).getGatingML().contains("Cluster Annotations: " + f.plugin.RunID));
        assertTrue(f.plugin.RunID.matches("[A-Z0-9]{4}"));
    }

    @Test
    public void seqGeqOffersItsModelsAndParameterPanelAndRuns() throws Exception {
        PluginFixture f = new PluginFixture(tmp.getRoot(), true);
        Future<Boolean> answer = f.open();
        JDialog dialog = await("ClusterAutoClass");
        click(dialog, "+MODEL");
        JDialog picker = await("Choose a Model");
        // Under the SeqGeq host, the picker offers nine models.
        assertEquals(9, all(picker, JComboBox.class).get(0).getItemCount());
        click(picker, "Cancel");
        click(dialog, "Cancel");
        assertFalse(answer.get(10, TimeUnit.SECONDS));

        runAndCheckGates(f);
    }

    /** Accepts three hallmark parameters, runs the plugin and checks its gates; gives the RunID. */
    private static String runAndCheckGates(PluginFixture f) throws Exception {
        // Uses threshold 1.0 with CD3, CD19 and Gran as hallmarks. The fixture's events make
        // clusters 1, 2 and 3 stand out in these and cluster 123 in none, so 123 is expected to be
        // UNKNOWN.
        f.accept("1.0", "CD3", "T", "CD19", "B", "Gran", "Myeloid");
        String run = f.plugin.RunID;
        String gatingML = f.run(f.node).getGatingML();
        assertTrue(gatingML.contains("gating:id=\"Cluster Annotations: " + run + "\""));
        assertTrue(gatingML.contains("gating:id=\"Cluster 1 T\""));
        assertTrue(gatingML.contains("gating:id=\"Cluster 2 B\""));
        assertTrue(gatingML.contains("gating:id=\"Cluster 3 Myeloid\""));
        // The cluster key is the gate midpoint, 123.
        assertTrue(gatingML.contains("gating:id=\"Cluster 123 UNKNOWN\""));
        // The gate spans half a unit on each side of the cluster value.
        assertTrue(gatingML.contains("gating:min=\"122.5\" gating:max=\"123.5\""));
        return run;
    }

    /**
     * Copies the combo box's items in display order.
     */
    private static List<Object> items(JComboBox<?> box) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    private static void choose(JDialog chooserDialog, File file) throws Exception {
        JFileChooser chooser = all(chooserDialog, JFileChooser.class).get(0);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // Waits for the events the approval posted, such as the chooser's dialog closing, to run
        // before the test reads the result.
        onEdt(() -> { });
    }
}

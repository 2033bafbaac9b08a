package com.bd.utility.clusterautoclass;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.gui.numberfields.FJFormattedTextField;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;

import example.ExampleHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Sets up a sample, its cluster populations and the plugin's node the way the example host does,
 * and finds, works and closes the dialogs the plugin opens.
 */
final class PluginFixture {
    /** Clusters 1, 2 and 3 stand out in CD3, CD19 and Gran; cluster 123 in nothing. */
    static final String EVENTS = "Comp-FITC-A :: CD3,Comp-PE-A :: CD19,Comp-APC-A :: CD14,SSC-A :: Gran,Cluster\n"
        + "3000,100,120,200,1\n3200,90,100,220,1\n110,2900,100,210,2\n90,3100,130,190,2\n"
        + "100,120,2800,900,3\n120,80,3000,950,3\n100,110,90,200,123\n80,100,110,230,123\n";

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    final File folder;
    final Sample sample;
    final PopNode root;
    final ClusterAutoClass plugin = new ClusterAutoClass();
    final AppNode node;

    PluginFixture(File folder, boolean seqGeq) throws Exception {
        this.folder = folder;
        FJPluginHelper.hostIsSeqGeq = seqGeq;
        JSONClassifierUtil.JSON_FILE = new File(folder, "models.json").getPath();
        ClusterAutoClass.PopList.clear();
        File events = new File(folder, "events.csv");
        Files.write(events.toPath(), EVENTS.getBytes(StandardCharsets.UTF_8));
        sample = new Sample(events);
        root = sample.getSampleNode();
        ExampleHost.gateClusters(sample, "Cluster");
        node = new AppNode(root, plugin.getName());
    }

    /** Opens the options dialog as the host does; the future gives promptForOptions' answer. */
    Future<Boolean> open() {
        return background(() -> plugin.promptForOptions(node.getElement(), sample.getAllParameters().getParameterNameList()));
    }

    /** Opens the dialog, adds the parameter/class rows, picks Cluster and the cluster threshold, and presses OK. */
    void accept(String clusterThreshold, String... rows) throws Exception {
        Future<Boolean> answer = open();
        JDialog dialog = await("ClusterAutoClass");
        addRows(dialog, rows);
        onEdt(() -> {
            all(dialog, JList.class).get(0).setSelectedValue("Cluster", true);
            all(dialog, RangedDoubleTextField.class).get(0).setText(clusterThreshold);
        });
        click(dialog, "OK");
        assertTrue(answer.get(10, TimeUnit.SECONDS));
    }

    ExternalAlgorithmResults run(AppNode pluginNode) {
        return plugin.invokeAlgorithm(pluginNode.getElement(), new File(folder, "export.csv"), folder);
    }

    /** Presses [+] once per parameter/class pair and types the pair into the new row. */
    static void addRows(JDialog dialog, String... rows) throws Exception {
        for (int i = 0; i < rows.length; i += 2) {
            click(dialog, "[+]");
            String parameter = rows[i];
            String cls = rows[i + 1];
            onEdt(() -> {
                List<FJFormattedTextField> fields = rowFields(dialog);
                fields.get(fields.size() - 2).setText(parameter);
                fields.get(fields.size() - 1).setText(cls);
            });
        }
    }

    /** The Parameter/Class rows as "parameter=class", in on-screen order. */
    static List<String> rows(JDialog dialog) throws Exception {
        List<String> rows = new ArrayList<String>();
        onEdt(() -> {
            List<FJFormattedTextField> fields = rowFields(dialog);
            for (int i = 0; i + 1 < fields.size(); i += 2) {
                rows.add(fields.get(i).getText() + "=" + fields.get(i + 1).getText());
            }
        });
        return rows;
    }

    private static List<FJFormattedTextField> rowFields(Container dialog) {
        List<FJFormattedTextField> fields = all(dialog, FJFormattedTextField.class);
        fields.removeAll(all(dialog, RangedDoubleTextField.class));
        return fields;
    }

    static <T> Future<T> background(Callable<T> call) {
        return BACKGROUND.submit(call);
    }

    /**
     * The showing dialog whose title starts with title, waited for up to 10 seconds. Before it is
     * given, show() has finished and its shown event has run, as an option pane resets its answer then.
     */
    static JDialog await(String title) throws Exception {
        for (int wait = 0; wait < 200; wait++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getTitle().startsWith(title)) {
                    synchronized (window.getTreeLock()) { }
                    onEdt(() -> { });
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        fail("No dialog " + title);
        return null;
    }

    /** Clicks the button with that text, without waiting for a dialog it opens, then lets the click run. */
    static void click(Container container, String text) throws Exception {
        for (AbstractButton button : all(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                SwingUtilities.invokeLater(button::doClick);
                onEdt(() -> { });
                return;
            }
        }
        fail("No button " + text);
    }

    static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    static <T> List<T> all(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) found.add(type.cast(component));
            if (component instanceof Container) found.addAll(all((Container) component, type));
        }
        return found;
    }

    /** Closes every dialog still showing, so none is left to block. */
    static void closeDialogs() throws Exception {
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }
}

package com.bd.utility.clusterautoclass.util;

import com.bd.utility.clusterautoclass.ClusterAutoClass;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.file.FileChooserRequest;
import com.treestar.lib.gui.numberfields.FJFormattedTextField;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;
import com.treestar.lib.xml.SElement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * The plugin's own helpers: dialog widgets, the file chooser, which host is running, the heat map
 * layout and the removal of the plugin's node.
 */
public class UtilitiesIJT {

    /**
     * Whether the running host is SeqGeq; otherwise it is FlowJo.
     */
    public static boolean SeqGeq() {
        return FJPluginHelper.hostIsSeqGeq;
    }

    /**
     * A random string of n upper-case letters and digits, e.g. the RunID "K3QZ".
     */
    public static String getSaltString(int n) {
        String saltChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < n) {
            salt.append(saltChars.charAt(rnd.nextInt(saltChars.length())));
        }
        return salt.toString();
    }

    /**
     * Constraints for the cell at row gridy and column gridx.
     */
    public static GridBagConstraints addGBC(int gridy, int gridx, int gridwidth, double weightx, double weighty, int fill) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = gridy;
        gbc.gridx = gridx;
        gbc.gridwidth = gridwidth;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.fill = fill;
        return gbc;
    }

    /**
     * The text as an HTML paragraph for a label: size is the HTML font size, space the margin in
     * pixels around it.
     */
    public static String makeHTMPar(String text, int size, int space, String align, boolean bold) {
        String body = bold ? "<b>" + text + "</b>" : text;
        return "<html><p align=\"" + align + "\" style=\"margin:" + space + "px\"><font size=\"" + size + "\">" + body + "</font></p></html>";
    }

    /**
     * A field for a double kept within [min, max], holding value.
     */
    public static RangedDoubleTextField fjDblFieldBox(String tooltip, double min, double max, Double value) {
        RangedDoubleTextField field = new RangedDoubleTextField(min, max, value);
        field.setToolTipText("<html>" + tooltip + "</html>");
        return field;
    }

    /**
     * An editable text field holding text, of that width and height.
     */
    public FJFormattedTextField fjUpdatedTextFieldBox(String tooltip, String text, int width, int height) {
        FJFormattedTextField field = new FJFormattedTextField();
        field.setText(text);
        field.setToolTipText(tooltip);
        field.setPreferredSize(new Dimension(width, height));
        field.setEditable(true);
        return field;
    }

    /**
     * Fills model with the parameters and returns a panel holding list, single-choice, in a scroll
     * pane of that width.
     */
    public static JPanel universalSingleParamSelector(SElement sElement, ListModel model, JList list, List<String> parameters, int width) {
        DefaultListModel<String> names = (DefaultListModel<String>) model;
        names.clear();
        for (String parameter : parameters) {
            names.addElement(parameter);
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(width, 120));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scroll);
        return panel;
    }

    /**
     * The name selected in list, or current when none is.
     */
    public String FJParSetter(JList list, String current) {
        Object selected = list.getSelectedValue();
        return selected == null ? current : selected.toString();
    }

    /**
     * Shows a file chooser set from the request. Returns the chosen file, with the filter's
     * extension added on save when the name lacks it, or null on cancel.
     */
    public static File browseForFile(FileChooserRequest q) {
        JFileChooser chooser = new JFileChooser();
        if (q.startLocation != null) {
            chooser.setCurrentDirectory(q.startLocation.isDirectory() ? q.startLocation : q.startLocation.getParentFile());
        }
        chooser.setDialogTitle(q.title.toString());
        chooser.setFileFilter(q.filter);
        chooser.setFileSelectionMode(q.filesOnly ? JFileChooser.FILES_ONLY : JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(q.multiple);
        if (q.saveFile && q.defaultFilename != null) {
            chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), q.defaultFilename));
        }
        int choice = q.saveFile ? chooser.showSaveDialog(null) : chooser.showOpenDialog(null);
        if (choice != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (q.saveFile && q.filter != null) {
            String extension = "." + q.filter.getExtensions()[0];
            if (!file.getName().toLowerCase().endsWith(extension)) {
                file = new File(file.getPath() + extension);
            }
        }
        return file;
    }

    /**
     * Adds the image, by its file URL, to the layout of that name in the sample's workspace; a new
     * layout when newLayout is true.
     */
    public static void addImageToLE(File image, Sample sample, String layoutName, boolean newLayout) throws MalformedURLException {
        Map<String, List<URL>> layouts = sample.getWorkspace().getLayouts();
        if (newLayout || !layouts.containsKey(layoutName)) {
            layouts.put(layoutName, new ArrayList<URL>());
        }
        layouts.get(layoutName).add(image.toURI().toURL());
    }

    public static class UniParameterSelector {

        /**
         * The same question as UtilitiesIJT.SeqGeq().
         */
        public static boolean isSeqGeq() {
            return SeqGeq();
        }

        /**
         * Removes the plugin's own node, named after ClusterAutoClass.pluginName, from the
         * population's children.
         */
        public static void removePInode(PopNode population) {
            for (AppNode child : new ArrayList<AppNode>(population.getChildren())) {
                if (child.getName().startsWith(ClusterAutoClass.pluginName)) {
                    population.removeChild(child);
                }
            }
        }
    }
}

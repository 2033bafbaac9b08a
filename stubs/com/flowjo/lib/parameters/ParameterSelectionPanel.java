// Stand-in for the host program's plugin API (not the host's code): a panel listing the manager's parameters.
package com.flowjo.lib.parameters;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the manager's parameter names in a scrolling list, ignoring the mode and the four flags;
 * selection is read and written by name.
 */
public class ParameterSelectionPanel extends JPanel {
    public enum eParameterSelectionMode {
        JustParameters
    }

    private final JList<String> parameterList;

    public ParameterSelectionPanel(ParameterSetMgrInterface mgr, eParameterSelectionMode mode, boolean a, boolean b, boolean c, boolean d) {
        super(new BorderLayout());
        parameterList = new JList<String>(mgr.getParameterNames().toArray(new String[0]));
        add(new JScrollPane(parameterList));
    }

    public void setSelectedParameters(List<String> names) {
        parameterList.clearSelection();
        for (int i = 0; i < parameterList.getModel().getSize(); i++) {
            if (names.contains(parameterList.getModel().getElementAt(i))) {
                parameterList.addSelectionInterval(i, i);
            }
        }
    }

    public List<String> getParameterSelection() {
        return parameterList.getSelectedValuesList();
    }
}

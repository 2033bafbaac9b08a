// Stand-in for the host program's plugin API (not the host's code): the host's panel.
package com.treestar.lib.gui.panels;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class FJPanel extends JPanel {
    public FJPanel() {
    }

    public FJPanel(LayoutManager layout) {
        super(layout);
    }
}

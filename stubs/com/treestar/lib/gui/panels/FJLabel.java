// Stand-in for the host program's plugin API (not the host's code): the host's label.
package com.treestar.lib.gui.panels;

import javax.swing.JLabel;

public class FJLabel extends JLabel {
    public FJLabel(String text) {
        super(text);
    }
}

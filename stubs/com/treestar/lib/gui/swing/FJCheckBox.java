// Stand-in for the host program's plugin API (not the host's code): the host's check box.
package com.treestar.lib.gui.swing;

import javax.swing.JCheckBox;

public class FJCheckBox extends JCheckBox {
}

// Stand-in for the host program's plugin API (not the host's code): the host's button.
package com.treestar.lib.gui;

import javax.swing.JButton;

public class FJButton extends JButton {
}

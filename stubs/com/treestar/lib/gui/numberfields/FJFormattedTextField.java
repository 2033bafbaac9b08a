// Stand-in for the host program's plugin API (not the host's code): the host's text field.
package com.treestar.lib.gui.numberfields;

import javax.swing.JFormattedTextField;

public class FJFormattedTextField extends JFormattedTextField {
}

// Stand-in for the host program's plugin API (not the host's code): boxes of components.
package com.treestar.lib.gui.swing;

import java.awt.Component;

import javax.swing.Box;

public class SwingUtil {
    public static Box hbox(Component... components) {
        return fill(Box.createHorizontalBox(), components);
    }

    public static Box vbox(Component... components) {
        return fill(Box.createVerticalBox(), components);
    }

    private static Box fill(Box box, Component[] components) {
        for (Component component : components) {
            box.add(component);
        }
        return box;
    }
}

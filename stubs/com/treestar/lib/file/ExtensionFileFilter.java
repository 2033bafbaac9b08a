// Stand-in for the host program's plugin API (not the host's code): a file chooser filter by extension.
package com.treestar.lib.file;

import com.treestar.lib.i18n.DictKey;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories only when told to, and files whose lowercased name ends in a dot plus an
 * extension, so an extension given in upper case never matches.
 */
public class ExtensionFileFilter extends FileFilter {
    private final DictKey description;
    private final boolean acceptDirectories;
    private final String[] extensions;

    public ExtensionFileFilter(DictKey description, boolean acceptDirectories, String[] extensions) {
        this.description = description;
        this.acceptDirectories = acceptDirectories;
        this.extensions = extensions;
    }

    public String[] getExtensions() {
        return extensions;
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) return acceptDirectories;
        for (String extension : extensions) {
            if (file.getName().toLowerCase().endsWith("." + extension)) return true;
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description.toString();
    }
}

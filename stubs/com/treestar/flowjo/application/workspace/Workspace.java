// Stand-in for the host program's plugin API (not the host's code): a workspace, its folder and its layouts.
package com.treestar.flowjo.application.workspace;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Workspace {
    private final File directory;
    private final Map<String, List<URL>> layouts = new LinkedHashMap<String, List<URL>>();

    public Workspace(File directory) {
        this.directory = directory;
    }

    /** The stand-in is its own document. */
    public Workspace getDoc() {
        return this;
    }

    public File getWorkspaceDirectory() {
        return directory;
    }

    /** Layout name to the images placed in it. */
    public Map<String, List<URL>> getLayouts() {
        return layouts;
    }
}

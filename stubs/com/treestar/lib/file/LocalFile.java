// Stand-in for the host program's plugin API (not the host's code): a reference to a file on this computer.
package com.treestar.lib.file;

import java.io.File;

public class LocalFile extends File {
    public LocalFile(String path) {
        super(path);
    }
}

// Stand-in for the host program's plugin API (not the host's code): makes file references.
package com.treestar.lib.file;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class FJFileRefFactory {
    public static LocalFile make(URI uri) throws IOException {
        return new LocalFile(new File(uri).getPath());
    }
}

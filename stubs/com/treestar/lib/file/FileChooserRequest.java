// Stand-in for the host program's plugin API (not the host's code): what a file chooser is asked for.
package com.treestar.lib.file;

import com.treestar.lib.i18n.DictKey;

public class FileChooserRequest {
    public DictKey title;
    public ExtensionFileFilter filter;
    public boolean saveFile;
    public boolean filesOnly;
    public boolean multiple;
    public String defaultFilename;
    public LocalFile startLocation;
}

// Stand-in for the host program's plugin API (not the host's code): how the host exports events to a plugin.
package com.treestar.lib.core;

public enum ExportFileTypes {
    CSV_CHANNEL
}

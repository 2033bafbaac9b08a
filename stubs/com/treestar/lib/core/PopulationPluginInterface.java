// Stand-in for the host program's plugin API (not the host's code): what a population plugin offers the host.
package com.treestar.lib.core;

import com.treestar.lib.xml.SElement;

import java.io.File;
import java.util.List;

import javax.swing.Icon;

public interface PopulationPluginInterface {
    String getName();

    SElement getElement();

    void setElement(SElement element);

    /** The parameters whose values the host exports for invokeAlgorithm. */
    List<String> getParameters();

    ExternalAlgorithmResults invokeAlgorithm(SElement element, File exportedFile, File outputFolder);

    Icon getIcon();

    boolean promptForOptions(SElement element, List<String> parameterNames);

    ExportFileTypes useExportFileType();

    String getVersion();
}

// Stand-in for the host program's plugin API (not the host's code): hands plugins the sample's parameter manager.
package com.treestar.lib;

import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.flowjo.core.Sample;
import com.treestar.lib.xml.SElement;

import java.util.List;

public class PluginHelper {
    public static ParameterSetMgrInterface getParameterSetMgr(SElement element) {
        final Sample sample = FJPluginHelper.getSample(element);
        return new ParameterSetMgrInterface() {
            @Override
            public List<String> getParameterNames() {
                return sample.getAllParameters().getParameterNameList();
            }
        };
    }
}

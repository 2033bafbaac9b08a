// Stand-in for the host program's plugin API (not the host's code): what a plugin run hands back to the host.
package com.treestar.lib.core;

public class ExternalAlgorithmResults {
    private String gatingML;
    private String workspaceString;

    public void setGatingML(String gatingML) {
        this.gatingML = gatingML;
    }

    public String getGatingML() {
        return gatingML;
    }

    public void setWorkspaceString(String workspaceString) {
        this.workspaceString = workspaceString;
    }

    public String getWorkspaceString() {
        return workspaceString;
    }
}

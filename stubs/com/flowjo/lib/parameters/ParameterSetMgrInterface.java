// Stand-in for the host program's plugin API (not the host's code): the parameters a selection panel offers.
package com.flowjo.lib.parameters;

import java.util.List;

public interface ParameterSetMgrInterface {
    List<String> getParameterNames();
}

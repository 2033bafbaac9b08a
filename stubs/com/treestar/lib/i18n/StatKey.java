// Stand-in for the host program's plugin API (not the host's code): the statistics a StatisticNode computes.
package com.treestar.lib.i18n;

public enum StatKey {
    Mean
}

// Stand-in for the host program's plugin API (not the host's code): a statistic of one parameter over a population.
package com.treestar.flowjo.core.nodes;

import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.lib.i18n.StatKey;

public class StatisticNode {
    private final String parameter;
    private final PopNode population;

    /** Only StatKey.Mean is computed; the percentile and the extra text are not used by it. */
    public StatisticNode(StatKey stat, String parameter, double percentile, String text, Workspace workspace, PopNode population) {
        this.parameter = parameter;
        this.population = population;
    }

    /** The mean of the parameter (by short name) over the population's events; NaN when it holds none. */
    public double getValue() {
        double[] values = population.getSample().getValues(parameter);
        double sum = 0;
        int count = 0;
        for (int event = 0; event < values.length; event++) {
            if (population.contains(event)) {
                sum += values[event];
                count++;
            }
        }
        return sum / count;
    }
}

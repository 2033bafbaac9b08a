/*
 * Checks Classifier's matrix helpers and its labelling rule on small matrices. The classify helper
 * seeds ClusterAutoClass's static name, stain, class-map and population lists with one entry per
 * row or column. It then passes the parameter-by-population matrix and both thresholds to
 * classSolution and returns the label for each population number.
 */
package com.bd.utility.clusterautoclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.PopNode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassifierTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void matrixHelpersTransposeNormalizeReadAndPrint() {
        Double[][] m = {{1.0, 2.0, 3.0}, {4.0, 5.0, 6.0}};
        assertArrayEquals(new Double[][] {{1.0, 4.0}, {2.0, 5.0}, {3.0, 6.0}}, new Classifier().Transpose(m, 2, 3));
        // Each row is scaled to percent of its sum: 1 and 3 sum to 4, giving 25 and 75. An
        // all-zero row is expected back as nulls rather than numbers.
        assertArrayEquals(new Double[][] {{25.0, 75.0}, {null, null}},
            Classifier.rowNormalize(new Double[][] {{1.0, 3.0}, {0.0, 0.0}}, 2, 2));

        int[][] read = new int[2][2];
        Classifier.enterMatrixData(new Scanner("1 2 3 4"), read, 2, 2);
        assertArrayEquals(new int[][] {{1, 2}, {3, 4}}, read);

        // System.out is restored in finally, so a failing print cannot leave later output
        // captured. Carriage returns are stripped so the expected text matches on any platform.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Classifier.printMatrix(m, 1, 2);
        } finally {
            System.setOut(out);
        }
        assertEquals("Your Matrix is : \n1.0\t2.0\t\n", printed.toString().replace("\r", ""));
    }

    @Test
    public void shiftRowNormalizeShiftsToZeroAndKeepsAFlatRowAtZero() {
        // Each row is expected to be shifted so its minimum is zero, then scaled to percent of the
        // shifted sum: 2, 5, 8 become 0, 3, 6 out of 9, giving 0, 100/3 and 200/3.
        Double[][] n = Classifier.shiftRowNormalize(new Double[][] {{2.0, 5.0, 8.0}, {5.0, 5.0, 5.0}}, 2, 3);
        assertEquals(0.0, n[0][0], 0);
        assertEquals(100.0 / 3, n[0][1], 1e-9);
        assertEquals(200.0 / 3, n[0][2], 1e-9);
        assertArrayEquals(new Double[] {0.0, 0.0, 0.0}, n[1]);
    }

    @Test
    public void clusterIsLabeledOnlyWhenItsMaximumExceedsMeanPlusThresholdDeviations() throws Exception {
        // Population 1 holds 60 in P0 and 20, 50, 50 in the others: mean 45, deviation 15.
        Double[][] rows = {{60.0, 0.0, 40.0}, {20.0, 0.0, 80.0}, {50.0, 0.0, 50.0}, {50.0, 0.0, 50.0}};
        // The bar is the mean plus threshold deviations. At 1.1 it is 45 + 16.5 = 61.5, above the
        // peak of 60, so there is no label. At 0.9 it is 45 + 13.5 = 58.5, below the peak, so P0's
        // class is given.
        assertEquals("UNKNOWN", classify(rows, 1.1, 0.0).get(1));
        assertEquals("Class P0", classify(rows, 0.9, 0.0).get(1));
    }

    @Test
    public void parameterThresholdDemotesAClusterWeakInItsParameter() throws Exception {
        // Population 3 peaks in P0 at 20, while P0 averages 100 / 3 over the three populations.
        Double[][] rows = {{80.0, 0.0, 20.0}, {0.0, 100.0, 0.0}, {0.0, 0.0, 0.0}, {0.0, 0.0, 0.0}};
        // Half of 100/3 is about 16.7, which the peak of 20 clears. At 0.7 the bar is about 23.3,
        // which the peak misses, while population 1 at 80 keeps its label.
        assertEquals("Class P0", classify(rows, 1.0, 0.5).get(3));
        Map<Integer, String> strict = classify(rows, 1.0, 0.7);
        assertEquals("UNKNOWN", strict.get(3));
        assertEquals("Class P0", strict.get(1));
    }

    /** Labels populations "1".."n" (the columns) from a parameter-by-population matrix of P0..Pm. */
    private Map<Integer, String> classify(Double[][] rows, double clusterThreshold, double parameterThreshold) throws Exception {
        // These lists are static, so they are cleared first; otherwise earlier calls would leave
        // extra names behind.
        ClusterAutoClass.fParameterNames.clear();
        ClusterAutoClass.fParameterStain.clear();
        ClusterAutoClass.ClassMapHolder.clear();
        ClusterAutoClass.PopList.clear();
        for (int p = 0; p < rows.length; p++) {
            ClusterAutoClass.fParameterNames.add("P" + p);
            ClusterAutoClass.fParameterStain.add("S" + p);
            ClusterAutoClass.ClassMapHolder.put("P" + p, "Class P" + p);
        }
        PopNode root = new PopNode((Sample) null, "sample");
        HashMap<AppNode, Integer> popHash = new HashMap<AppNode, Integer>();
        for (int c = 1; c <= rows[0].length; c++) {
            popHash.put(new AppNode(root, String.valueOf(c)), c);
            ClusterAutoClass.PopList.add(String.valueOf(c));
        }
        ClusterAutoClass clac = new ClusterAutoClass();
        clac.pluginDerFile = tmp.getRoot().getPath();
        clac.categoricalParam = "Cluster";
        return new Classifier().classSolution(rows, rows.length, rows[0].length, popHash, clusterThreshold, parameterThreshold, clac);
    }
}

/*
 * Builds the numeric input for cluster auto-classification and labels each cluster from it.
 * dataMatrixWriter reads the mean of every parameter for each selected population, writes those
 * means to a CSV in the workspace folder, and fills the shared ClusterAutoClass.PopList in the
 * same row order. classSolution then row-normalizes a parameter-by-population matrix and gives
 * each population column the class mapped to its strongest parameter, or UNKNOWN. It demotes weak
 * winners in a second pass and draws a heatmap PNG of the normalized values. The remaining methods
 * list the built-in and saved models and expand a built-in model into a parameter-to-class map.
 */
package com.bd.utility.clusterautoclass;

import com.bd.utility.clusterautoclass.util.UtilitiesIJT;
import com.treestar.flowjo.application.workspace.Workspace;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.ParentNode;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.flowjo.core.nodes.StatisticNode;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.gui.swing.FJCheckBox;
import com.treestar.lib.i18n.StatKey;
import com.treestar.lib.xml.SElement;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.tc33.jheatchart.HeatChart;

/**
 * Holds per-run state in instance fields (HMMatrix, foundFile) and shares model and class lists
 * through static fields. It also reads and writes static fields of ClusterAutoClass such as
 * PopList, fParameterNames, ClassMapHolder and popFileLocation.
 */
public class Classifier {

    // SETUP Details
    public static DefaultFJModels fjModels;
    /**
     * Like fjModels above, only handed out by its static getter in this class and never assigned
     * here.
     */
    public static DefaultSGModels sgModels;
    /**
     * Appended to the workspace directory's absolute path, so the leading slash supplies the path
     * separator.
     */
    public static String CSV_FILE = "/Classification_DM.csv";
    /**
     * Replaced by the saved-model list each time getModelNames or getSavedModelNames runs.
     */
    public static List<JSONClassifierUtil.Classification> SavedClasses = new ArrayList<>();

    /**
     * Primitive copy of the mean matrix that dataMatrixWriter builds, sized and filled in step
     * with ClassificationMatrix.
     */
    public double[][] HMMatrix;
    /**
     * Fixed disclaimer text kept as one string; the embedded newlines set where its lines break.
     */
    public static String Disclaimer =
        "Researchers performing automated classificationshould be \n" +
            "bioinformatics cautious to carefully validate their results. FlowJo and\n" +
            "SeqGeq platforms are designed for research use only, not for diagnostic\n" +
            "purposes.\n" + 
            "\n" + 
            "This software and documentation come with no warranties of any kind.\n" +
            "This software is provided \"as is\" and any express or implied \n" + 
            "warranties, including, but not limited to, the implied warranties of\n" +
            "merchantability and fitness for a particular purpose are disclaimed.\n" +
            "In no event shall the  copyright holder be liable for any direct, \n" +
            "indirect, incidental, special, exemplary, or consequential damages\n" +
            "(including but not limited to, procurement of substitute goods or \n" +
            "services; loss of use, data or profits; or business interruption)\n" +
            "however caused and on any theory of liability, whether in contract,\n" +
            "strict liability, or tort arising in any way out of the use of this \n" +
            "software.";
    /**
     * Set by classSolution to whether the heatmap PNG exists after makeHeatmap runs.
     */
    boolean foundFile = false;
    

    // Methods and Functions
    public Double[][] dataMatrixWriter(Sample sample, HashMap<AppNode, Integer> PopHash, AppNode theNode, HashMap<FJCheckBox, AppNode> pops, HashMap<String, String> ClassMapHolder, List<String> allParameterNames) {

        // Returns a populations-by-parameters matrix of means, in the same row order as the names
        // it appends to ClusterAutoClass.PopList, so row r of the result and PopList entry r
        // describe the same population. The CSV at popFileLocation holds the same numbers with a
        // header row.
        File wsp;
        Workspace workspace = sample.getWorkspace();
        wsp = workspace.getDoc().getWorkspaceDirectory();
        // Sized by PopHash, so the number of selected populations other than theNode must not
        // exceed PopHash.size(); any row left unfilled stays null.
        Double [][] ClassificationMatrix = new Double [PopHash.size()] [ClusterAutoClass.fParameterNames.size()];
        HMMatrix = new double [PopHash.size()][ClusterAutoClass.fParameterNames.size()];

        int popNum = 0;
        int rownum = 0;
        int colnum = 0;

        // With an empty ClassMapHolder nothing is written and an all-null matrix comes back,
        // though popFileLocation is still set below.
        if (!ClassMapHolder.isEmpty()) {

            // Writes the content to a comma-separated-valued (CSV) file.
            BufferedWriter writer = null;
            try {
                // FileWriter without an append flag truncates, so each call replaces the previous
                // CSV.
                writer = new BufferedWriter(new FileWriter(wsp.getAbsolutePath() + CSV_FILE));

                // Adds headers.
                writer.write("NAME");

                // Adds columns.
                if (!ClusterAutoClass.fParameterNames.isEmpty()) {

                    // Gate or Population Stain Names [Columns]
                    for (String obj : ClusterAutoClass.fParameterNames) {
                        writer.write(",");
                        writer.write(obj);
                    }
                    writer.write("\n");
                }

                // Method for collecting the Mean for each Gate & Population
                rownum = 0;
                // HashMap key order is unspecified, so row order may not follow the checkbox order
                // on screen; PopList follows the same order, which keeps the two aligned.
                for (FJCheckBox pop : pops.keySet()) {

                    if (pop.isSelected()) {
                        // Compares by reference: only the exact node passed as theNode is left
                        // out.
                        if (pops.get(pop) != theNode) { // Skips the node itself
                            // Commas are stripped so a name cannot add an extra CSV column; the
                            // same stripped form is stored in PopList and later compared with
                            // AppNode names.
                            ClusterAutoClass.PopList.add(pops.get(pop).getName().replaceAll(",",""));
                            // Population Names [Rows]
                            writer.write(pops.get(pop).getName().replaceAll(",",""));

                            // Gate Means Unit (1)
                            colnum = 0;
                            // Column order follows fParameterNames, which keeps the header written
                            // above lined up with each value.
                            if (!ClusterAutoClass.fParameterNames.isEmpty()) {
                                for (String obj : ClusterAutoClass.fParameterNames) {
                                    writer.write(",");

                                    // The cast requires every selected node to be a PopNode, or a
                                    // ClassCastException is thrown.
                                    StatisticNode PopNodeMean = new StatisticNode(StatKey.Mean, obj ,50.0, "", workspace, (PopNode) pops.get(pop));
                                    writer.write(String.valueOf(PopNodeMean.getValue()));
                                    // Each column index is the position of the parameter in
                                    // fParameterNames, so the matrix rows match the CSV rows.
                                    ClassificationMatrix[rownum][colnum] = PopNodeMean.getValue();
                                    HMMatrix[rownum][colnum] = PopNodeMean.getValue();
                                    colnum = colnum+1;
                                } // End of Enhanced For Loop
                            }

                            writer.write("\n");
                            // Advanced only for rows actually written, so skipped or unselected
                            // checkboxes leave no gap between filled rows.
                            rownum = rownum +1;
                        }
                    }
                    popNum = popNum +1;
                } // End of Enhanced For Loop

                // Any IOException from opening or writing is caught below and only printed, and
                // the partly filled matrix is still returned.
                writer.flush();
                writer.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            //To Check an empty holder
        } else {
            System.out.println("The ClassMapHolder was empty...");
        }

        // Published even when no file was written in this call, so it may name a file from an
        // earlier run or none at all.
        ClusterAutoClass.popFileLocation = wsp.getAbsolutePath() + CSV_FILE;

        return ClassificationMatrix;

    } // End of dataMatrixWriter Method

    /**
     * Reads matrixRow times matrixCol integers in row-major order; the array must be at least that
     * large, and a non-integer token makes nextInt throw.
     */
    public static void enterMatrixData(Scanner scan, int[][] matrix, int matrixRow, int matrixCol) {
        System.out.println("Enter Matrix Data");

        for (int i = 0; i < matrixRow; i++)
            for (int j = 0; j < matrixCol; j++)
                matrix[i][j] = scan.nextInt();

    } // End of enterMatrixData Method

    /**
     * Prints the first matrixRow rows and matrixCol columns, tab-separated, one row per line; null
     * cells print as "null".
     */
    public static void printMatrix(Double[][] matrix, int matrixRow, int matrixCol) {
        System.out.println("Your Matrix is : ");

        for (int i = 0; i < matrixRow; i++) {
            for (int j = 0; j < matrixCol; j++)
                System.out.print(matrix[i][j] + "\t");

            System.out.println();
        }

    }    // End of printMatrix Method

    /**
     * Walks theNode and all its descendants breadth-first and puts each node into the caller's
     * popHash, mapped to its Gate child element. A node with no parent is mapped to its own
     * element instead. The same map is returned, so existing keys are overwritten, not cleared; a
     * null node returns null and leaves the map untouched.
     */
    static HashMap<AppNode,SElement> scaryTraversal(PopNode theNode, HashMap<AppNode, SElement> popHash, SElement element) {

        if (theNode == null) return null;

        String popName = theNode.getName();
        ParentNode pNode = theNode.getParent();
        SElement popElement;
        SElement popGateElement;
        String pNodeName = "";

        if (pNode == null) {
            pNodeName = FJPluginHelper.getSample(element).getSampleNode().getName();
        } else {
            pNodeName = pNode.getName();
        }

        int m = 0;

        // Queue of nodes still to visit, starting with theNode; children are added at the back, so
        // nodes come out level by level.
        Queue<AppNode> q = new LinkedList<AppNode>();
        q.add(theNode);

        while (!q.isEmpty()) {

            // Takes the level size before the inner loop, so children queued during this pass wait
            // for the next pass.
            int l = q.size();

            for(int i = l; i > 0; i--) {

                AppNode p = q.peek();
                q.remove();

                popElement = p.getElement();

                // Only nodes that have a parent are looked up through their Gate child; the root
                // of the walk maps to its whole element.
                if (p.getParent() != null) {
                    popGateElement = popElement.getChild("Gate");    
                    popGateElement.getAttribute("gating:id");
                } else {
                    popGateElement = popElement;                
                }

                popHash.put(p, popGateElement);

                ++m;

                // Every child is queued, so the map ends up with the full subtree under theNode.
                for (int j = 0; j < p.getChildren().size(); j++) {
                    q.add(p.getChild(j));
                }

            }

        }

        return popHash;

    } // End of Scary Breadth-First Traversal Method

    /**
     * Expects rawMat with parameters as rows and populations as columns: row j is read as
     * parameter j of fParameterNames and column i as population i of PopList. Returns category
     * number to class label, where the label comes from ClassMapHolder or is UNKNOWN. Also saves
     * the heatmap and sets foundFile.
     */
    HashMap<Integer,String> classSolution(Double[][] rawMat, int numRow, int numCol, HashMap<AppNode, Integer> PopHash, Double StdThreshold, Double ParStdThreshold, ClusterAutoClass Clac) {

        // Every later test works on the shifted, percent-of-row values, not on the raw means.
        Double [][] mat = shiftRowNormalize(rawMat, numRow, numCol);

        HashMap<Integer, Double> MaxStorage = new HashMap<Integer, Double>();
        HashMap<Integer, Integer> RowStorage = new HashMap<Integer, Integer>();
        HashMap<Integer, Double> StDev = new HashMap<Integer, Double>();
        HashMap<Integer, Double> MeanOMeans = new HashMap<Integer, Double>();

        List<String> ClusterRename = new ArrayList<String>();

        // First pass, per population column: the row holding the largest value (first such row on
        // ties), that value, and the column mean.
        for (int i = 0; i < numCol; i++) {

            Double colSum = mat[0][i];
            MaxStorage.put(i, mat[0][i]);
            RowStorage.put(i, 0);
            Double maxm = mat[0][i];

            // Starts at row 1 because row 0 already seeded the max and the sum; at least one row
            // is needed.
            for (int j = 1; j < numRow; j++) {

                // Strict greater-than keeps the earliest row when two rows share the maximum.
                if (mat[j][i] > maxm) {
                    maxm = mat[j][i];
                    MaxStorage.replace(i, mat[j][i]);
                    RowStorage.replace(i, j);
                }

                colSum = mat[j][i] + colSum;

            }

            // Example: column values 10, 20, 70 over 3 rows give a mean of 33.33.
            MeanOMeans.put(i, colSum / numRow);

        }

        // Population standard deviation per column, dividing by numRow rather than numRow - 1.
        for (int i = 0; i < numCol; i++) {

            Double Mean = MeanOMeans.get(i);
            Double SqDiffSum = 0.0;

            for (int j = 0; j < numRow; j++) {

                Double SqDiff = Math.pow((mat[j][i] - Mean), 2.0);

                SqDiffSum = SqDiff + SqDiffSum;

            }

            // Continuing the example: squared deviations 544.4, 177.8 and 1344.4 sum to 2066.7,
            // and sqrt(2066.7 / 3) is about 26.25.
            Double StDv = Math.sqrt(SqDiffSum / numRow );
            StDev.put(i, StDv);

        }
        // Keyed by category number, so two columns that resolve to the same number leave only the
        // later label in the map.
        HashMap<Integer, String> ClassesInSession = new HashMap<Integer, String>();
        List<String> classyPops = new ArrayList<String>(); 

        for (int i = 0; i < numCol; i++) {

            String classPlaceholder = "UNKNOWN";
            // Example: 33.33 + 26.25 * 1.2 = 64.83, so a threshold of 1.2 labels the column
            // because 70 is larger, while 2.0 gives 85.83 and leaves it UNKNOWN.
            Double Test = MeanOMeans.get(i) + StDev.get(i)*StdThreshold;
            if (MaxStorage.get(i) > Test) {
                // The winning row picks the parameter name, and ClassMapHolder turns that name
                // into a class; a name missing from the map gives null, not UNKNOWN.
                classPlaceholder = ClusterAutoClass.ClassMapHolder.get(ClusterAutoClass.fParameterNames.get(RowStorage.get(i)));
            }
            // Finds equivalent Category from Database'
            Set<AppNode> apps = PopHash.keySet();
            // Stays 0 when no PopHash key has this population's name; when several keys match, the
            // last one iterated wins.
            int catNumber = 0;
            // The name match is exact and case-sensitive against the comma-stripped names stored
            // in PopList.
            for(AppNode app:apps){
                if (ClusterAutoClass.PopList.get(i).equals(app.getName())) {
                    catNumber = PopHash.get(app);
                }
            }
            ClassesInSession.put(catNumber, classPlaceholder);
            classyPops.add(classPlaceholder);

            // Holds one label per column in column order, so index i later serves as the X label
            // of population i on the heatmap.
            ClusterRename.add(catNumber + " " + classPlaceholder + "  ");

        }

        // Phase II of Solution to look for Promiscuous Gates/Data
        boolean truthy = true;
        // truthy is fixed to true, so the second pass always runs.
        if (truthy) { // Phase II

            HashMap<Integer, Double> parMaxHolder = new HashMap<Integer, Double>();
            HashMap<Integer, Double> parSumHolder = new HashMap<Integer, Double>();
            HashMap<Integer, Double> parMeanHolder = new HashMap<Integer, Double>();
            HashMap<Integer, Double> parStDev = new HashMap<Integer, Double>();

            for (int l = 0; l < numRow; l++) {

                Double parMax = mat[l][0];
                parMaxHolder.put(l, parMax);
                Double rowSum = mat[l][0];

                for (int k = 1; k < numCol; k++) {

                    if (parMax < mat[l][k]) {

                        parMax = mat[l][k];

                    }
                    rowSum = rowSum + mat[l][k];

                }

                parSumHolder.put(l, rowSum);
                // After shiftRowNormalize a row that is not all zeros sums to 100, so this mean is
                // 100 / numCol, 25 for four populations.
                parMeanHolder.put(l, (rowSum / numCol) );
            }

            for (int h = 0; h < numRow; h++) {

                Double Mean = MeanOMeans.get(h);
                Double SqDiffSum = 0.0;

                for (int j = 0; j < numCol; j++) {

                    Double SqDiff = Math.pow(mat[h][j], 2.0);
                    if (Mean != null) {
                        SqDiff = Math.pow((mat[h][j] - Mean), 2.0);
                    }

                    SqDiffSum = SqDiff + SqDiffSum;

                }

                Double StDv = Math.sqrt(SqDiffSum / numRow );
                parStDev.put(h, StDv);

            }

            /// Changes Class Solution to UNKNOWN
            for (int i = 0; i < numRow; i++) {

                // Second pass, per parameter row: every column whose maximum was found in this row
                // is checked again against that row's mean.
                String classPlaceholder = "UNKNOWN";
                // Example: with four columns and ParStdThreshold 1.5, Test is 25 * 1.5 = 37.5, so
                // a winning value of 30 is turned back to UNKNOWN.
                Double Test = (parMeanHolder.get(i)*ParStdThreshold);

                // Collects the population columns that RowStorage credits to this row; one
                // parameter can win several columns.
                List<Integer> colAtThisRow = new ArrayList<Integer>();
                for (int o = 0; o < numCol; o++) {

                    if (RowStorage.get(o).equals(i)) {

                        colAtThisRow.add(o);

                    }
                }

                // Columns that were already UNKNOWN after the first pass can match too and simply
                // stay UNKNOWN.
                for (int p:colAtThisRow) {

                    // Line to change the population name to "UNKNOWN"
                    // A labeled column is demoted to UNKNOWN when its maximum falls below this
                    // row's mean scaled by ParStdThreshold.
                    if (MaxStorage.get(p) < Test) {

                        // Finds equivalent Category from Database'
                        Set<AppNode> apps = PopHash.keySet();
                        // Same name lookup as in the first pass, so an unmatched population again
                        // falls back to category 0.
                        int catNumber = 0;
                        for(AppNode app:apps){
                            if (ClusterAutoClass.PopList.get(p).equals(app.getName())) {
                                catNumber = PopHash.get(app);
                            }
                        }
                        // replace only changes an existing key, and every key here was put in the
                        // first pass.
                        ClassesInSession.replace(catNumber, classPlaceholder); 

                        // Rework ClusterRename
                        ClusterRename.remove(p);

                        // p is an int, so the remove just above is remove(int); together with this
                        // insert at index p it swaps the label in place and keeps column order for
                        // the heatmap.
                        ClusterRename.add(p, catNumber + " " + classPlaceholder + "  ");

                    }

                }       

            }

        }

        // Builds the heatmap from the normalized matrix
        double[][] finalMatrix = new double[numRow][numCol];
        // Copies the Double values into a primitive array, which is what HeatChart takes; a null
        // cell here would throw on unboxing.
        for (int row = 0; row < numRow; row++) {
            for (int column = 0; column < numCol; column++) {
                finalMatrix[row][column] = mat[row][column];
            }
        }

        // Runs after both passes, so the X labels show the final classes.
        foundFile = makeHeatmap(finalMatrix, Clac, ClassesInSession, RowStorage, PopHash, ClusterRename);

        return ClassesInSession;

    } // Ended classSolution Method

    /**
     * Draws data as a heatmap and saves it as a PNG in Clac.pluginDerFile. Y labels come from
     * ClusterAutoClass.fParameterStain and X labels from ClusterRename, so those lists should
     * match the rows and columns of data in length and order. Returns whether the PNG file exists
     * afterwards.
     */
    public boolean makeHeatmap(double[][] data, ClusterAutoClass Clac, HashMap<Integer, String> ClassesInSession, HashMap<Integer, Integer> RowStorage, HashMap<AppNode, Integer> PopHash, List<String> ClusterRename) {

        HeatChart map;
        // The name includes Clac.RunID, so a rerun with the same id overwrites the image, and an
        // image left from an earlier run also makes the method return true.
        File file = new File (Clac.pluginDerFile + "/classification-" + Clac.RunID + ".png" );

        try{
            // Each name gets two trailing spaces of padding in the chart's axis text.
            String[] ParameterNames = new String[ClusterAutoClass.fParameterStain.size()];
            int iter = 0;
            for(String st:ClusterAutoClass.fParameterStain){
                ParameterNames[iter] = st + "  ";
                iter = iter + 1;
            }
            
            // Create string array of popnames
        int itera = 0;
        // Copies the labels in list order, which is the column order classSolution kept.
        String[] PopNames = new String[ClusterRename.size()];
        for (String label:ClusterRename) {
            PopNames[itera] = label;
            itera = itera + 1;
        }

            map = new HeatChart(data);
            // Strips square brackets from the categorical parameter name before it goes into the
            // title and X-axis label.
            String NewCat = Clac.categoricalParam.replaceAll("\\[", "").replaceAll("]","");
            map.setTitle(NewCat + " " + Clac.RunID);
            // X labels are drawn vertically so long cluster labels stay readable.
            map.setXValues(PopNames);
            map.setXValuesHorizontal(false);
            map.setXAxisLabel(NewCat + " Clusters");          
            map.setYValues(ParameterNames);
            map.setYValuesHorizontal(true);
            map.setYAxisLabel("Hallmark Features");
            map.setHighValueColour(Color.RED);
            map.setLowValueColour(Color.BLUE);
            map.setChartMargin(40);

            // Saves the chart image to the file.
                map.saveToFile(file);


        }catch(IOException e){ System.out.println("Error: " + e);}

        // Success is judged only by the file being present, so an IOException caught above still
        // returns true when an older file is there.
        if (file.exists()) {
            return true;
        }        

        return false;
    }

    /**
     * Returns a new numCol by numRow array where cell [j][i] is input cell [i][j]; the input is
     * not changed.
     */
    public Double[][] Transpose(Double[][] matrix, int numRow, int numCol) {

        Double [][] transpose = new Double [numCol][numRow]; 

        for(int i = 0; i < numRow; i++)
            for(int j = 0; j < numCol; j++)
                transpose[j][i] = matrix[i][j];
        return transpose;

    } // End of Transpose Method ###


    /**
     * Returns a new matrix where each value is its percent of the row total, such as 1, 1, 2
     * becoming 25, 25, 50. A row whose sum is zero is skipped and its cells stay null.
     */
    public static Double[][] rowNormalize(Double[][] m, int numRow, int numCol) {
        Double[][] mNew = new Double[numRow][numCol];
        for (int i = 0; i < numRow; i++) {
            double rowSum = 0;
            for (int j = 0; j < numCol; j++) {
                rowSum += m[i][j];
            }
            if (rowSum != 0){
                for (int j = 0; j < numCol; j++) {
                    mNew[i][j] = 100*m[i][j] / rowSum;
                }
            }
        }
        return mNew;
    } // End of Normalize Method ###

    /**
     * Shifts each row so its smallest value becomes 0, then scales it to percent of the shifted
     * row sum. Example: 2, 4, 6 becomes 0, 2, 4 and then 0, 33.3, 66.7. Negative means are fine,
     * since the shift makes every value zero or more. Needs numCol of at least 1.
     */
    public static Double[][] shiftRowNormalize(Double[][] m, int numRow, int numCol) {
        Double[][] mOld = new Double[numRow][numCol];
        HashMap<Integer, Double> minStore = new HashMap<Integer, Double>();

        for (int i = 0; i < numRow; i++) {

            // Row minimum, seeded with column 0 and lowered by the loop below.
            double rowMin = m[i][0];
            minStore.put(i, rowMin);

            for (int j = 1; j < numCol; j++) {

                if (m[i][j] < rowMin) {

                    rowMin = m[i][j];
                    minStore.replace(i, rowMin);

                }

            }

            // mOld is the shifted copy; the input matrix m is left unchanged.
            for (int j = 0; j < numCol; j++) {
                mOld[i][j] = m[i][j] - minStore.get(i);
            }

        }

        Double[][] mNew = new Double[numRow][numCol];
        for (int i = 0; i < numRow; i++) {
            double rowSum = 0;
            for (int j = 0; j < numCol; j++) {
                rowSum += mOld[i][j];
            }
            // Every row that is not constant sums to 100 after this, which is what makes the later
            // mean equal 100 / numCol.
            for (int j = 0; j < numCol; j++) {
                if (rowSum != 0){
                    mNew[i][j] = 100*mOld[i][j] / rowSum;
                } else {
                    // A zero sum only happens when all values in the row were equal, so after the
                    // shift the row is all zeros and is kept that way.
                    mNew[i][j] = mOld[i][j]; // Corrects for fail 0 denominator loss of data. 
                }
            }
        }
        return mNew;
    } // End of shiftRowNormalize AutoClassification Version Method ###

    /**
     * Returns the static field as it stands; this class never assigns it.
     */
    public static DefaultFJModels getFJModels() {
        return fjModels;
    }

    public static DefaultSGModels getSGModels() {
        return sgModels;
    }

    /**
     * Returns the built-in model names for the running platform, then the names of saved models in
     * load order. The built-in strings must match the ones that createFJModelUsingString and
     * createSGModelUsingString test.
     */
    public String[] getModelNames() {
        String[] ModelNames = new String[0];
        // SeqGeq gets the RNA and antibody models and FlowJo gets the cytometry ones, and both
        // branches build a new array.
        if (UtilitiesIJT.SeqGeq()) {
            ModelNames = new String[] {"hsRNA PBMC 01", "hsRNA PBMC 02", "hsRNA CD45+ Skin","hsRNA BCell 01", "mmRNA LN Spleen 01","mmRNA Brain 01", "mmRNA Liver 01", "mmRNA CD45- Lung 01", "AbPBMC 01"};
        } else {
            ModelNames = new String[] {"PBMC 01", "Multi-Tissue 01", "T-Cell 01"};
        }
        JSONClassifierUtil classUtil = new JSONClassifierUtil();

        // Loads the saved models again on every call and replaces the static SavedClasses with
        // them.
        SavedClasses = classUtil.LoadModels();

        String[] putter = new String[0];

        // Grows the array by one name per saved model through ArrayUtils.addAll, which returns a
        // new array each time.
        for (int m = 0; m < SavedClasses.size(); m++) {

            JSONClassifierUtil.Classification cc = SavedClasses.get(m);

            String[] putterIt = {cc.name};
            putter = (String[]) ArrayUtils.addAll(putter, putterIt);
        }

        // Built-in names come first, so saved models follow in the list.
        ModelNames = (String[]) ArrayUtils.addAll(ModelNames, putter);

        return ModelNames;

    } // End of Model Defaults Listing

    /**
     * Same load as getModelNames, but only saved model names are returned, with no built-in
     * entries.
     */
    public String[] getSavedModelNames() {
        String[] ModelNames = new String[0];

        JSONClassifierUtil classUtil = new JSONClassifierUtil();

        // Also refreshes the static SavedClasses list.
        SavedClasses = classUtil.LoadModels();

        String[] putter = new String[0];

        for (int m = 0; m < SavedClasses.size(); m++) {

            JSONClassifierUtil.Classification cc = SavedClasses.get(m);

            String[] putterIt = {cc.name};
            putter = (String[]) ArrayUtils.addAll(putter, putterIt);
        }

        ModelNames = (String[]) ArrayUtils.addAll(ModelNames, putter);

        return ModelNames;
    }

    /**
     * Maps a display name from getModelNames to its FlowJo enum value with an exact,
     * case-sensitive match; "Multi-Tissue 01" maps to Kalina, and any other name, including a
     * SeqGeq or saved model name, gives NONE.
     */
    public static DefaultFJModels createFJModelUsingString(String name) {
        if (name.equals("PBMC 01")) return DefaultFJModels.PBMC01;
        if (name.equals("Multi-Tissue 01")) return DefaultFJModels.Kalina;
        if (name.equals("T-Cell 01")) return DefaultFJModels.tCell01;
        // A null name is not handled, since name.equals is called first.
        return DefaultFJModels.NONE;
    }

    /**
     * Same exact string match for SeqGeq display names, with NONE for any other name.
     */
    public static DefaultSGModels createSGModelUsingString(String name) {
        if (name.equals("AbPBMC 01")) return  DefaultSGModels.AbPBMC01;
        if (name.equals("hsRNA PBMC 01")) return DefaultSGModels.huRnaPBMC01;
        if (name.equals("mmRNA LN Spleen 01")) return DefaultSGModels.mmRnaLNSpleen01;
        if (name.equals("mmRNA Brain 01")) return DefaultSGModels.mmRnaBrain01;
        if (name.equals("hsRNA CD45+ Skin")) return DefaultSGModels.huRnaCD45Skin01;
        if (name.equals("mmRNA Liver 01")) return DefaultSGModels.mmRnaLiver01;
        if (name.equals("hsRNA PBMC 02")) return DefaultSGModels.hsRnaPBMC02;
        if (name.equals("hsRNA BCell 01")) return DefaultSGModels.hsRnaBCell01;
        if (name.equals("mmRNA CD45- Lung 01")) return DefaultSGModels.mmRnaLung01;
        return DefaultSGModels.NONE;
    }

    /**
     * FlowJo built-in models, plus NONE for names that match none of them.
     */
    public enum DefaultFJModels {
        PBMC01, Kalina, tCell01, NONE
    }

    /**
     * Expands a FlowJo built-in model into a map from parameter name to class label, the same
     * shape as ClassMapHolder, which classSolution reads to turn a winning parameter into a class.
     * NONE, or any value with no branch below, gives an empty map.
     */
    public HashMap<String, String> flowjoDefaultModelHash(DefaultFJModels requestModel) {

        HashMap<String, String> ModelHash = new HashMap<String, String>();
        HashMap<String, Double> ThreshHash = new HashMap<String, Double>();
        List<DefaultFJModels> ModelOptions = new ArrayList<DefaultFJModels>();

        // Each branch pairs Parameter[k] with CellTypes[k] by index, so both arrays must be the
        // same length and in the same order.
        if (requestModel == DefaultFJModels.PBMC01) {

            // Categories will be called array Classes
            String[] CellTypes = {"CD14+ cMono",
                "CD16+ pMono",
                "CD56+ NK",
                "CD19+ B",
                "CD4+ T",
                "CD8+ T"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }

            // Parameters are array Parameter
            String[] Parameter = {"CD14","CD16","CD56","CD19","CD4","CD8"}; // End of Listed Parameters

            Double[] SDThreshold = {1.2, 1.5, 1.5, 1.2, 1.5, 1.2, 1.5};

            int cnt = 0;
            // Classes.get(cnt) throws if Parameter has more entries than CellTypes.
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultFJModels.PBMC01);

        } // Ended FJ ModelHash Defaults: PBMC01



        // Kalina is the enum value behind the "Multi-Tissue 01" display name.
        if (requestModel == DefaultFJModels.Kalina) {

            // Categories will be called array Classes
            String[] CellTypes = {"CD20+ B Cells",
                "CD11b+ Myeloid",
                "CD9+ Thymocyte",
                "CD3+ T Cells",
                "CD24+ Granulocytes",
                "CD21+ Immature Thymocytes"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }

            // Parameters are array Parameter
            String[] Parameter = {"CD20","CD11b","CD9","CD3","CD24","CD21"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultFJModels.Kalina);

        } // Ended FJ ModelHash Defaults: Kalina

        // This model pairs five parameters with five classes.
        if (requestModel == DefaultFJModels.tCell01) {

            // Categories will be called array Classes
            String[] CellTypes = {"CD94+ NKT",
                "CD45RA+ T8n",
                "CD195+ T8m",
                "CD38+ T4n",
                "CD25+ Treg"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }

            // Parameters are array Parameter
            String[] Parameter = {"CD94","CD45RA","CD195","CD38","CD25"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultFJModels.tCell01);

        } // Ended FJ ModelHash Defaults: tCell 

        // Only the branch that matched requestModel fills the map, so it holds that model's pairs
        // alone.
        return ModelHash;
    }

    /**
     * SeqGeq built-in models, plus NONE for names that match none of them.
     */
    public static enum DefaultSGModels {
        AbPBMC01, huRnaPBMC01, mmRnaLNSpleen01, mmRnaBrain01, huRnaCD45Skin01, mmRnaLiver01, hsRnaPBMC02, hsRnaBCell01, mmRnaLung01, NONE
    }

    /**
     * SeqGeq version of flowjoDefaultModelHash: returns parameter name to class label for the
     * requested model, or an empty map for NONE.
     */
    public HashMap<String, String> seqgeqDefaultModelHash(DefaultSGModels requestModel) {

        HashMap<String, String> ModelHash = new HashMap<String, String>();
        List<DefaultSGModels> ModelOptions = new ArrayList<DefaultSGModels>();

        // Parameter names here must match the workspace parameter names exactly, since map lookups
        // are case-sensitive.
        if (requestModel == DefaultSGModels.mmRnaLung01) {

            // Categories will be called array Classes
            String[] CellTypes = {"C1qb+ Interstitial Macs",
                "Cd79+ B Cells",
                "Ednrb+ Capillary Endothelial",
                "Gzma+ NK Cells",
                "Mmrn1+ Lymphatic Endothelial",
                "Cxcr2+ Eosinophils",
                "Ppbp+ Megakaryocytes",
                "Inmt+ Lipofibroblast",
                "Sftpd+ Type02 Pneumocytes",
                "Ear2+ Alveolar Macs",
                "Tmem100+ Vascular Endothelial",
                "Col1a2+ Interstitial Fibroblast",
                "Bpifb1+ Goblet Cells",
                "Acta2+ Smooth Muscle",
                "Plac8+ cMono",
                "Vwf+ Vcam1+ Endothelial",
                "Trbc2+ T4 Cells",
                "Prg4+ Fn1+ Macs",
                "Cd209a+ DCs",
                "Msln+ Mesothelial Cells",
                "Rtkn2+ Type01 Pneumocytes",
                "Ngp+ Neutrophils",
                "Foxj1+ Ciliated Cells",
                "Cd8b1+ T8 Cells",
                "Mzb1+ Plasma Cells"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }

            String[] Parameter = {"C1qb","Cd79b","Ednrb","Gzma","Mmrn1","Cxcr2","Ppbp","Inmt","Sftpd","Ear2","Tmem100","Col1a2","Bpifb1","Acta2","Plac8","Vwf","Trbc2","Prg4","Cd209a","Msln","Rtkn2","Ngp","Foxj1","Cd8b1", "Mzb1"}; // End of Listed Parameters

            // Pairs by index, so the 25 parameters need 25 class labels in the same order.
            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.AbPBMC01);

        } // Ended SeqGeq ModelHash Defaults: mmRnaLung01

        // Parameter names carry the " (Ab)" suffix and map to the same six class labels as
        // FlowJo's PBMC 01.
        if (requestModel == DefaultSGModels.AbPBMC01) {

            // Categories will be called array Classes
            String[] CellTypes = {"CD14+ cMono",
                "CD16+ pMono",
                "CD56+ NK",
                "CD19+ B",
                "CD4+ T",
                "CD8+ T"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }

            String[] Parameter = {"CD14 (Ab)","CD16 (Ab)","CD56 (Ab)","CD19 (Ab)","CD4 (Ab)","CD8 (Ab)"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.AbPBMC01);

        } // Ended SeqGeq ModelHash Defaults: AbPBMC01

        // Pairs eight gene parameters with eight class labels by index.
        if (requestModel == DefaultSGModels.huRnaPBMC01) {

            // Categories will be called array Classes
            String[] CellTypes = {"IL7R+ T4 cells",
                "LYZ+ cMonocytes",
                "MS4A1+ B cells",
                "CD8B+ T8n cells",
                "CXCL16+ pMonocytes",
                "KLRF1+ NK cells",
                "FCER1A+ Dendritic cells",
                "GZMK+ T8m cells"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"IL7R","LYZ","MS4A1","CD8B","CXCL16","KLRF1","FCER1A","GZMK"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.huRnaPBMC01);

        } // Ended SeqGeq ModelHash Defaults: huRnaPBMC01

        if (requestModel == DefaultSGModels.mmRnaLNSpleen01) {

            // Categories will be called array Classes
            String[] CellTypes = {"Gzma+ NK cells",
                "Ms4a1+ B cells",
                "Cd8a+ T8 cells",
                "Slfn1+ T4 cells",
                "Fcgr3+ cMonocytes",
                "Cxcl16+ pMonocytes",
                "Vcam+ Endothelial cells",
                "Retnlg+ Macrophage cells"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"Gzma","Ms4a1","Cd8a","Slfn1","Fcgr3","Cxcl16","Vcam1","Retnlg"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.mmRnaLNSpleen01);

        } // Ended SeqGeq ModelHash Defaults: mmRnaLNSpleen01

        if (requestModel == DefaultSGModels.mmRnaBrain01) {

            // Categories will be called array Classes
            String[] CellTypes = {"Tle4+ Corticofugal Projection Neurons",
                "Gpr88+ Striatum",
                "Gad2+ Interneurons",
                "Cux2+ Excitatory Neurons",
                "Slc1a2+ Astrocytes",
                "Sst+ Interneurons",
                "Plp1+ Oligodendrocytes",
                "Pdgfra+ preOligodendrocytes",
                "Cck+ Excitatory Neurons",
                "Adam33+ Excitatory Neurons",
                "Garnl3+ Maturing Neurons",
                "Vip+ Interneurons"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"Tle4","Gpr88","Gad2","Cux2","Slc1a2","Sst","Plp1","Pdgfra","Cck","Adam33","Garnl3","Vip"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.mmRnaBrain01);

        } // Ended SeqGeq ModelHash Defaults: mmRnaBrain01

        if (requestModel == DefaultSGModels.huRnaCD45Skin01) {

            // Categories will be called array Classes
            String[] CellTypes = {"CD14+ Macrophage",
                "LAMP3+ Mature DC",
                "FCER1A+ Dermal DC",
                "IL7R+ T4",
                "PRF1+ gdT",
                "IRF8+ DC",
                "CPA3+ MAST",
                "GZMH+ NKT",
                "GZMK+ T8",
                "FOXP3+ Treg",
                "MS4A1+ B",
                "CD69+ Activated T"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"CD14","LAMP3","FCER1A","IL7R","PRF1","IRF8","CPA3","GZMH","GZMK","FOXP3","MS4A1","CD69"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.huRnaCD45Skin01);

        } // Ended SeqGeq ModelHash Defaults: huRnaCD45Skin01

        if (requestModel == DefaultSGModels.mmRnaLiver01) {

            // Categories will be called array Classes
            String[] CellTypes = {"Cd19+ B Cells",
                "Gzma+ NK Cells",
                "Cd8a+ T8 Cells",
                "Cd38+ Hepatic Stellate Cells",
                "Spp1+ LSEndothelial Cells",
                "F13a1+ Hepatocytes",
                "Cxcr6+ T4 Cells",
                "Clec4d+ Kupffer Cells",
                "Flt3+ Hepatic Stellate Cells"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"Cd19","Gzma","Cd8a","Cd38","Spp1","F13a1","Cxcr6","Clec4d","Flt3"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.mmRnaLiver01);

        } // Ended SeqGeq ModelHash Defaults: mmRnaLiver01

        if (requestModel == DefaultSGModels.hsRnaPBMC02) {

            // Categories will be called array Classes
            String[] CellTypes = {"FCGR3A+ pMono",
                "KLRB1+ Immature T4 Cells",
                "CD8B+ T8n Cells",
                "TRAT1+ T4n Cells",
                "CD14+ cMono",
                "MYC+ T4m Cells",
                "KLRC1+ NK Cells",
                "CLEC10A+ iMono",
                "TCL1A+ Bn Cells",
                "AIM2+ Bm Cells",
                "GZMK+ T8m Cells",
                "THBS1+ cMono"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"FCGR3A","KLRB1","CD8B","TRAT1","CD14","MYC","KLRC1","CLEC10A","TCL1A","AIM2","GZMK","THBS1"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.hsRnaPBMC02);

        } // Ended SeqGeq ModelHash Defaults: hsRnaPBMC02

        if (requestModel == DefaultSGModels.hsRnaBCell01) {

            // Categories will be called array Classes
            String[] CellTypes = {"FGR+ Mature B Cells",
                "SOCS2+ Pro B Cells",
                "MRPL35+ Pre B Cells",
                "ADA2+ Plasma B Cells",
                "GATA1+ CLP",
                "CD8A+ T Cells"};

            List<String> Classes = new ArrayList<String>(); // For Categories
            for (String ct:CellTypes) { // Filling the Classes List for each event in Model
                Classes.add(ct);
            }        


            // Parameters are array Parameter
            String[] Parameter = {"FGR","SOCS2","MRPL35","ADA2","GATA1","CD8A"}; // End of Listed Parameters

            int cnt = 0;
            for (String p:Parameter) {

                ModelHash.put(p, Classes.get(cnt));
                cnt++;

            } // End of pop stains Parameter Loop

            ModelOptions.add(DefaultSGModels.hsRnaBCell01);

        } // Ended SeqGeq ModelHash Defaults: hsRnaBCell01        

        // Only the branch that matched requestModel fills the map, so it holds that model's pairs
        // alone.
        return ModelHash;
    }

} // End of Classifier Class

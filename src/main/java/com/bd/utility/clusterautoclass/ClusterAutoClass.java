/*
 * Adds cluster auto-classification to the host application as a population plugin.
 * promptForOptions collects a categorical parameter, two thresholds and parameter-to-class pairs,
 * then resolves those parameters against the sample's names. invokeAlgorithm reads the child gates
 * on that categorical parameter and keys each one by its midpoint. It has Classifier build and
 * classify a parameter-by-cluster matrix, then returns Gating-ML with one annotation parent gate
 * and one labelled child gate per cluster. getElement and setElement keep the settings, storing
 * attribute names that end in RunID. The flagger field set by a successful run makes the next
 * getElement reset all state. Many collections are static, so every instance in the same JVM
 * shares them.
 */
package com.bd.utility.clusterautoclass;

import com.bd.utility.clusterautoclass.util.UtilitiesIJT;
import com.flowjo.lib.parameters.ParameterSelectionPanel;
import com.flowjo.lib.parameters.ParameterSetMgrInterface;
import com.treestar.flowjo.core.Sample;
import com.treestar.flowjo.core.nodes.AppNode;
import com.treestar.flowjo.core.nodes.NodeList;
import com.treestar.flowjo.core.nodes.PopNode;
import com.treestar.lib.FJPluginHelper;
import com.treestar.lib.PluginHelper;
import com.treestar.lib.core.ExportFileTypes;
import com.treestar.lib.core.ExternalAlgorithmResults;
import com.treestar.lib.core.PopulationPluginInterface;
import com.treestar.lib.data.AttributeValuePair;
import com.treestar.lib.file.ExtensionFileFilter;
import com.treestar.lib.file.FJFileRefFactory;
import com.treestar.lib.file.FileChooserRequest;
import com.treestar.lib.file.LocalFile;
import com.treestar.lib.gui.FJButton;
import com.treestar.lib.gui.HBox;
import com.treestar.lib.gui.numberfields.FJFormattedTextField;
import com.treestar.lib.gui.numberfields.RangedDoubleTextField;
import com.treestar.lib.gui.panels.FJLabel;
import com.treestar.lib.gui.panels.FJPanel;
import com.treestar.lib.gui.swing.FJCheckBox;
import com.treestar.lib.gui.swing.SwingUtil;
import com.treestar.lib.i18n.DictKey;
import com.treestar.lib.xml.SElement;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

/**
 * The shared state between calls is the static lists plus flagger. invokeAlgorithm sets flagger
 * after returning gates, and getElement consumes it to clear everything for the next run.
 */
public class ClusterAutoClass implements PopulationPluginInterface {
	/**
	 * Returned by getVersion and appended to the dialog title in promptForOptions.
	 */
	public static final String pluginVersion = "0.1";
	/**
	 * Static and mutable: setElement overwrites it with the stored value, and getElement's reset
	 * branch restores the default.
	 */
	public static String pluginName;
	/**
	 * Filled lazily by getIcon and shared by all instances.
	 */
	protected static Icon myIcon = null;
	/**
	 * Starting folder for the export and load file choosers; the first button press sets it to the
	 * user's home directory.
	 */
	private String dataLocation = null;
	static {
		pluginName = "ClusterAutoClass";
	}

	protected static final String hiResFig = "/img/hiRes.png";
	protected static final String sGifName = "/img/lowRes.png";
	protected static final String sIconName = "/img/lowRes.png";
	private boolean isRunR;
	private String PluginPath;
	protected SElement fPrefs;
	protected String fPrefsFile;

	public static final int parSelPaneH = 300;
	public static final int parSelPaneW = 400;
	public static final int fixedLabelW = 65;
	public static final int labelW = 400;
	public static final int labelH = 25;
	Dimension pDim01 = new Dimension(220, 35);
	Dimension pDim00 = new Dimension(80, 35);

	/**
	 * Set only as a side effect of APP().
	 */
	private String HELP = null;

	/**
	 * If you have a popup which asks some questions about the parameters, store
	 * them here and then return them from getParameters
	 */
	public static List<String> fParameterNames = new ArrayList<String>();
	/**
	 * The bare stain part of each resolved parameter, appended in step with fParameterNames and
	 * classHolder, so index i of the three lists refers to the same parameter.
	 */
	public static List<String> fParameterStain = new ArrayList<String>();

	/**
	 * Maps each cluster gate node to its integer cluster key; its size becomes the matrix row
	 * count.
	 */
	private HashMap<AppNode, Integer> popHash = new HashMap<AppNode, Integer>();
	private List<String> parameterNamesList = new ArrayList<String>();
	private String fPopName;
	private PopNode theNode;
	/**
	 * Each cluster node gets its own pre-selected checkbox, and the map is handed to
	 * Classifier.dataMatrixWriter.
	 */
	private HashMap<FJCheckBox, AppNode> pops = new HashMap<FJCheckBox, AppNode>();
	private File fileOfInterest = null;
	/**
	 * Set true after invokeAlgorithm produces gates. While true, setElement restores nothing, and
	 * the next getElement clears state and removes the node.
	 */
	private boolean flagger = false;
	/**
	 * Only stored and restored; nothing in this class assigns it a new value.
	 */
	public static String popFileLocation = "";
	private Dimension dimLab = new Dimension(59,24);
	private Dimension dimLab02 = new Dimension(26, 24);
	private Dimension dimNorm = new Dimension(60, 25);
	private Dimension dimNorm02 = new Dimension(100, 25);
	private Dimension dimThin = new Dimension(55, 22);
	private Dimension dimmer = new Dimension(100, 150);
	/**
	 * Builds the classification matrix and the labels; getElement's reset replaces it so per-run
	 * state such as foundFile starts over.
	 */
	private Classifier classy = new Classifier();
	private JSONClassifierUtil classUtil = new JSONClassifierUtil();
	/**
	 * numRow is the number of cluster gates and numCol is the number of resolved parameters; they
	 * are passed to Transpose and classSolution.
	 */
	public int numRow;
	public int numCol;

	public static List<String> ParList = new ArrayList<String>();
	/**
	 * All parameter names of the sample, passed to dataMatrixWriter; filled at the end of
	 * promptForOptions.
	 */
	public static List<String> lister = new ArrayList<String>();
	/**
	 * Parameter name to class label, built in invokeAlgorithm by pairing fParameterNames with
	 * classHolder by index.
	 */
	public static HashMap<String, String> ClassMapHolder= new HashMap<String, String>();
	public static List<String> PopList = new ArrayList<String>();
	/**
	 * In SeqGeq mode this holds a List.toString() result such as "[Cluster]", so invokeAlgorithm
	 * strips the brackets before use.
	 */
	public String categoricalParam = "";

	private static final int fixedToolTipW = 300;
	/**
	 * Wraps tooltip text in an HTML paragraph fixed at fixedToolTipW pixels wide so long text
	 * wraps.
	 */
	private static final String htmlTooltipPref = "<html><p width=\"" + fixedToolTipW + "\">";
	private static final String htmlTooltipSuff = "</p></html>";

	public ListModel model00 = new DefaultListModel<String>();
	/**
	 * Backs the single-parameter selector used outside SeqGeq mode; FJParSetter reads the
	 * selection from it on OK.
	 */
	public JList fParameterNameListHolder00 = new JList(model00);

	private String addSpace = "";
	public static List<String> parHolder = new ArrayList<String>(); //saves the first set of holder items for the SElement
	/**
	 * Class label for each resolved parameter, index-aligned with fParameterNames.
	 */
	private List<String> classHolder = new ArrayList<String>();
	private String classMethod = "";
	public static String CSV_FILE = "/Classification_DM.csv";
	/**
	 * Four-character string from getSaltString. It is appended to every stored attribute name, the
	 * annotation gate id and the heat-map file name.
	 */
	public String RunID = "";
	/**
	 * False until getName generates a RunID; reset to false in getElement's cleanup so the next
	 * run gets a new RunID.
	 */
	private boolean nameSet = false;
	
	//default thresholds for the analysis parameters
	private Double clTh = 2.0;
	/**
	 * Default thresholds; the dialog limits clTh to 0.5–4.0 and prTh to 0.05–0.95.
	 */
	private Double prTh = 0.6;
	
	/**
	 * Folder of the data file given to invokeAlgorithm; the heat-map image is looked for there.
	 */
	public String pluginDerFile = "";
	public double[][] FinalMatrix;

	/**
	 * Returns the name of the host application and sets the matching help address
	 */
	public String APP() {
		String APP = null;
		// HELP is only assigned here, so APP() must run before anything reads HELP.
		if (UtilitiesIJT.SeqGeq()) {
			APP = "SeqGeq";
			HELP = "mailto:support1@example.com";
		} else {
			APP = "FlowJo";
			HELP = "mailto:support2@example.com";
		}
		return APP;
	}

	@Override
	/**
	 * The name that will be shown in the Population menu
	 */
	public String getName() {
		// The first call creates RunID and returns pluginName, a space and RunID. Later calls
		// return the bare pluginName until getElement's cleanup clears nameSet.
		if (!nameSet) {
			RunID = UtilitiesIJT.getSaltString(4);
			nameSet = true;
			return pluginName + " " + RunID;
		} else {
			return pluginName;
		}
	}

	@Override
	/**
	 * The persistent data for all nodes that use this plugin
	 */
	public SElement getElement() {
		// Calling getName here can itself create RunID when none exists yet, so the suffix used
		// below is always the one just generated.
		SElement result = new SElement(getName()); {

			// Each list becomes a child element holding one entry per item. The attribute name
			// carries RunID, so setElement must read RunID before any of these.
			if (!fParameterNames.isEmpty()) {
				SElement elem = new SElement("Parameters");
				result.addContent(elem);
				for (String pName : fParameterNames) {
					SElement e = new SElement("P");
					e.setString("name"+RunID, pName);
					elem.addContent(e);
				}
			}

			if (!fParameterStain.isEmpty()) {
				SElement stainElem = new SElement("Stain");
				result.addContent(stainElem);
				for (String pSName : fParameterStain) {
					SElement el = new SElement("PS");
					el.setString("Sname"+RunID, pSName);
					stainElem.addContent(el);
				}
			}
			if (!lister.isEmpty()) {
				SElement totalParamElem = new SElement("totalParam");
				result.addContent(totalParamElem);
				for (String p : lister) {
					SElement f = new SElement("tP");
					f.setString("namer"+RunID, p);
					totalParamElem.addContent(f);
				}
			}

			if (!classHolder.isEmpty()) {
				SElement classHolderElem = new SElement("classHolder");
				result.addContent(classHolderElem);
				for (String k : classHolder) {
					SElement hldr02 = new SElement("secondHldr");
					hldr02.setString("sirName"+RunID, k);
					classHolderElem.addContent(hldr02);
				}
			}
			if (!parHolder.isEmpty()) {
				SElement parHolderElem = new SElement("parHolder");
				result.addContent(parHolderElem);
				for (String q : parHolder) {
					SElement hldr01 = new SElement("firstHldr");
					hldr01.setString("firstName"+RunID,  q);
					parHolderElem.addContent(hldr01);
				}
			}
			// The population name is only written when set, and setElement keeps the old name when
			// the stored value is empty.
			if (fPopName != null && !fPopName.isEmpty()) {
				result.setString("populationName"+RunID, fPopName);
			}
			result.setBool("named"+RunID, nameSet);
			result.setString("RunID", RunID);
			result.setString("pluginName"+RunID, pluginName);
			// Written before the reset below, so an element produced right after a run stores
			// flagger as true.
			result.setBool("flagger"+RunID, flagger);
			result.setString("popFileLocation"+RunID, popFileLocation);
			result.setString("categoricalParam"+RunID, categoricalParam);
			result.setInt("Columns"+RunID, numCol);
			result.setInt("Rows"+RunID, numRow);
			result.setString("ClassMethod"+RunID, classMethod);
			result.setDouble("paramTh"+RunID, prTh);
			result.setDouble("clustTh"+RunID, clTh);


			// Runs only on the first getElement after a successful run. It removes the theNode
			// entry and clears every list, map and counter so the next prompt starts empty.
			if(flagger) {
				flagger=false; // before the unparameter removal
			
			// The removal runs on a one-thread pool. shutdown lets the submitted task finish but
			// takes no new work, and getElement returns without waiting for it.
			ExecutorService threadPool = Executors.newFixedThreadPool(1);
				Sample samp = FJPluginHelper.getSample(result);
				
				try {
					threadPool.submit(new Runnable() {
						@Override
						public void run() {
							UtilitiesIJT.UniParameterSelector.removePInode(theNode);
						}
					});
				}

				catch(Exception e) {
					System.out.println(e);
				}
				threadPool.shutdown();
        
				classHolder.clear();

				// Clearing RunID and nameSet makes the next getName call generate a new RunID.
				RunID = ""; nameSet = false;
			pluginName = "ClusterAutoClass";
			fPopName = null;
			classHolder.clear();
			parHolder.clear();
			lister.clear();
			fParameterStain.clear();
			fParameterNames.clear();
			popHash.clear();
			pops.clear();
			ClassMapHolder.clear();
			// A new Classifier drops any state held from the previous run.
			classy = new Classifier();
			// Clears the JList selection so the old categorical parameter is not preselected next
			// time.
			fParameterNameListHolder00.clearSelection();
			PopList.clear();
						
			}

		}
		return result;
	}

	@Override
	/**
	 * The new data you want to store
	 */
	public void setElement(SElement sElement) {
// RunID must be read first because every other attribute name below ends with it.
RunID = sElement.getString("RunID");
		// Nothing is restored while flagger is true in memory. Each list is cleared only when its
		// child element exists, so a missing child leaves the previous contents in place.
		if(!flagger) {
		SElement params = sElement.getChild("Parameters");
		{
			if (params != null) {
				fParameterNames.clear();
				for (SElement elem : params.getChildren()) {
					fParameterNames.add(elem.getString("name"+RunID));
				}
			}
		}
		SElement stains = sElement.getChild("Stain");
		{
			if (stains != null) {
				fParameterStain.clear();
				for (SElement elem : stains.getChildren()) {
					fParameterStain.add(elem.getString("Sname"+RunID));
				}
			}
		}
		SElement preList = sElement.getChild("totalParam");
		{
			if (preList != null) {
				lister.clear();
				for (SElement elem : preList.getChildren()) {
					lister.add(elem.getString("namer"+RunID));
				}
			}
		}
		SElement parHolderElem = sElement.getChild("parHolder");
		{
			if (parHolderElem != null) {
				parHolder.clear();
				for (SElement hldr01 : parHolderElem.getChildren()) {
					parHolder.add(hldr01.getString("firstName"+RunID));
				}
			}
		}
		SElement classHolderElem = sElement.getChild("classHolder");
		{
			if (classHolderElem != null) {
				classHolder.clear();
				for (SElement hldr02 : classHolderElem.getChildren()) {
					classHolder.add(hldr02.getString("sirName"+RunID));
				}
			}
		}
		numRow = sElement.getInt("Rows"+RunID);
		numCol = sElement.getInt("Columns"+RunID);
		flagger = sElement.getBool("flagger"+RunID);
		popFileLocation = sElement.getString("popFileLocation"+RunID);
		String popName = sElement.getString("populationName"+RunID);
		categoricalParam = sElement.getString("categoricalParam"+RunID);
		classMethod  = sElement.getString("ClassMethod"+RunID);
		nameSet = sElement.getBool("named"+RunID);
		// Overwrites the static pluginName, which getName and the stored element both use.
		pluginName = sElement.getString("pluginName"+RunID);
		prTh = sElement.getDouble("paramTh"+RunID);
		clTh = sElement.getDouble("clustTh"+RunID);

		// fPopName is replaced only by a non-empty stored name.
		if (!popName.isEmpty()) {
			fPopName = popName;
		}
		}
	}


	@Override
	public ExternalAlgorithmResults invokeAlgorithm(SElement sElement, File file, File file1) {
		ExternalAlgorithmResults results = new ExternalAlgorithmResults();
		Sample sample = FJPluginHelper.getSample(sElement);

		// Uses the parent population node when there is one, otherwise the sample's root node.
		theNode = FJPluginHelper.getParentPopNode(sElement)==null ? (PopNode) sample.getSampleNode() : FJPluginHelper.getParentPopNode(sElement);
		// Directory of the exported data file; the heat map classification-RunID.png is expected
		// there.
		pluginDerFile = file.getParentFile().getAbsolutePath();
		NodeList nodeList01 = theNode.getActualChildren();

		// Strips square brackets, so "[Cluster]" becomes "Cluster".
		String NewCat = categoricalParam.replaceAll("\\[", "").replaceAll("]", "");
		HashMap<Integer, Double> minMap = new HashMap<Integer, Double>();
		HashMap<Integer, Double> maxMap = new HashMap<Integer, Double>();
		// Only children gated on the categorical parameter are considered cluster gates.
		NodeList nodeList02 = nodeList01.getChildrenByXParm(NewCat);
		
		for (AppNode pn : nodeList02) {
			String subPopName = pn.getName();
			// Skips annotation parents produced by earlier runs, whose ids contain " Annotations:
			// " as set in addGatingMLPlus.
			if(!subPopName.contains(" Annotations: ")) {
				// Reads the first child of the Gate element as the gate dimension. A missing
				// gating:min or gating:max attribute stays 0.0.
				SElement gateDimension = pn.getElement().getChild("Gate").getChild();
				List<AttributeValuePair> gateAttributes = gateDimension.getAttributeList();
				Double min = 0.0, max = 0.0;
				for(AttributeValuePair avp : gateAttributes) {
					String attribute = avp.getAttribute(); String value = avp.getValue();
					if(attribute.equals("gating:min")) {
						min = Double.valueOf(value);
					} if(attribute.equals("gating:max")) {
						max = Double.valueOf(value);
					}
				}
				// The cluster key is the gate midpoint rounded to an integer.
				// min 2.5 and max 3.5 give 3. min 122.5 and max 124.5 give
				// 124. Gates that end up with the same key overwrite each other
				// in minMap and maxMap, but not in popHash, which is keyed by node.
				int av = (int) Math.round((max+min)/2.0d);
				popHash.put(pn, av);
				FJCheckBox fauxBox = new FJCheckBox();
				fauxBox.setSelected(true);
				pops.put(fauxBox, pn);
				minMap.put(av, min); maxMap.put(av, max);
			}
		}

		// Both counts are taken from this run's collections, so they match the matrix built below.
		numRow = popHash.size();
		numCol = fParameterNames.size();

		// Needs more than two cluster gates; values().size() equals the number of nodes in
		// popHash.
		if (popHash.values().size() > 2) {

			// Needs more than two resolved parameters as well.
			if (numCol > 2) {

				try {

					// Pairs parameter i with class i. If classHolder is shorter, the exception
					// ends the loop and the earlier pairs are kept.
					int it = 0;
					for (String r : fParameterNames) {
						ClassMapHolder.put(r, classHolder.get(it));
						it++;
					}

				} catch (IndexOutOfBoundsException e) {
					System.out.println("We're sorry - there was an error: " + e);
				}

				// Sized rows by parameters as a placeholder. It is replaced by dataMatrixWriter's
				// result whenever ClassMapHolder has entries.
				Double[][] ClassificationMatrix = new Double[pops.keySet().size()][fParameterNames.size()];

				if (!ClassMapHolder.isEmpty()) {
                    ClassificationMatrix = classy.dataMatrixWriter(sample, popHash, theNode, pops, ClassMapHolder, lister);
				} else {
					System.out.println("The ClassMapHolder was empty...");
				}
				//meat of algorithm - pass a flipped matrix so we feed in columns as rows, columns as categorical, and the params for header;
				//allows us to standardize based on column (aka parameter)
				//FINAL PRODUCT
				HashMap<Integer, String> ClassMap = classy.classSolution(classy.Transpose(ClassificationMatrix, numRow, numCol), numCol, numRow, popHash, clTh, prTh, this);
				// Root Gating-ML element; addGatingMLPlus adds the parent and child gates to it
				// and returns it.
				SElement gate = new SElement("gating:Gating-ML");
				SElement gateEl = addGatingMLPlus(results, ClassMap, NewCat, gate, minMap, maxMap);
				if (gateEl != null) {
					results.setGatingML(gateEl.toString());
					// Marks the run as finished so the next getElement performs the cleanup and
					// node removal.
					flagger = true;
					System.out.println("Reached 'flagger' and it is -"+flagger+"-");
					File hmFile = new File(pluginDerFile+"/classification-"+RunID+".png");
					// The heat map is attached only if Classifier reported writing it and the file
					// is actually there.
					if(classy.foundFile && hmFile.exists()) {
						try {
							UtilitiesIJT.addImageToLE(hmFile, sample, "Classification "+RunID+" HeatMap",true);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
					return results;
				} else {
					System.out.println("!!! nothing returned in the gatingML...");
				}

			} else {
				JOptionPane.showMessageDialog(null, "Parameters selected for classification were not found within the dataset.", "Insufficient Parameters Detected", JOptionPane.ERROR_MESSAGE);
				// In both error branches the returned results carry only an error string and no
				// gates.
				results.setWorkspaceString("Error: Not Enough Parameters");
			}
		} else {
			JOptionPane.showMessageDialog(null, "ClusterAutoClass can only be run on subsets with child clusters (>2). \n"
					+ " Please select a parent population of categorical parameter subpopulations"
					+ " and try again.", "Insufficient Clusters Detected", JOptionPane.ERROR_MESSAGE);
			results.setWorkspaceString("Error: Not Enough Clusters");

		}
		return results;
	}

	/**
	 * This plugin calculates a gate for the parent population here.
	 * 
	 * @param cells
	 * @return XML to store the gate
	 */
	public SElement addGatingMLPlus(ExternalAlgorithmResults result, HashMap<Integer, String> cells, String catParam, SElement gate,  HashMap<Integer, Double> minMap, HashMap<Integer, Double> maxMap) {

		// This id is the name invokeAlgorithm filters out on later runs, and it is the parent_id
		// of every child gate below.
		SElement mGate = new SElement("gating:RectangleGate");
		mGate.setString("gating:id", catParam + " Annotations: "+RunID);
		// establish dimensional details
		SElement rangeDimElem = new SElement("gating:dimension");
		// The parent range runs from 0.4 to the largest cluster key plus 0.4. Keys 1 to 5 give 0.4
		// to 5.4, and an empty map gives 0.4 to 0.4.
		int maxKey = 0;
		for (int cluster : cells.keySet()) {
			if (cluster > maxKey) {
				maxKey = cluster;
			}
		}
		rangeDimElem.setDouble("gating:min", 0.4);
		rangeDimElem.setDouble("gating:max", maxKey+0.4);
		mGate.addContent(rangeDimElem);
		SElement masterDimElem = new SElement("data-type:fcs-dimension");
		masterDimElem.setString("data-type:name", catParam);
		rangeDimElem.addContent(masterDimElem);
		gate.addContent(mGate);

		
		// same "magic code" but this time generate gates for each sub-population
		for (int cluster : minMap.keySet()) {
			SElement rangeGateElem = new SElement("gating:RectangleGate");
			rangeGateElem.setString("gating:id", "Cluster " + cluster + " " + cells.get(cluster));
			// Links the child to the annotation parent through the parent's id.
			rangeGateElem.setString("gating:parent_id", catParam + " Annotations: "+RunID);
			gate.addContent(rangeGateElem);
			SElement dimElem = new SElement("gating:dimension");
			dimElem.setDouble("gating:min", minMap.get(cluster));
			dimElem.setDouble("gating:max", maxMap.get(cluster));
			rangeGateElem.addContent(dimElem);
			SElement fcsDimElem = new SElement("data-type:fcs-dimension");
			fcsDimElem.setString("data-type:name", catParam);
			dimElem.addContent(fcsDimElem);
			addSpace += " ";
		}
		return gate;

	}

	@Override
	public List<String> getParameters() {
		// Returns the shared static list itself, not a copy.
		return fParameterNames;
	}

	@Override
	public Icon getIcon() {
		// The resource is looked up relative to this class's package. If it is not found, null is
		// returned and the lookup is retried on the next call.
		if (myIcon == null) {
			URL url = getClass().getResource("lowRes.png");

			if (url == null) {
				return null;
			}

			myIcon = new ImageIcon(url);
		}

		return myIcon;
	}

	@Override
	public boolean promptForOptions(SElement sElement, List<String> list) {
		// Each object is stacked in order inside the confirm dialog shown at the end; the spacer
		// label is added twice for extra space.
		List<Object> guiObjects = new ArrayList<Object>();
        FJLabel title = new FJLabel(UtilitiesIJT.makeHTMPar("Cluster Auto-Classification", 6,12, "center",true));
        guiObjects.add(title);
		FJLabel spacer = new FJLabel("  ");
		guiObjects.add(spacer);
		guiObjects.add(spacer);
		FJLabel clLabel = new FJLabel("Cluster Threshold:");
		clLabel.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
		// The field opens with the current clTh; its value is read back into clTh only when OK is
		// pressed with a categorical parameter chosen.
		RangedDoubleTextField clThreshold = UtilitiesIJT.fjDblFieldBox("Relative IntraCluster Confidence Threshold. Minimum = 0.5, Maximum = 4.0.<br>Lower values apply a less stringent call for phenotype based on variation among parameters.", 0.5, 4.0, clTh);
		clThreshold.setAlignmentX(JTextField.RIGHT_ALIGNMENT);
		Box clBox = SwingUtil.vbox(Box.createVerticalGlue(),clLabel,clThreshold,Box.createVerticalGlue());
		FJLabel prLabel = new FJLabel("Parameter Threshold:");
		prLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
		RangedDoubleTextField prThreshold = UtilitiesIJT.fjDblFieldBox("Relative IntraParameter Confidence Threshold. Minimum = 0.05, Maximum = 0.95.<br>Lower values apply a less stringent call for phenotype based on absolute expression.", 0.05, 0.95, prTh);
		prThreshold.setAlignmentX(JTextField.LEFT_ALIGNMENT);
		Box prBox = SwingUtil.vbox(Box.createVerticalGlue(),prLabel,prThreshold,Box.createVerticalGlue());
		clBox.setAlignmentX(Box.RIGHT_ALIGNMENT);
		prBox.setAlignmentX(Box.LEFT_ALIGNMENT);
		FJPanel thresholdPanel = new FJPanel(new GridBagLayout());
		thresholdPanel.add(clBox,UtilitiesIJT.addGBC(0, 0, 1, 0.4, 1.0, GridBagConstraints.HORIZONTAL));
		thresholdPanel.add(new FJLabel("                     "),UtilitiesIJT.addGBC(0, 1, 1, 0.4, 1.0, GridBagConstraints.HORIZONTAL));
		thresholdPanel.add(prBox,UtilitiesIJT.addGBC(0, 2, 1, 0.4, 1.0, GridBagConstraints.HORIZONTAL));
		guiObjects.add(thresholdPanel);
		String catParLabel ="<br/>&nbsp;<br/>&nbsp; Select a Catagorical Parameter for Cluster Classification";
		String catToolTip = "Expects a parameter containing a set of integers defining populations of interest. e.g. 'SampleID' or 'Cluster'";
		FJLabel catParText = new FJLabel(UtilitiesIJT.makeHTMPar(catParLabel,5,9,"left",false));
        catParText.setToolTipText(htmlTooltipPref + catToolTip + htmlTooltipSuff);
		guiObjects.add(new HBox(catParText));

		ParameterSelectionPanel sgCatSelPanel =null; 
		
		// Outside SeqGeq mode sgCatSelPanel stays null; it is read only in the SeqGeq branch after
		// OK.
		if(!UtilitiesIJT.SeqGeq()) {
		JPanel catSelPanel = UtilitiesIJT.universalSingleParamSelector(sElement, model00, fParameterNameListHolder00, list, 300);
		guiObjects.add(catSelPanel);
		
		} else {
			ParameterSetMgrInterface mgr = PluginHelper.getParameterSetMgr(sElement);

		// parameter set manager comes from the PluginHelper an interface that can be shared by plugins
		sgCatSelPanel = new ParameterSelectionPanel(mgr, ParameterSelectionPanel.eParameterSelectionMode.JustParameters, false, false, false, false);
		Dimension dim = new Dimension(60,120);
		sgCatSelPanel.setMaximumSize(dim);
		sgCatSelPanel.setMinimumSize(dim);
		sgCatSelPanel.setPreferredSize(dim);
		// The panel is preselected from the host's parameter list, and that list is then emptied.
		sgCatSelPanel.setSelectedParameters(list);
		sgCatSelPanel.setAlignmentX(FJLabel.LEFT_ALIGNMENT);
		list.clear();
		sgCatSelPanel.getParameterSelection();
		guiObjects.add(sgCatSelPanel);
		}
		String textToDisplay02 ="<html><body>" ;
		textToDisplay02 += "<h4><left>Hallmark Parameter per Class: <left></h4>";
		textToDisplay02 += "</body></html>";
		FJLabel secondLabel = new FJLabel(textToDisplay02);
		guiObjects.add(secondLabel);

		JPanel headerPanel02 = new JPanel(new GridBagLayout());
		headerPanel02.add(new FJLabel("Parameter"),UtilitiesIJT.addGBC(0,0,1,0.35,1.0,GridBagConstraints.HORIZONTAL));
		headerPanel02.add(new FJLabel("Class/Annotation"),UtilitiesIJT.addGBC(0,1,1,0.35,1.0,GridBagConstraints.HORIZONTAL));
		guiObjects.add(headerPanel02);

		JButton AddClassButton = new JButton();
		AddClassButton.setHorizontalAlignment(SwingConstants.CENTER);
		AddClassButton.setVerticalAlignment(SwingConstants.CENTER);
		AddClassButton.setText("[+]");
		AddClassButton.setPreferredSize(dimLab02);

		// Single-element arrays let the anonymous listeners change these counters. count[0] tracks
		// how many rows the Add listener should reach, and GBY02[0] is the next free grid row.
		int[] count = { 0 };
		HashMap<Integer, String> ClassCounter = new HashMap<Integer, String>();
		// Maps each parameter field to its class field; saving a model and the OK handling both
		// read it.
		HashMap<FJFormattedTextField, FJFormattedTextField> OptionsHolder = new HashMap<FJFormattedTextField, FJFormattedTextField>();

		UtilitiesIJT itUtil = new UtilitiesIJT();
		GridBagLayout gbl = new GridBagLayout();
		JPanel classPanel = new JPanel(gbl);
		JScrollPane AnnScroll = new JScrollPane(classPanel);
		AnnScroll.setPreferredSize(dimmer);
		AnnScroll.setVisible(true);
		AnnScroll.createVerticalScrollBar();
		AnnScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		AnnScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		JButton RemoveClassButton = new JButton();
		RemoveClassButton.setHorizontalAlignment(SwingConstants.CENTER);
		RemoveClassButton.setVerticalAlignment(SwingConstants.CENTER);
		RemoveClassButton.setText("[-]");
		RemoveClassButton.setPreferredSize(dimLab02);
		FJButton ChooseModelButton = new FJButton();
		ChooseModelButton.setHorizontalAlignment(SwingConstants.CENTER);
		ChooseModelButton.setVerticalAlignment(SwingConstants.CENTER);
		ChooseModelButton.setPreferredSize(dimLab02);
		ChooseModelButton.setText("+MODEL");
		
		//necessary tracking variables
		boolean[] modelClickedFlag = { false };
		// A one-slot array holding the model map so the listeners can replace the map itself.
		HashMap<String, String>[] classyHash = new HashMap[] {new HashMap<String, String>() };
		List<String> Keys = new ArrayList<String>(); List<String> Vals = new ArrayList<String>();
		// Fills classyHash from a saved classification with the chosen name, or else from a
		// built-in model. It then clicks Add with modelClickedFlag set so one row per entry is
		// created and prefilled.
		ChooseModelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// display a JComboBox of the Models

				FJPanel modelPicker = new FJPanel();
				Classifier classy = new Classifier();

				JComboBox selectModel = new JComboBox(classy.getModelNames());
				// Selecting index 0 requires getModelNames to return at least one name; an empty
				// list makes JComboBox throw.
				selectModel.setSelectedIndex(0);
				selectModel.setToolTipText("Select a Model for Your Data");

				FJLabel modelLabel = new FJLabel("Models:");
				Box groupBox = SwingUtil.hbox(modelLabel, selectModel);
				groupBox.setAlignmentX(Box.LEFT_ALIGNMENT);
				modelPicker.add(groupBox);
				Object[] ops = { "OK", "Cancel" };
				int modelOpts = JOptionPane.showOptionDialog(ChooseModelButton, modelPicker, "Choose a Model",
						JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, ops, ops[0]);
				// Index 0 of ops is "OK".
				if (modelOpts == 0) {
					String mod = String.valueOf(selectModel.getSelectedItem());
					boolean checkDefModels = false;

					int anInt = 0;

					for (JSONClassifierUtil.Classification sst : Classifier.SavedClasses) {
						if(sst.name.equals(mod)) {for(anInt = 0; anInt < sst.parList.size(); anInt++) {
							classyHash[0].put(sst.parList.get(anInt), sst.classList.get(anInt));
						} checkDefModels = true;
						}
					}
					if(!checkDefModels) {
					if (UtilitiesIJT.SeqGeq()) {
						// A built-in model is looked up by name, and the mode decides whether the
						// SeqGeq or FlowJo default set is used.
						Classifier.DefaultSGModels dlm = Classifier.createSGModelUsingString(mod);
						classyHash[0] = classy.seqgeqDefaultModelHash(dlm);
					} else {
						Classifier.DefaultFJModels dlm = Classifier.createFJModelUsingString(mod);
						classyHash[0] = classy.flowjoDefaultModelHash(dlm);
					} } else {
						for(JSONClassifierUtil.Classification ccl : Classifier.SavedClasses) {
							if(ccl.name.equals(mod)) {
								for(anInt = 0; anInt < ccl.parList.size(); anInt++) {
									classyHash[0].put(ccl.parList.get(anInt), ccl.classList.get(anInt));
								}
							}
						}
					}
					// Keys and Vals are filled in the map's iteration order. Each row this click
					// adds is prefilled from Keys and Vals at its offset from the first such row.
					modelClickedFlag[0] = true; int ctt = 0;
					for(String str : classyHash[0].keySet()) {
						Keys.add(ctt, str); Vals.add(ctt, classyHash[0].get(str));
						ctt++;
					}
					// doClick runs the Add listener right away on this thread, so Keys and Vals
					// are still filled while it runs.
					AddClassButton.doClick(); modelClickedFlag[0] = false;
				}
			}

		});

		// Set by the Remove listener so the next Add run removes the last row instead of adding
		// one.
		boolean[] removeFlag = { false };
		int GBY02[] = new int[] { 0 };
		// Grid row to field, so a later remove can find the components of a given row.
		HashMap<Integer, FJFormattedTextField> parFieldHolder = new HashMap<Integer, FJFormattedTextField>();
		HashMap<Integer, FJFormattedTextField> clustFieldHolder = new HashMap<Integer, FJFormattedTextField>();
		AddClassButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// A plain click resets the model map and moves count from 0 to 1 on the first use.
				// Afterwards count is always one more than GBY02 after an add.
				if (!modelClickedFlag[0] && !removeFlag[0]) {
					ClassCounter.put(count[0], "");
					classyHash[0].clear();
					if(count[0] == 0) {
						count[0] = 1;
					}
				}
				// A model click raises count by the number of entries. From a fresh dialog, three
				// entries give count 3, rows 0 to 2 prefilled, then count 4 and GBY02 3.
				if(!classyHash[0].isEmpty() && modelClickedFlag[0]) {
					for(String str : classyHash[0].keySet()) {
					ClassCounter.put(count[0], "");
					count[0]++;
					}
				}

				int firstRow = GBY02[0];
				for(int init = GBY02[0]; init < count[0]; init++) {

					FJFormattedTextField paramField = itUtil.fjUpdatedTextFieldBox("Enter Parameter Name for Classification", "", 70, 25);
					paramField.setEditable(true);
					// Default class text is "Class n", where n is the row index plus one.
					FJFormattedTextField classField = itUtil.fjUpdatedTextFieldBox("Enter Class of Cells for this Parameter (++)", "Class "+(GBY02[0]+1), 70, 25);
					classField.setEditable(true);

					if (!removeFlag[0]) {
						//if the modelClickedFlag is true, go to keys and vals and assign them to the buttons
						if(!classyHash[0].isEmpty()) {
						if(GBY02[0] - firstRow < Keys.size() && modelClickedFlag[0]) {
							paramField.setText(Keys.get(GBY02[0] - firstRow));
							classField.setText(Vals.get(GBY02[0] - firstRow));	
						}	
						}	
						parFieldHolder.put(GBY02[0], paramField);
						clustFieldHolder.put(GBY02[0], classField);
						OptionsHolder.put(paramField, classField);
					}

					// In remove mode the fields created above are never added; the stored fields
					// for the current row are removed from the panel instead.
					if (removeFlag[0]) {
						paramField.removeAll();
						classField.removeAll();
					}

					if (!removeFlag[0]) {
						classPanel.add(paramField, itUtil.addGBC(GBY02[0], 0, 1, 0.4, 1.0, GridBagConstraints.HORIZONTAL));
						classPanel.add(classField, itUtil.addGBC(GBY02[0], 1, 1, 0.4, 1.0, GridBagConstraints.HORIZONTAL));
					} else {
						// GBY02 was already decremented by the Remove listener, so this is the
						// last visible row.
						if (GBY02[0] >= 0) {
							classPanel.remove(parFieldHolder.get(GBY02[0]));
							classPanel.remove(clustFieldHolder.get(GBY02[0]));
						}
					}

					if (!removeFlag[0]) {
						GBY02[0] += 1;
					}
				}

				// The row counter only grows on an add; removals already decremented it.
				if (!removeFlag[0]) {
					count[0] = count[0] + 1;
				}
				if (modelClickedFlag[0]) {
					Keys.clear(); 
				}
				// Vals is always emptied, while Keys is emptied only after a model click.
				Vals.clear();

				modelClickedFlag[0] = false;

				if(removeFlag[0]) {
					// After removing the last row, count returns to 0 so the next plain click
					// takes the first-use path.
					if(count[0] == 1) {
						count[0] = 0;
					}
					removeFlag[0] = false;}

				// Revalidation makes the added or removed fields appear in the scroll pane.
				AnnScroll.repaint();
				AnnScroll.setPreferredSize(dimmer);
				AnnScroll.setVisible(true);
				AnnScroll.createVerticalScrollBar();
				AnnScroll.validate();

			}

		});
		RemoveClassButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				classyHash[0].clear();
				// Nothing happens when there are no rows. The counters go down first so the Add
				// listener's loop covers exactly the last row.
				if (ClassCounter.size() > 0 && GBY02[0] > 0) {
					count[0] -= 1; GBY02[0] -= 1;
					ClassCounter.remove(count[0]);
					OptionsHolder.remove(parFieldHolder.get(GBY02[0]));
					OptionsHolder.remove(clustFieldHolder.get(GBY02[0]));
					removeFlag[0] = true;
					AddClassButton.doClick();
					// The row's holder entries are dropped only after doClick, because the Add
					// listener needs them to find the components to remove.
					parFieldHolder.remove(GBY02[0]);
					clustFieldHolder.remove(GBY02[0]);
				}

			}

		});
		guiObjects.add(AnnScroll);
		FJButton SaveModelButton = new FJButton();
		SaveModelButton.setHorizontalAlignment(SwingConstants.CENTER);
		SaveModelButton.setVerticalAlignment(SwingConstants.CENTER);
		SaveModelButton.setPreferredSize(dimLab02);
		SaveModelButton.setText("+SAVE");

		SaveModelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				FJPanel modelNamer = new FJPanel();
				JLabel nameMe = new JLabel("Name:");
				FJFormattedTextField field = new FJFormattedTextField();
				Box boxy = SwingUtil.hbox(nameMe,field);
				modelNamer.add(boxy);

				int saveChoice = JOptionPane.showOptionDialog(SaveModelButton, modelNamer, "Save New Model",
						JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[] { "Save", "Cancel" }, 0);
				if (saveChoice == 0) {
					// An empty name is ignored; otherwise all current field pairs are saved under
					// that name.
					if(!field.getText().isEmpty()) {
						JSONClassifierUtil jsonUtil = new JSONClassifierUtil();
						jsonUtil.SaveModel(field.getText(), OptionsHolder);
					}
				}
			}

		});
		FJButton RemoveModelButton = new FJButton();
		RemoveModelButton.setHorizontalAlignment(SwingConstants.CENTER);
		RemoveModelButton.setVerticalAlignment(SwingConstants.CENTER);
		RemoveModelButton.setPreferredSize(dimLab02);
		RemoveModelButton.setText("+REMOVE");

		RemoveModelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				FJPanel modelSelect = new FJPanel();
				JLabel nameMe = new JLabel("Model to Remove:");
				// Lists only saved models from classy, which is the instance Classifier replaced
				// by getElement's cleanup.
				JComboBox dropDown = new JComboBox(classy.getSavedModelNames());
				Box boxy = SwingUtil.hbox(nameMe,dropDown);
				modelSelect.add(boxy);

				int saveChoice = JOptionPane.showOptionDialog(RemoveModelButton, modelSelect, "Remove a Model",
						JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[] { "Delete", "Cancel" }, 0);
				if (saveChoice == 0) {
					if(dropDown.getSelectedItem() != null) {
						JSONClassifierUtil jsonUtil = new JSONClassifierUtil();
						jsonUtil.DeleteModel(dropDown.getSelectedItem().toString());
					}
				}
			}

		});
		ChooseModelButton.setPreferredSize(dimNorm02);
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel.add(AddClassButton,itUtil.addGBC(0,0,1,0.2,1.0,GridBagConstraints.HORIZONTAL));
		buttonPanel.add(new FJLabel("                     "),itUtil.addGBC(0,1,1,0.2,1.0,GridBagConstraints.HORIZONTAL));
		buttonPanel.add(ChooseModelButton,itUtil.addGBC(0,2,1,0.3,1.0,GridBagConstraints.HORIZONTAL));
		buttonPanel.add(new FJLabel("                     "),itUtil.addGBC(0,3,1,0.2,1.0,GridBagConstraints.HORIZONTAL));
		buttonPanel.add(RemoveClassButton,itUtil.addGBC(0,4,1,0.1,1.0,GridBagConstraints.HORIZONTAL));
		guiObjects.add(buttonPanel);
		FJPanel savePanel = new FJPanel(new GridBagLayout());
		savePanel.add(SaveModelButton,itUtil.addGBC(0,0,1,0.4,1.0,GridBagConstraints.HORIZONTAL));
		savePanel.add(new FJLabel("                     "),itUtil.addGBC(0,1,1,0.4,1.0,GridBagConstraints.HORIZONTAL));
		savePanel.add(RemoveModelButton,itUtil.addGBC(0,3,1,0.4,1.0,GridBagConstraints.HORIZONTAL));
		guiObjects.add(savePanel);
		guiObjects.add(new JSeparator());
		FJButton AdvancedButton = new FJButton();
		AdvancedButton.setHorizontalAlignment(SwingConstants.CENTER);
		AdvancedButton.setVerticalAlignment(SwingConstants.CENTER);
		AdvancedButton.setPreferredSize(dimLab02);
		AdvancedButton.setText("ADVANCED");

		AdvancedButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				FJPanel advancedPanel = new FJPanel();

				FJButton Export = new FJButton();
				Export.setHorizontalAlignment(SwingConstants.CENTER);
				Export.setVerticalAlignment(SwingConstants.CENTER);
				Export.setPreferredSize(dimLab02);
				Export.setText("+EXPORT");
				Export.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						File f;
						FileChooserRequest q = new FileChooserRequest();
						q.title = new DictKey("Export Model Library");
						ExtensionFileFilter jsonFilter = new ExtensionFileFilter(new DictKey("classifier.document.type.json"), true, new String[] { "json" });
						q.filter = jsonFilter;
						q.saveFile = true;
						q.filesOnly = true;
						q.multiple = false;
						// LocalDate.now() prints as year-month-day, so the default name is the
						// date followed by " Model Library".
						q.defaultFilename = "/" + LocalDate.now() + " Model Library";						
						// The home directory is used as a fallback starting folder when none has
						// been set.
						if (dataLocation == null || dataLocation.isEmpty()) {
							dataLocation = System.getProperty("user.home");
						}
						if (dataLocation != null && !dataLocation.isEmpty()) {
							f = new File(dataLocation + q.defaultFilename);
							q.startLocation = new LocalFile(f.getAbsolutePath());
						}
						// The chosen file is handed straight to ExportModel.
						File file = UtilitiesIJT.browseForFile(q);
						classUtil.ExportModel(file);
					}
				});
				FJButton Load = new FJButton();
				Load.setHorizontalAlignment(SwingConstants.CENTER);
				Load.setVerticalAlignment(SwingConstants.CENTER);
				Load.setPreferredSize(dimLab02);
				Load.setText("+LOAD");
				Load.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						File f;
						FileChooserRequest q = new FileChooserRequest();
						q.title = new DictKey("Load Model Library");
						ExtensionFileFilter jsonFilter = new ExtensionFileFilter(new DictKey("classifier.document.type.json"), true, new String[] { "json" });
						q.filter = jsonFilter;
						q.saveFile = false;
						q.filesOnly = true;
						q.multiple = false;
						if (dataLocation == null || dataLocation.isEmpty()) {
							dataLocation = System.getProperty("user.home");
						}
						if (dataLocation != null && !dataLocation.isEmpty()) {
							f = new File(dataLocation + q.defaultFilename);
							try {
								q.startLocation = FJFileRefFactory.make(f.toURI());
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						// The chosen file is handed straight to LoadModelLib.
						File file = UtilitiesIJT.browseForFile(q);
						classUtil.LoadModelLib(file);
					}
				});
				FJPanel buttons = new FJPanel(new GridBagLayout());
				buttons.add(Export,itUtil.addGBC(0,0,1,0.5,1.0,GridBagConstraints.HORIZONTAL));               
				buttons.add(Load,itUtil.addGBC(0,1,1,0.5,1.0,GridBagConstraints.HORIZONTAL));
				advancedPanel.add(buttons);
				JOptionPane.showMessageDialog(AdvancedButton, advancedPanel, "Advanced Options", JOptionPane.DEFAULT_OPTION, null);
			}

		});
		FJPanel advPanel = new FJPanel(new GridBagLayout());
		advPanel.add(new FJLabel("                     "),itUtil.addGBC(0,1,1,0.2,1.0,GridBagConstraints.HORIZONTAL));
		advPanel.add(AdvancedButton,itUtil.addGBC(0,2,1,0.5,1.0,GridBagConstraints.HORIZONTAL));

		FJButton discButton = new FJButton();
		Dimension dd = new Dimension(55,20);
		discButton.setSize(dd);
		discButton.setText("DISCLAIMER");
		// Only mouseClicked does anything: it shows the disclaimer text from Classifier.
		discButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseClicked(MouseEvent e) {
				JOptionPane.showMessageDialog(null,Classifier.Disclaimer,"ClusterAutoClass Disclaimer",JOptionPane.INFORMATION_MESSAGE);
			}

			@Override
			public void mousePressed(MouseEvent e) {

			}

			@Override
			public void mouseReleased(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

		});
		advPanel.add(discButton,itUtil.addGBC(0,0,1,0.2,1.0,GridBagConstraints.HORIZONTAL));
		guiObjects.add(advPanel);

		// The dialog title calls getName, which creates RunID here if none exists yet.
		int option = JOptionPane.showConfirmDialog(null, guiObjects.toArray(), getName()+" "+ getVersion(),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
		// On OK every shared collection is cleared, then the current rows are saved as the
		// "RECENT" model before the names are resolved.
		if (option == JOptionPane.OK_OPTION) {
			fParameterNames.clear();
			classHolder.clear();
			parHolder.clear();
			lister.clear();
			pops.clear();
			popHash.clear();
			fParameterStain.clear();
			ClassMapHolder.clear();
			
			classUtil.SaveModel("RECENT", OptionsHolder);

			if(UtilitiesIJT.SeqGeq()) {
				// The SeqGeq selection is kept as its List.toString() form, brackets included.
				categoricalParam = sgCatSelPanel.getParameterSelection().toString();
			} else {
				categoricalParam = itUtil.FJParSetter(fParameterNameListHolder00, categoricalParam);
			}
			
			if (categoricalParam != null && !categoricalParam.isEmpty()) {
				HashMap<String, String> preClassHolder = new HashMap<String, String>();
				List<String> preParHolder = new ArrayList<String>();
				// Empty parameter fields are skipped and a repeated name keeps only the first pair
				// seen. "First" follows OptionsHolder's HashMap iteration order, not the on-screen
				// order.
				for (FJFormattedTextField fText : OptionsHolder.keySet()) {
					if (!fText.getText().isEmpty()) {
						boolean parRepChecker = false;
						for (String par : preParHolder) {
							if (par.equals(fText.getText())) {
								parRepChecker = true;
							}
						}
						if(!parRepChecker) {
							preParHolder.add(fText.getText());
							preClassHolder.put(fText.getText(), OptionsHolder.get(fText).getText());
						}
					}
				}
				List<String> fParameterNameList = new ArrayList<String>();

				Sample sample = FJPluginHelper.getSample(sElement);
				// Compensated names are tried first and uncompensated long names only when nothing
				// matched.
				List<String> cParam = sample.getCompensatedParameterNames();
				String[] ucParam = sample.getFluorescentParametersUncomped().getParameterLongNamesArray(true, true);

				if (!preParHolder.isEmpty()) {
					int index = 0;

					for (String par : preParHolder) {
						boolean foundFlag = false;
						if (!UtilitiesIJT.SeqGeq() && !foundFlag) {
							for (String oj : cParam) {
								// Each name containing the entry is checked, and every exact match
								// is added; the loop does not stop at the first.
								if (oj.contains(par)) {
									String newParam = "";
									if (oj.contains(" :: ")) {
										// The greedy pattern deletes everything through the last
										// space or colon. "Comp-FITC-A :: CD3" becomes "CD3", and
										// a stain containing a space keeps only its last word.
										newParam = oj.replaceAll("^.+[ :: ]", "");
									} else {
										newParam = oj;
									}
									if (newParam.equals(par)) {
										fParameterNameList.add(oj);
										String parName = oj;
										int parDescIndex02 = parName.indexOf(" :: ");
										// Keeps the part before " :: " as the parameter name, so
										// the example above is stored as "Comp-FITC-A".
										if (parDescIndex02 > 0) {
											parName = parName.substring(0, parDescIndex02);
										}
										fParameterStain.add(newParam);
										fParameterNames.add(parName);
										// newParam equals par here, so this looks up the class
										// typed next to this parameter.
										classHolder.add(preClassHolder.get(newParam));
										foundFlag = true;
									}
								}
							}
						}
						// Falls back to uncompensated names only when no compensated name matched.
						if (!foundFlag) {
							for (String oj : ucParam) {
								if (oj.contains(par)) {
									String newParam = "";
									if (oj.contains(" :: ")) {
										newParam = oj.replaceAll("^.+[ :: ]", "");
									} else {
										newParam = oj;
									}
									if (newParam.equals(par)) {
										fParameterNameList.add(oj);
										String parName = oj;
										int parDescIndex02 = parName.indexOf(" :: ");
										if (parDescIndex02 > 0) {
											parName = parName.substring(0, parDescIndex02);
										}
										fParameterStain.add(newParam);
										fParameterNames.add(parName);
										classHolder.add(preClassHolder.get(newParam));
										foundFlag = true;
									}
								}
							}
						}
						if(!foundFlag) {
							System.out.println("Parameter: "+par+" not found in this dataset, \nmake sure "
									+ "the name exactly matches the desired parameter name.");
						}
						index += 1;
					}
				}
				numCol = fParameterNames.size(); 
				clTh = clThreshold.getDouble();
				prTh = prThreshold.getDouble();
				// In SeqGeq mode lister is replaced by all of the sample's parameter names;
				// otherwise the host-provided list is appended.
				if (UtilitiesIJT.UniParameterSelector.isSeqGeq()) {
					lister = FJPluginHelper.getSample(sElement).getAllParameters().getParameterNameList();
				} else {
					lister.addAll(list);
				}
				// Returning true lets the run go ahead with the settings collected above.
				return true;
			} else {
				JOptionPane.showMessageDialog(null,
						"No Clustering Category Selected.\n\nMake sure to select a categorical parameter\n"
								+ "and try classification again.",
								"Insufficient Clusters Detected: Warning",
								JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
			// Cancel leaves the shared lists as they were and stops the run.
			return false;		
	}

	@Override
	public ExportFileTypes useExportFileType() {
		// Asks the host for channel values in CSV form for the file passed to invokeAlgorithm.
		return ExportFileTypes.CSV_CHANNEL;
	}

	@Override
	public String getVersion() {
		return pluginVersion;
	}

}

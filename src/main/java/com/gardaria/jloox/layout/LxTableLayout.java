/*
 * Places the components of a layout on a regular grid of cells inside the layout's frame. It also
 * keeps the grid settings in JLX streams and in a Swing settings dialog. performLayout first
 * derives a column count, a row count and the spacing between cell centers from the method, the
 * fill ratio or the fixed spacings, and returns an error code when the grid has fewer cells than
 * components. It then runs a pass that moves each component's center onto a cell, either filling
 * cells row by row in array order or greedily matching components to the nearest free cell,
 * optionally placing selected components first. The dialog's apply listener and the setters write
 * the same five fields that performLayout, readFromJLX and saveAsJLX use.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * LxTableLayout arranges components in a table.
 * The number of rows and columns are chosen automatically to fill the largest of 
 * the child width or height at first. It is possible to reverse the behavior 
 * using {@link #setMethod setMethod}. 
 * <DD>To layout the components of a table, call the
 * {@link LxTableLayout#performLayout performLayout} method.
 */

public class LxTableLayout extends LxLayoutManager {

    static final String CLASS_NAME = "LxTableLayout";

    /** Method for the layout where we fill the container horizontally 
       (during the creation of the dialog)*/
    public static final int FILL_X_METHOD = 0;
    /** Method for the layout where we fill the container vertically 
	(during the creation of the dialog)*/
    public static final int FILL_Y_METHOD = 1;
    /** Method for the layout where we fill the container vertically 
	or horizontally, keeping the best compromise 
	(during the creation of the dialog)*/
    public static final int FILL_BEST_METHOD = 2;
    /** Method for the layout where we fill the container horizontally 
	and vertically (during the creation of the dialog)*/
    public static final int FILL_BOTH_METHOD = 3;
    /** Method for the layout where we keep a fixed spacing between 
	each component (during the creation of the dialog) */
    public static final int FIXED_SPACING_METHOD = 4;

    /** Component's layout order is the Vector ordering 
	(during the creation of the dialog) */
    public static final int LIST_ORDER = 0;
    /** Component's layout order is the nearest position 
	(during the creation of the dialog) */
    public static final int POSITION_ORDER = 1;
    /** Selected components are first layout. Then components are layout 
	in order of nearest position (during the creation of the dialog) */
    public static final int SELECTED_FIRST_ORDER = 2;

    /** Lack of space in the container */
    public static final int ERROR_NOT_ENOUGH_SPACE = 1;
    /** Internal error */
    public static final int ERROR_INTERNAL_ERROR = 2;

    /**
     * Prefix shared by the resource keys below; each key is looked up through Resources.get with
     * an English fallback text given at the call site.
     */
    private static final String ACTION = "table-settings-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_METHOD_LABEL = ACTION + "MethodLabel";
    private static final String DIALOG_RATIO_LABEL = ACTION + "RatioLabel";
    private static final String DIALOG_FILL_X_LABEL = ACTION + "FillXLabel";
    private static final String DIALOG_FILL_Y_LABEL = ACTION + "FillYLabel";
    private static final String DIALOG_FILL_BEST_LABEL = ACTION + "FillBestLabel";
    private static final String DIALOG_FILL_BOTH_LABEL = ACTION + "FillBothLabel";
    private static final String DIALOG_SIZE_LABEL = ACTION + "SizeLabel";
    private static final String DIALOG_ORDER_LABEL = ACTION + "OrderLabel";
    private static final String DIALOG_LIST_ORDER_LABEL = ACTION + "ListOrderLabel";
    private static final String DIALOG_POSITION_ORDER_LABEL = ACTION + "PositionOrderLabel";
    private static final String DIALOG_SELECTED_ORDER_LABEL = ACTION + "SelectedOrderLabel";
    private static final String DIALOG_FIXED_LABEL = ACTION + "FixedLabel";

    private static final String DIALOG_HORI_FIXED_LABEL = 
	ACTION + "HorizontalSpacingLabel";
    private static final String DIALOG_VERT_FIXED_LABEL = 
	ACTION + "VerticalSpacingLabel";

    /**
     * Any value other than FILL_X_METHOD, FILL_Y_METHOD or FIXED_SPACING_METHOD takes the
     * best-direction branch of performLayout; FILL_BOTH_METHOD only changes the spacing after that
     * branch.
     */
    private int _method = FILL_BEST_METHOD;
    /**
     * LIST_ORDER fills cells in array order; any other value uses the nearest-free-cell pass, and
     * only SELECTED_FIRST_ORDER gives selected components priority.
     */
    private int _order = SELECTED_FIRST_ORDER;

    /**
     * Number of cells wanted per component when the method is not fixed spacing: with 10
     * components and a ratio of 1.5, performLayout aims for ceil(15) = 15 cells.
     */
    private double _spaceRatio = 1;

    /**
     * Distance between neighbouring cell centers, used only by FIXED_SPACING_METHOD; a 250-wide
     * frame with a spacing of 100 gives floor(2.5) = 2 columns.
     */
    private double _fixedXSpacing = 100;
    private double _fixedYSpacing = 100;


    /** Creates an empty LxTableLayout. */
    public LxTableLayout() {
	super();
    }


    /** 
     * Creates an empty layout located in the given container.
     */
    public LxTableLayout(LxContainer ct) {
	super(ct);
    }

    /** Creates an empty layout located in the specified rectangle. */
    public LxTableLayout(Rectangle2D frame) {
	super(frame);
    }


    /** 
     * Creates an empty layout located in the given container and
     * in the given rectangle.
     */
    public LxTableLayout(LxContainer ct, Rectangle2D frame) {
	super(ct, frame);
    }


    /** 
     * Loads the attributes of the Layout from a stream.
     */
    public void readFromJLX( InputStream in, String vers )  throws IOException {

	// Reads the five settings after the superclass part, in exactly the order saveAsJLX writes
	// them; changing one order without the other misreads every later value.
	super.readFromJLX( in, vers );

	_method = LxSaveUtils.readInt(in);
	_order = LxSaveUtils.readInt(in);
	_spaceRatio = LxSaveUtils.readDouble(in);
	_fixedXSpacing = LxSaveUtils.readDouble(in);
	_fixedYSpacing = LxSaveUtils.readDouble(in);

	// Consumes the end-of-part marker that saveAsJLX writes after the settings, so the next reader
	// starts at its own data.
	LxSaveUtils.readEndOfPart(in);
    }


    /** 
     * Saves the LxTableLayout instance in a stream.
     */
    public void saveAsJLX( OutputStream out ) throws IOException {

	super.saveAsJLX( out );
	LxSaveUtils.writeInt(out,_method);
	LxSaveUtils.writeInt(out,_order);
	LxSaveUtils.writeDouble(out,_spaceRatio);
	LxSaveUtils.writeDouble(out,_fixedXSpacing);
	LxSaveUtils.writeDouble(out,_fixedYSpacing);

	LxSaveUtils.writeEndOfPart(out);

    }



    /** 
     * Starts the interactive creation of an LxTableLayout in the given view.
     */
    public static void createInteractively( LxAbstractView view )  {
	// The Class object is looked up by name once and cached in the static layoutClass field, then
	// handed to the generic rectangle creation together with the view.
	LxAbstractRectangle.createInteractively( 
          layoutClass == null ? (layoutClass = classForName("com.gardaria.jloox.layout.LxTableLayout")) : layoutClass , view);
    }


    /** Creates a settings dialog for this layout implementation,
	extending the settings dialog of the super class. */
    protected SettingsDialog createSettingsDialog() {

	// Starts from the superclass dialog, whose main panel then receives the order, method and
	// spacing panels built below.
	SettingsDialog dialog = super.createSettingsDialog();

	dialog.setTitle( Resources.get(DIALOG_TITLE, "Table layout settings") );

	JPanel fixedPanel = new JPanel();
	fixedPanel.setBorder( SettingsDialog.stdHalfBorder );

	GridBagLayout gbagFixed = new GridBagLayout();
	GridBagConstraints gridFixed = new GridBagConstraints(); 

	JLabel horiLabel = new JLabel(Resources.get(DIALOG_HORI_FIXED_LABEL,"Horizontal fixed spacing"));
	JLabel vertLabel = new JLabel(Resources.get(DIALOG_VERT_FIXED_LABEL,"Vertical fixed spacing"));
	JLabel ratioLabel = new JLabel(Resources.get(DIALOG_RATIO_LABEL,"Fill ratio"));

	// The three fields start from the current settings; the apply listener reads them back, and a
	// NaN from getValue stops it before that field is stored.
	final SettingsDialog.JDoubleField horiField = 
	    new SettingsDialog.JDoubleField(dialog, _fixedXSpacing);

	final SettingsDialog.JDoubleField vertField = 
	    new SettingsDialog.JDoubleField(dialog, _fixedYSpacing);

	final SettingsDialog.JDoubleField ratioField = 
	    new SettingsDialog.JDoubleField(dialog, _spaceRatio);

	fixedPanel.setLayout(gbagFixed);
	fixedPanel.setBorder( SettingsDialog.stdHalfBorder );
	gridFixed.weightx = 1;
	gridFixed.weighty = 1;
	gridFixed.insets = SettingsDialog.stdInsets;

	// Horizontal Adjustment part
	gridFixed.gridwidth = 1;
	// Each row is a label anchored right in one column, then a field whose REMAINDER width ends
	// the row, so the GridBagLayout stacks three label and field pairs.
	gridFixed.anchor = GridBagConstraints.EAST;
	gbagFixed.setConstraints(horiLabel,gridFixed);
	fixedPanel.add(horiLabel);

	gridFixed.gridwidth = GridBagConstraints.REMAINDER;
	gridFixed.anchor = GridBagConstraints.CENTER;
	gbagFixed.setConstraints(horiField,gridFixed);
	fixedPanel.add(horiField);

	// Vertical Adjustment part
	gridFixed.gridwidth = 1;
	gridFixed.anchor = GridBagConstraints.EAST;
	gbagFixed.setConstraints(vertLabel,gridFixed);
	fixedPanel.add(vertLabel);

	gridFixed.gridwidth = GridBagConstraints.REMAINDER;
	gridFixed.anchor = GridBagConstraints.CENTER;
	gbagFixed.setConstraints(vertField,gridFixed);
	fixedPanel.add(vertField);

	// Ratio Adjustment part
	gridFixed.gridwidth = 1;
	gridFixed.anchor = GridBagConstraints.EAST;
	gbagFixed.setConstraints(ratioLabel,gridFixed);
	fixedPanel.add(ratioLabel);

	gridFixed.gridwidth = GridBagConstraints.REMAINDER;
	gridFixed.anchor = GridBagConstraints.CENTER;
	gbagFixed.setConstraints(ratioField,gridFixed);
	fixedPanel.add(ratioField);

	JPanel orderPanel = new JPanel( new BorderLayout() );

	JPanel orderBox = new JPanel();
	orderBox.setLayout(new BoxLayout(orderBox,BoxLayout.Y_AXIS));

	orderPanel.setBorder( SettingsDialog.stdBorder );
	orderPanel.add( BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ORDER_LABEL,
								     "Layout order")));
	orderPanel.add( BorderLayout.CENTER, orderBox);
	orderPanel.add( BorderLayout.WEST, Box.createHorizontalStrut(20));

	// The ButtonGroup allows one order at a time; each button starts selected only when it matches
	// _order, so an unknown _order leaves none selected and applying then stores
	// SELECTED_FIRST_ORDER.
	ButtonGroup radioOrders = new ButtonGroup();
	final JRadioButton listOrder = new JRadioButton(Resources.get(DIALOG_LIST_ORDER_LABEL,
								     "List Order"), 
							_order == LIST_ORDER);
	final JRadioButton positionOrder = 
	    new JRadioButton(Resources.get(DIALOG_POSITION_ORDER_LABEL,"Closest position"),
			     _order == POSITION_ORDER);
	final JRadioButton selectedOrder = 
	    new JRadioButton(Resources.get(DIALOG_SELECTED_ORDER_LABEL,
					   "Closest position, selected first"), 
			     _order == SELECTED_FIRST_ORDER);

	radioOrders.add(listOrder);
	radioOrders.add(positionOrder);
	radioOrders.add(selectedOrder);

	orderBox.add(listOrder);
	orderBox.add(positionOrder);
	orderBox.add(selectedOrder);

	JPanel methodPanel = new JPanel( new BorderLayout() );

	JPanel methodBox = new JPanel();
	methodBox.setLayout(new BoxLayout(methodBox,BoxLayout.Y_AXIS));

	methodPanel.setBorder( SettingsDialog.stdBorder );
	methodPanel.add( BorderLayout.NORTH, 
			       new JLabel( Resources.get(DIALOG_METHOD_LABEL,
							 "Layout method")));
	methodPanel.add( BorderLayout.CENTER, methodBox);
	methodPanel.add( BorderLayout.WEST, Box.createHorizontalStrut(20));

	// As with the order buttons, an unknown _method leaves no method selected, and applying then
	// stores FIXED_SPACING_METHOD.
	ButtonGroup radioMethods = new ButtonGroup();
	final JRadioButton fillX = 
	    new JRadioButton(Resources.get(DIALOG_FILL_X_LABEL,"Fill horizontally"), 
			     _method == FILL_X_METHOD);
	final JRadioButton fillY = 
	    new JRadioButton(Resources.get(DIALOG_FILL_Y_LABEL,"Fill vertically"), 
			     _method == FILL_Y_METHOD);
	final JRadioButton fillBest =    
	    new JRadioButton(Resources.get(DIALOG_FILL_BEST_LABEL,"Fill best direction"), 
			     _method == FILL_BEST_METHOD);
	final JRadioButton fillBoth = 
	    new JRadioButton(Resources.get(DIALOG_FILL_BOTH_LABEL,"Fill both"), 
			     _method == FILL_BOTH_METHOD);
	final JRadioButton fixedSpacing = 
	    new JRadioButton(Resources.get(DIALOG_FIXED_LABEL,"Fixed spacing"), 
			     _method == FIXED_SPACING_METHOD);

	radioMethods.add(fillX);
	radioMethods.add(fillY);
	radioMethods.add(fillBest);
	radioMethods.add(fillBoth);
	radioMethods.add(fixedSpacing);

	methodBox.add(fillX);
	methodBox.add(fillY);
	methodBox.add(fillBest);
	methodBox.add(fillBoth);
	methodBox.add(fixedSpacing);

	// Spacing fields are editable only while fixed spacing is selected and the ratio field only
	// otherwise, matching which fields the apply listener reads.
	fixedSpacing.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
		    boolean active = fixedSpacing.isSelected();

		    horiField.setEnabled(active);
		    vertField.setEnabled(active);
		    ratioField.setEnabled(!active);
		}
	    });

	// The listener fires only on later changes, so the starting enabled state is set here from the
	// initial selection.
	boolean active = fixedSpacing.isSelected();

	horiField.setEnabled(active);
	vertField.setEnabled(active);
	ratioField.setEnabled(!active);

	// Order of adding is important.
	Container pane = dialog.getMainPanel();

	// Vertical glue around the panels spreads spare height between them, and the 6-pixel struts
	// keep a minimum gap above the method and spacing panels.
	pane.add(Box.createVerticalGlue());
	pane.add(orderPanel);

	pane.add(Box.createVerticalGlue());

	pane.add(Box.createVerticalStrut(6));

	pane.add(methodPanel);

	pane.add(Box.createVerticalGlue());

	pane.add(Box.createVerticalStrut(6));

	pane.add(fixedPanel);

	pane.add(Box.createVerticalGlue());

	// Apply the change
	dialog.addApplyListener( new ActionListener() {
		public void actionPerformed(ActionEvent e) {

		    // Order and method are stored before any numeric field is read, so they take effect
		    // even when a field later turns out to be NaN.
		    if(listOrder.isSelected())
			_order = LIST_ORDER;
		    else {
			if(positionOrder.isSelected())
			    _order = POSITION_ORDER;
			else
			    _order = SELECTED_FIRST_ORDER;
		    }

		    if(fillX.isSelected())
			_method = FILL_X_METHOD;
		    else {
			if(fillY.isSelected())
			    _method = FILL_Y_METHOD;
			else
			    if(fillBest.isSelected())
				_method = FILL_BEST_METHOD;
			    else
				if(fillBoth.isSelected())
				    _method = FILL_BOTH_METHOD;
				else
				    _method = FIXED_SPACING_METHOD;
		    }

		    // Only the fields enabled for the chosen method are read. In fixed mode the horizontal
		    // value is stored before the vertical one is checked, so a valid horizontal spacing is
		    // kept when the vertical field holds NaN.
		    if(_method == FIXED_SPACING_METHOD) {
			double hori = horiField.getValue();

			if(Double.isNaN(hori))
			    return;

			_fixedXSpacing = hori;

			double vert = vertField.getValue();

			if(Double.isNaN(vert))
			    return;

			_fixedYSpacing = vert;			
		    }
		    else {
			double ratio = ratioField.getValue();

			if(Double.isNaN(ratio))
			    return;

			_spaceRatio = ratio;
		    }
		}   
	    } );

	// Packs after every panel has been added so the window takes their combined preferred size.
	dialog.pack();

	return dialog;
    }

    /**
     * Returns 0 once placement has been started, ERROR_NOT_ENOUGH_SPACE when the grid has fewer
     * cells than components, and ERROR_INTERNAL_ERROR when the column or row search passes the
     * wanted cell count.
     */
    protected int performLayout() {

	final LxComponent[] comps = getComponents();

	final int componentCount = getComponentCount();

	final double originalSpahceWidth = getWidth(), originalSpaceHeight = getHeight();

	final double xSpacing,ySpacing;
	final int spaceCount;

	int columns,rows;

	int spaceCountTemp = componentCount;

	// Let's compute how much components fill the container.
	if(_method != FIXED_SPACING_METHOD) {

	    // number of cells wanted for the fill ratio
	    int cellCount = (int) Math.ceil(componentCount * _spaceRatio);

	    // The start value makes columns times (columns * height / width) rows close to cellCount;
	    // the loop grows it until the whole rows fitting at that aspect give enough cells. With 10
	    // cells in a 200 by 100 frame: ceil(sqrt(20)) = 5, and floor(5 * 100 / 200) = 2 rows times
	    // 5 = 10, so 5 columns stay.
	    columns = (int) Math.ceil(
	       Math.sqrt((double) cellCount * originalSpahceWidth / originalSpaceHeight));

	    while((int) ((double) columns*originalSpaceHeight/originalSpahceWidth) * columns < 
		  cellCount && columns <= cellCount)
		columns++;

	    // Rows are found the same way with the axes swapped; in the same frame ceil(sqrt(5)) = 3
	    // rows, and floor(3 * 200 / 100) = 6 columns give 18 cells, so 3 rows stay.
	    rows = (int) Math.ceil(
	       Math.sqrt((double) cellCount * originalSpaceHeight / 
			 originalSpahceWidth));

	    while((int) ((double) rows*originalSpahceWidth/originalSpaceHeight) * rows < 
		  cellCount && rows <= cellCount)
		rows++;

	    // Each loop stops once its count passes cellCount, and that case is reported here instead
	    // of being laid out.
	    if(columns > cellCount || rows > cellCount)
		return ERROR_INTERNAL_ERROR;

	    double borderSpacing;

	    // One count fixes a square cell size and the other count is recomputed as the whole number
	    // of such cells fitting along the other side.
	    if(_method == FILL_X_METHOD) {// Let's fill horizontally
		borderSpacing = (double) originalSpahceWidth / columns;
		rows = (int) ((double) columns*originalSpaceHeight/originalSpahceWidth);
	    }
	    else {
		if(_method == FILL_Y_METHOD) { // Let's fill vertically
		    borderSpacing = originalSpaceHeight / (double) rows;
		    columns = (int) ((double) rows*originalSpahceWidth/originalSpaceHeight);
		}
		else { // We've to fill the best direction
		    // Best direction picks the larger cell size. In the example 200 / 5 = 40 beats 100 / 3
		    // = 33.3, so cells are 40 wide and rows become floor(5 * 100 / 200) = 2.
		    if((double) originalSpahceWidth / (double) columns > 
		       (double) originalSpaceHeight / (double) rows) {
			borderSpacing = (double) originalSpahceWidth / columns;
			rows = (int) ((double) columns*originalSpaceHeight/originalSpahceWidth);
		    }
		    else {
			borderSpacing = originalSpaceHeight / (double) rows;
			columns = (int) ((double) rows*originalSpahceWidth/originalSpaceHeight);
		    }
		}
	    }

	    // Fill both keeps the counts but stretches cells to cover the frame on each axis: 200 / 5
	    // = 40 across and 100 / 2 = 50 down, so cells need not be square.
	    if(_method == FILL_BOTH_METHOD) {
		xSpacing = (double) originalSpahceWidth / (double) columns;
		ySpacing = originalSpaceHeight / (double) rows;
	    }
	    else {
		xSpacing = borderSpacing;
		ySpacing = borderSpacing;
	    }
	}
	else {
	    // Fixed spacing uses the distances as given and counts how many whole cells fit, ignoring
	    // the fill ratio.
	    xSpacing = _fixedXSpacing;
	    ySpacing = _fixedYSpacing;

	    columns = (int) (originalSpahceWidth / xSpacing);
	    rows = (int) (originalSpaceHeight / ySpacing);
	}

	// spaceCount ends as the smaller of componentCount and columns * rows, so the check below
	// fails only when the grid has fewer cells than components; the 5 by 2 example has exactly 10
	// cells for 10 components.
	if(columns * rows < componentCount)
	    spaceCountTemp = columns * rows;

	spaceCount = spaceCountTemp;

	if(spaceCount < componentCount) {
	    return ERROR_NOT_ENOUGH_SPACE;
	}

	final double leftX, topY;

	// Cell centers sit half a spacing inside the frame's top-left corner, so a 40 spacing puts the
	// first center at x + 20 and the fifth column's center at x + 180.
	leftX = getX() + 0.5* xSpacing;
	topY = getY() + 0.5* ySpacing;

	final int rowsFinal = rows, spaceCountFinal = spaceCount;
	final int columnsFinal = columns;

	// The placement runs between preLayoutProcess and postLayoutProcess and captures the final
	// counts and spacings, so it can also run later on another thread.
	Runnable layoutRun = new Runnable() {
		public void run() {

		    preLayoutProcess();
		    int index;

		    double currentPosX,currentPosY;

		    int currentRow,currentCol;

		    // Cells fill left to right, then top to bottom, so comps[i] goes to row i / columns
		    // and column i % columns.
		    if(_order == LIST_ORDER) { // Standard layout. The order is
			// the vector one.
			index = 0;
			currentPosY = topY;

			for(currentRow=0;currentRow<rowsFinal&& index < spaceCountFinal;currentRow++){
			    currentPosX = leftX;
			    for(currentCol=0;currentCol<columnsFinal && index < spaceCountFinal;
				currentCol++,index++) {

				comps[index].setCenterX(currentPosX);
				comps[index].setCenterY(currentPosY);

				currentPosX += xSpacing; 
			    }
			    currentPosY += ySpacing;
			}
		    }
		    else { // Advanced layout mode.
			// array[col][row] marks cells already taken by an earlier pick.
			boolean array[][] = new boolean[columnsFinal][rowsFinal];

			int selectedCpt = 0;

			// Swaps each selected component into the next front slot, so the first selectedCpt
			// entries are the selected ones in their original relative order, while unselected
			// ones may be reordered.
			if(_order == SELECTED_FIRST_ORDER) {
			    for(index=0;index<componentCount;index++) {
				if(comps[index].isSelected()) {
				    LxComponent compTemp = comps[selectedCpt];
				    comps[selectedCpt] = comps[index];
				    comps[index] = compTemp;

				    selectedCpt++;
				}
			    }
			}


			// Each pass looks at the components not yet placed (comps[index] onward) and picks the
			// component and free cell with the smallest squared distance between the component's
			// current center and the cell center; strict less-than keeps the first pair found on
			// ties.
			for(index=0;index<spaceCountFinal;index++) {

			    int nearestNode = -1;

			    int nearestRow = -1, nearestCol = -1;

			    double nearestDistance = Double.MAX_VALUE, currentDistance;

			    double currentCenterX, currentCenterY;

			    int stop = componentCount;

			    // While selected components remain unplaced, the search is limited to them, so
			    // they claim cells before any unselected component.
			    if(_order == SELECTED_FIRST_ORDER && index < selectedCpt)
				stop = selectedCpt;

			    for(int index2 = index; index2 < stop; index2++) {
				currentCenterX = comps[index2].getCenterX();
				currentCenterY = comps[index2].getCenterY();
			
				currentPosY = topY;

				for(currentRow = 0; currentRow < rowsFinal;
				    currentRow++) {
		    
				    currentPosX = leftX;

				    for(currentCol=0;currentCol<columnsFinal;
					    currentCol++) {

					if(!array[currentCol][currentRow]) {
					    currentDistance = 
						(currentCenterX - currentPosX) * 
						(currentCenterX - currentPosX) + 
						(currentCenterY - currentPosY) * 
						(currentCenterY - currentPosY);

					    if(currentDistance < nearestDistance) {
						nearestNode = index2;
						nearestRow = currentRow;
						nearestCol = currentCol;

						nearestDistance = currentDistance;
					    }
					}
		    
					currentPosX += xSpacing;
				    }
				    currentPosY += ySpacing;
				}
			    }

			    // Place the nearest component in its cell, then swap it into place.
			    array[nearestCol][nearestRow] = true;

			    // The center is rebuilt from the chosen column and row, giving the same position
			    // that was scanned for that cell.
			    comps[nearestNode].setCenterX( leftX + (double) nearestCol 
							   * xSpacing);
			    comps[nearestNode].setCenterY( topY + (double) nearestRow 
							   * ySpacing);

			    // Swapping the placed component into slot index keeps it out of later passes,
			    // which start their search at index + 1.
			    LxComponent compTemp = comps[nearestNode];

			    comps[nearestNode] = comps[index];
			    comps[index] = compTemp;

			}// end for(index...
		    } // End else...
		    
		    postLayoutProcess();

		} // End of run()
	    };

	// Called from a LayoutThread, the placement is queued on the Swing event thread and 0 is
	// returned before components move; otherwise it finishes before returning.
	if(Thread.currentThread() instanceof LayoutThread)
	    SwingUtilities.invokeLater(layoutRun);
	else
	    layoutRun.run();

	return 0;
    }

    public void add(LxComponent comp) {
	// Links are rejected before reaching the superclass, and the indexed add below does the same,
	// so neither add method admits an LxAbstractLink.
	if (comp instanceof LxAbstractLink)
	    throw new IllegalArgumentException("Links cannot be added to a table layout.");
	
	super.add(comp);
    }
    
    public void add(LxComponent comp, int index) {
	if (comp instanceof LxAbstractLink)
	    throw new IllegalArgumentException("Links cannot be added to a table layout.");
	
	super.add(comp, index);
    }
    
    public double getFixedXSpacing() {
	return _fixedXSpacing;
    }

    public double getFixedYSpacing() {
	return _fixedYSpacing;
    }

    public int getMethod() {
	return _method;
    }

    public int getOrder() {
	return _order;
    }

    public double getSpaceRatio() {
	return _spaceRatio;
    }

    /**
     * Setters store values without checks; performLayout divides the frame width and height by
     * these spacings in fixed mode.
     */
    public void setFixedXSpacing(double spacing) {
	_fixedXSpacing = spacing;
    }

    public void setFixedYSpacing(double spacing) {
	_fixedYSpacing = spacing;
    }

    /**
     * Takes effect on the next performLayout; values other than the five method constants fall
     * into the best-direction branch.
     */
    public void setMethod(int method) {
	_method = method;
    }

    public void setOrder(int order) {
	_order = order;
    }

    /**
     * Returns the value just stored.
     */
    public double setSpaceRatio(double ratio) {
	_spaceRatio = ratio;
	return _spaceRatio;
    }

    /**
     * Filled on first use by createInteractively and shared by all instances.
     */
    static Class layoutClass;
    
    
    /**
     * Turns a missing class into a NoClassDefFoundError, an unchecked error, so callers need no
     * try block.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
    
    
}

package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutListener;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The Declutter layout moves each graph object by the minimal amount so that
 * no two objects overlap each other at the current top views max zoom factor.
 * <p>
 * Optionally, arrows are drawn from the moved objects back to their original
 * positions.
 * <p>
 * Note that, when the size of an object changes, the layout needs to re-run.
 * Such changes are not notified, so make sure to trigger re-layout when it happens.
 * <p>
 * Beware that this layout is slow and that it shouldn't be used for
 * interactive modifications except for very small graphs.
 */

public class LxDeclutterLayout extends LxLayoutManager {

	// creation
	private static final String ACTION = "declutter-settings-dialog";

	// the dialog texts
	private static final String DIALOG_TITLE =
		"declutter-settings-dialogTitle";
	private static final String DIALOG_PADDING_LABEL =
		"declutter-settings-dialogPaddingLabel";
	private static final String DIALOG_LINE_THICKNESS_LABEL =
		"declutter-settings-dialogLineThicknessLabel";
	private static final String DIALOG_DRAW_ARROWS_LABEL =
		"declutter-settings-dialogDrawArrowsLabel";
	private static final String DIALOG_ZOOM_ARROWS_LABEL =
		"declutter-settings-dialogZoomArrowsLabel";

	/**
	 * Shared by all instances and fully reset before each use in postpaint.
	 */
	private final static transient Line2D.Double connection =
		new Line2D.Double(0, 0, 1, 1);
	private final static transient AffineTransform transform =
		new AffineTransform();

	private final static transient Shape FILLED_ARROW;

	static {
		// Arrow head with its tip at the origin and its base 6 units back on -y, 8 units wide.
		GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		gp.moveTo(0, 0);
		gp.lineTo(4, -6);
		gp.lineTo(-4, -6);
		gp.closePath();
		FILLED_ARROW = gp;
	}

	/**
	 * Keeps originalPositions in step with membership: added components record their center, and
	 * removed ones get it back. Both mark the tables dirty because the component set changed.
	 */
	private final transient LxLayoutListener selfListener
		= new LxLayoutListener() {
		public void componentAdded(LxLayoutEvent e) {
			preCalculationDirty = true;
			LxComponent component = e.getComponent();
			originalPositions.put(component, component.getCenter());
		}

		public void componentRestacked(LxLayoutEvent e) {
			// Nothing to do
		}

		public void componentRemoved(LxLayoutEvent e) {
			preCalculationDirty = true;
			LxComponent component = e.getComponent();
			// The component leaves the layout, so restore its original center
			component.setCenter((Point2D)originalPositions.get(component));
			originalPositions.remove(component);
		}
	};

	// the original centers of the components and the precalculated steps
	private final transient Hashtable originalPositions = new Hashtable();
	private transient double[] zoomFactors = null;
	private transient int zoomFactorCount = 0;
	private transient double[][] centerX = null;
	private transient double[][] centerY = null;
	private transient double[][] deltaX = null;
	private transient double[][] deltaY = null;
	// the precalculated components with their half sizes, and the last applied step
	private transient LxComponent[] components = null;
	private transient double[] componentWidth = null;
	private transient double[] componentHeight = null;
	private transient int lastRunIndex = 0;
	private transient double lastRunZoom = 1.0;
	// flags for optimization purposes
	private transient boolean preCalculationDirty = true;

	// arg1: min space between 2 graph objects
	private double gap = 0;
	// arg2: draw 'trace' arrows
	private boolean drawArrows = false;
	// arg3: non zoomable arrows ?
	private boolean nonZoomableArrows = true;
	// arg4: line thickness for the arrows
	private float arrowLineThickness = 1f;
	// when > 0, used instead of the views' max zoom factor
	private double referenceZoomFactor = 0;

	/**
	 * Construct a LxDeclutterLayout with no initial LxContainer and the default
	 * layout bound : a none empty non infinite LxBounds that is used when
	 * a layout has not been assigned a LxContainer
	 */
	public LxDeclutterLayout() {
		super();
		// Every constructor registers selfListener so that adds and removals are tracked.
		addLayoutListener(selfListener);
	}

	/**
	 * Construct a LxDeclutterLayout with an initial LxContainer and the default
	 * layout bound : a none empty non infinite LxBounds that is used when
	 * a layout has not been assigned a LxContainer
	 */
	public LxDeclutterLayout(LxContainer container) {
		super(container);
		addLayoutListener(selfListener);
	}

	/**
	 * Construct a LxDeclutterLayout with no initial LxContainer and the given
	 * layout bounds
	 */
	public LxDeclutterLayout(Rectangle2D layoutBounds) {
		super(layoutBounds);
		addLayoutListener(selfListener);
	}

	/**
	 * Construct a LxDeclutterLayout with an initial LxContainer and the given
	 * layout bounds
	 */
	public LxDeclutterLayout(LxContainer container, Rectangle2D layoutBounds) {
		super(container, layoutBounds);
		addLayoutListener(selfListener);
	}

	/**
	 * Override the postpaint method in order to add the arrows drawing
	 *
	 * @param g the current graphics defined in the comps coords
	 */
	protected void postpaint(Graphics2D g) {
		// Step 0 means nothing was moved, so there is nothing to trace.
		if (!drawArrows || lastRunIndex == 0) {
			return;
		}

		int n = components.length;
		// World units per screen unit at the last applied zoom; positions are base + sz * delta.
		double sz = 1.0 / lastRunZoom;

		double centerX = getCenterX();
		double centerY = getCenterY();
		double[] oldPosX = this.centerX[0];
		double[] oldPosY = this.centerY[0];
		double[] newPosX = this.centerX[lastRunIndex];
		double[] newPosY = this.centerY[lastRunIndex];
		double[] newDeltaX = deltaX[lastRunIndex];
		double[] newDeltaY = deltaY[lastRunIndex];

		// Only the width is replaced; cap, join, miter and dash come from the layout's line
		// stroke, which must be a BasicStroke for this cast.
		BasicStroke stroke = (BasicStroke)getLineStroke();
		// Non-zoomable arrows divide the thickness by the zoom so it stays constant on screen.
		// Example: thickness 1 at zoom 4 becomes 0.25.
		float lineThickness = nonZoomableArrows ?
				arrowLineThickness * (float)sz : arrowLineThickness;
		g.setStroke(new BasicStroke(lineThickness,
						stroke.getEndCap(),
						stroke.getLineJoin(),
						stroke.getMiterLimit(),
						stroke.getDashArray(),
						stroke.getDashPhase()));
		g.setPaint(getLineColor());

		double x1, y1, x2, y2;

		for (int i = 0; i < n; i++) {
			// If the object is moved by at least its half size, draw the arrow
			x1 = newPosX[i] + sz * newDeltaX[i] - centerX;
			y1 = newPosY[i] + sz * newDeltaY[i] - centerY;
			x2 = oldPosX[i] - centerX;
			y2 = oldPosY[i] - centerY;
			if (Math.abs(x1 - x2) >= sz * componentWidth[i] ||
					Math.abs(y1 - y2) >= sz * componentHeight[i]) {
				connection.setLine(x1, y1, x2, y2);
				g.draw(connection);
				// draw arrow (nonZoomableArrows or not) at the (x2, y2) end
				transform.setToTranslation(x2, y2);
				// Scaling by sz keeps the 8 by 6 head a constant size on screen.
				if (nonZoomableArrows) {
					transform.scale(sz, sz);
				}
				// The arrow shape points along +y with its tip at the origin. This rotation turns
				// +y toward (x2 - x1, y2 - y1), so the tip sits on the original center.
				transform.rotate(-Math.atan2(x2 - x1, y2 - y1));
				g.fill(transform.createTransformedShape(FILLED_ARROW));
			}
		}
	}

	public void readFromJLX(InputStream in, String tagName) throws IOException {
		super.readFromJLX(in, tagName);
		// Read order must match saveAsJLX: gap, reference zoom, then drawArrows and
		// nonZoomableArrows. arrowLineThickness is neither written nor read, so a loaded layout
		// keeps its current thickness.
		gap = LxSaveUtils.readDouble(in);
		referenceZoomFactor = LxSaveUtils.readDouble(in);
		boolean[] oldSettings = LxSaveUtils.readBooleanArray(in, 2);
		// Initialize arrow attributes from saved values
		drawArrows = oldSettings[0];
		nonZoomableArrows = oldSettings[1];
		// Read end of layout part
		LxSaveUtils.readEndOfPart(in);
	}

	/**
	 * write layout dependent data to a binary file
	 *
	 * @param out an output stream of a binary file
	 */
	public void saveAsJLX(OutputStream out) throws IOException {
		super.saveAsJLX(out);
		// Write the settings
		boolean[] settings = {drawArrows, nonZoomableArrows};
		LxSaveUtils.writeDouble(out, gap);
		LxSaveUtils.writeDouble(out, referenceZoomFactor);
		LxSaveUtils.writeBooleanArray(out, settings);
		// Write end of layout part
		LxSaveUtils.writeEndOfPart(out);
	}

	/**
	 * Starts the interactive creation of a declutter layout in the given view
	 *
	 * @param absView the current abstract view
	 */
	public static void createInteractively(LxAbstractView absView) {
		LxAbstractRectangle.createInteractively(LxDeclutterLayout.class, absView);
	}

	protected LxLayoutManager.SettingsDialog createSettingsDialog() {
		LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
		dialog.setTitle(Resources.get
						(LxDeclutterLayout.DIALOG_TITLE, "Declutter layout settings"));

		// Setup the center panel
		JPanel panel = new JPanel();
		panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		JLabel label = new JLabel
				(Resources.get
				(LxDeclutterLayout.DIALOG_PADDING_LABEL, "Object padding"));
		JLabel label2 = new JLabel
				(Resources.get
				(LxDeclutterLayout.DIALOG_LINE_THICKNESS_LABEL, "Arrow line thickness"));
		final LxLayoutManager.SettingsDialog.JDoubleField facField =
				new LxLayoutManager.SettingsDialog.JDoubleField(dialog, gap);
		final LxLayoutManager.SettingsDialog.JDoubleField lineThicknessField =
				new LxLayoutManager.SettingsDialog.JDoubleField(dialog, arrowLineThickness);
		final JCheckBox arrowsBox = new JCheckBox
				(Resources.get
				(LxDeclutterLayout.DIALOG_DRAW_ARROWS_LABEL, "Draw arrows"), drawArrows);
		final JCheckBox zoomArrowsBox = new JCheckBox
				(Resources.get
				(LxDeclutterLayout.DIALOG_ZOOM_ARROWS_LABEL, "Non zoomable arrows"), nonZoomableArrows);

		panel.setLayout(gridbag);
		panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.insets = LxLayoutManager.SettingsDialog.stdInsets;

		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		gridbag.setConstraints(label, c);
		panel.add(label);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(facField, c);
		panel.add(facField);

		c.gridwidth = 1;
		c.anchor = GridBagConstraints.EAST;
		gridbag.setConstraints(label2, c);
		panel.add(label2);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(lineThicknessField, c);
		panel.add(lineThicknessField);
		gridbag.setConstraints(arrowsBox, c);
		panel.add(arrowsBox);
		gridbag.setConstraints(zoomArrowsBox, c);
		panel.add(zoomArrowsBox);

		Container contentPane = dialog.getMainPanel();
		contentPane.add(Box.createVerticalGlue());
		contentPane.add(panel);
		contentPane.add(Box.createVerticalGlue());

		dialog.addApplyListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				double newGap = facField.getValue();
				if (Double.isNaN(newGap)) {
					return;
				}
				// Padding is applied before the thickness is checked, so an invalid thickness
				// leaves the new padding in place and the check boxes unapplied.
				LxDeclutterLayout.this.setObjectPadding(newGap);
				double newLineThickness = lineThicknessField.getValue();
				if (Double.isNaN(newLineThickness)) {
					return;
				}
				LxDeclutterLayout.this.setArrowLineThickness((float)newLineThickness);
				LxDeclutterLayout.this.setDrawArrows(arrowsBox.isSelected());
				LxDeclutterLayout.this.setNonZoomableArrows(zoomArrowsBox.isSelected());
			}
		});

		dialog.pack();
		return dialog;
	}

	// layout algorithm

	/**
	 * Runs the layout for the current zoom factor
	 * 
	 * @return a layout status flag
	 */
	protected int performLayout() {
		preCalculate();
		// An interrupted preCalculate leaves partial tables, so they are marked dirty before
		// giving up.
		if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing()) {
			reset();
			components = null;
			return LAYOUT_INTERRUPTED;
		}

		int n = components == null ? 0 : components.length;

		if (n == 0) {
			return 0;
		}

		LxAbstractGraph graph = components[0].getGraph();

		double factor = -Double.MAX_VALUE;
		if (referenceZoomFactor > 0) {
			factor = referenceZoomFactor;
		} else if (graph == null || graph.getViewCount() == 0) {
			// Without a reference zoom and without any view there is no zoom to pick, so this
			// returns 1 and moves nothing.
			return 1;
		} else {
			for (int j = graph.getViewCount() - 1; j >= 0; j--) {
				factor =
						Math.max(factor, graph.getView(j).getZoomFactor());
			}
		}

		final double zoomFactor = factor;
		final double sz = 1.0 / zoomFactor;

		// select the precalculated step matching the current zoom factor
		int idx = zoomFactorCount - 1;
		// zoomFactors is filled in descending order. This leaves idx as the count of step zooms at
		// or above the current zoom, so a zoom above zoomFactors[0] selects step 0, the original
		// centers.
		for (; idx >= 0 && zoomFactors[idx] < zoomFactor; idx--) {
			;
		}
		idx++;

		final double[] centerX = this.centerX[idx];
		final double[] centerY = this.centerY[idx];
		final double[] deltaX = this.deltaX[idx];
		final double[] deltaY = this.deltaY[idx];

		Runnable doSetProposal = new Runnable() {
			public void run() {
				preLayoutProcess();
				if (drawArrows) {
					double minX = Double.MAX_VALUE;
					double minY = Double.MAX_VALUE;
					double maxX = -Double.MAX_VALUE;
					double maxY = -Double.MAX_VALUE;
					double x, y, w, h;
					for (int i = 0; i < n; i++) {
						x = centerX[i] + sz * deltaX[i];
						y = centerY[i] + sz * deltaY[i];
						w = componentWidth[i] * sz;
						h = componentHeight[i] * sz;
						if (x - w < minX) {
							minX = x - w;
						}
						if (x + w > maxX) {
							maxX = x + w;
						}
						if (y - h < minY) {
							minY = y - h;
						}
						if (y + h > maxY) {
							maxY = y + h;
						}
						components[i].setCenter(x, y);
					}
					setBounds(minX, minY, maxX - minX, maxY - minY);
				} else {
					for (int i = 0; i < n; i++) {
						components[i].setCenter(centerX[i] + sz * deltaX[i],
								centerY[i] + sz * deltaY[i]);
					}
				}
				postLayoutProcess();
			}
		};

		// Apply the positions on the Swing event thread when called from a
		// layout thread
		if (Thread.currentThread() instanceof LxLayoutManager.LayoutThread) {
			SwingUtilities.invokeLater(doSetProposal);
		} else {
			doSetProposal.run();
		}

		lastRunIndex = idx;
		lastRunZoom = zoomFactor;
		return 0;
	}

	/**
	 * Returns the padding by which objects will
	 * be declutted.
	 *
	 * @return the padding by which objects will be
	 *         declutted.
	 */
	public double getObjectPadding() {
		return gap;
	}

	/**
	 * Sets the padding by which objects will
	 * be padded.
	 * <p>
	 * Changing the padding marks the object
	 * in need of preCalculation.
	 *
	 * @param gap the padding by which objects will
	 *            be declutted.
	 */
	public void setObjectPadding(double gap) {
		if (this.gap != gap) {
			this.gap = gap;
			preCalculationDirty = true;
		}
	}

	/**
	 * Returns the line thickness of arrows that will
	 * be declutted.
	 *
	 * @return the thickness  by which objects will be
	 *         declutted.
	 */
	public float getArrowLineThickness() {
		return arrowLineThickness;
	}

	/**
	 * Sets the line thickness by which object's arrows
	 * will be declutted.
	 *
	 * @param lineThickness the thickness  by which objects will be
	 *                      declutted.
	 */
	public void setArrowLineThickness(float lineThickness) {
		if (this.arrowLineThickness != lineThickness) {
			this.arrowLineThickness = lineThickness;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the flag which determines whether arrows
	 * are being drawn
	 *
	 * @return the flag which determines whether arrows
	 *         are being drawn
	 */
	public boolean getDrawArrows() {
		return drawArrows;
	}

	/**
	 * Sets the flag which determines whether arrows
	 * should be drawn.
	 *
	 * @param drawArrows the flag which determines whether arrows
	 *                   are being drawn.
	 */
	public void setDrawArrows(boolean drawArrows) {
		if (this.drawArrows != drawArrows) {
			this.drawArrows = drawArrows;
			fireVisualChanged();
		}
	}

	/**
	 * Returns the flag which determines whether arrows
	 * are zoomable or not.
	 *
	 * @return the flag which determines whether arrows
	 *         are zoomable or not.
	 */
	public boolean getNonZoomableArrows() {
		return nonZoomableArrows;
	}

	/**
	 * Sets the flag which determines whether arrows
	 * are zoomable or not.
	 *
	 * @param nonZoomableArrows the flag which determines whether arrows
	 *                          are zoomable or not.
	 */
	public void setNonZoomableArrows(boolean nonZoomableArrows) {
		if (this.nonZoomableArrows != nonZoomableArrows) {
			this.nonZoomableArrows = nonZoomableArrows;
			if (drawArrows) {
				fireVisualChanged();
			}
		}
	}

	/**
	 * Stops using a reference zoom factor; the max zoom factor of the
	 * views is used instead
	 */
	public void dontUseReferenceZoomFactor() {
		referenceZoomFactor = 0;
	}

	/**
	 * Define the reference zoom factor
	 *
	 * @param zoomFactor the reference zoom factor (negative values count as 0,
	 *                   which means no reference zoom factor)
	 */
	public void useReferenceZoomFactor(double zoomFactor) {
		// The precomputed steps cover every zoom, so changing the reference zoom needs no
		// recalculation; the next performLayout just picks another step.
		referenceZoomFactor = Math.max(0, zoomFactor);
	}

	// redefine what pre-calculation means for this layout manager
	public void preCalculate() {
		// Components moved by other code since the last run get their current center as the new
		// original position. They are detected because their center differs from the exact value
		// the last step applied.
		if (components != null) {
			// Remember the positions of the components moved since the last run
			double[] newPosX = centerX[lastRunIndex];
			double[] newPosY = centerY[lastRunIndex];
			double[] newDeltaX = deltaX[lastRunIndex];
			double[] newDeltaY = deltaY[lastRunIndex];
			int n = components.length;
			LxComponent component;
			double lastRunSZ = 1 / lastRunZoom;
			for (int i = 0; i < n; i++) {
				component = components[i];
				if (originalPositions.containsKey(component) && (component.getCenterX() != newPosX[i] +
						lastRunSZ * newDeltaX[i] || component.getCenterY() != newPosY[i] +
						lastRunSZ * newDeltaY[i])) {
					originalPositions.put(component, component.getCenter());
				}
			}
		}
		// A dirty state drops the cached components, so components without a recorded original
		// position take their current center and all tables are rebuilt.
		if (preCalculationDirty) {
			components = null;
			LxComponent[] children = getComponents();
			for (int i = 0; i < getComponentCount(); i++) {
				LxComponent component = children[i];
				if (!originalPositions.containsKey(component)) {
					originalPositions.put(component, component.getCenter());
				}
			}
		}

		int n = getComponentCount();

		if (n == 0) {
			return;
		}

		// Rows are reallocated only when the component count changes; otherwise rows from the
		// previous run are reused and overwritten.
		if (components == null || n != components.length) {
			centerX = new double[n << 1][];
			centerY = new double[n << 1][];
			deltaX = new double[n << 1][];
			deltaY = new double[n << 1][];
			zoomFactors = new double[n << 1];
			componentWidth = new double[n];
			componentHeight = new double[n];
		}

		components = getComponents();

		double[][] zoomFactor = new double[n][n];
		boolean[] moved = new boolean[n];

		int[] setNbrs = new int[n];
		double[] setCenterX = new double[n];
		double[] setCenterY = new double[n];
		double[] setWeights = new double[n];
		boolean[] isSetMovedY = new boolean[n];
		boolean[] isSetMovedX = new boolean[n];
		double[] insetDeltaX = new double[n];
		double[] insetDeltaY = new double[n];

		// Step 0 is the unmoved layout: bases are the original centers and all deltas are zero.
		centerX[0] = insetDeltaX;
		centerY[0] = insetDeltaY;
		deltaX[0] = new double[n];
		deltaY[0] = new double[n];

		for (int i = n - 1; i >= 0; i--) {
			LxComponent thisComponent = components[i];

			Point2D position
					= (Point2D)originalPositions.get(thisComponent);

			double x = position.getX();
			double y = position.getY();

			// Half sizes include the line thickness. Example: width 20 and stroke 2 give a half
			// width of 11.
			double stroke = thisComponent instanceof LxElement ?
					((LxElement)thisComponent).getLineThickness() : 0;

			setNbrs[i] = i;
			double tmpWidth = thisComponent.getWidth();
			componentWidth[i] = 0.5 * (tmpWidth + stroke);
			double tmpHeight = thisComponent.getHeight();
			componentHeight[i] = 0.5 * (tmpHeight + stroke);

			setCenterX[i] = x;
			setCenterY[i] = y;
			setWeights[i] = getComponentWeight(thisComponent);

			insetDeltaX[i] = x;
			insetDeltaY[i] = y;
			moved[i] = true;
		}
		// each component starts as its own set
		zoomFactorCount = 0;

		int zoomFactorIndex = 0;
		double maxZoom;
		// Starting at Double.MAX_VALUE makes oldSz about 0, so the first pass sees the original
		// centers. The loop ends when a pass finds no collision (maxZoom stays -1) or after 2n - 1
		// steps, which keeps zoomFactorIndex + 1 inside the 2n rows.
		for (double lastZoomFactor = Double.MAX_VALUE;
				zoomFactorIndex < (n << 1) - 1 && lastZoomFactor > 0;
				lastZoomFactor = maxZoom) {
			double[] oldPosX = centerX[zoomFactorIndex];
			double[] oldPosY = centerY[zoomFactorIndex];
			double[] oldDeltaX = deltaX[zoomFactorIndex];
			double[] oldDeltaY = deltaY[zoomFactorIndex];
			double oldSz = 1.0 / lastZoomFactor;

			// highest zoom factor at which a collision happens;
			// maxK >= 0: between maxK and maxL, -1 / -2: set of maxL on the
			// vertical / horizontal axis
			maxZoom = -1;
			int maxK = -3;
			int maxL = -3;
			for (int i = 0; i < n; i++) {
				// Returning here leaves the tables partly built. performLayout then sees the same
				// stopped thread and calls reset, so the next run recomputes everything.
				if (Thread.currentThread() == _layoutThread
						&& !_layoutThread.isGoing()) {
					return;
				}

				double oldPosX_i = oldPosX[i];
				double oldPosY_i = oldPosY[i];
				double insetDeltaX_i = oldDeltaX[i];
				double insetDeltaY_i = oldDeltaY[i];
				double dX_i = componentWidth[i] + gap;
				double dY_i = componentHeight[i] + gap;
				int setNbr_i = setNbrs[i];
				boolean moved_i = moved[i];

				double parentX_i = oldPosX_i + oldSz * insetDeltaX_i;
				double parentY_i = oldPosY_i + oldSz * insetDeltaY_i;

				// Only sets not yet pinned on x are candidates for the x pin step.
				if (!isSetMovedX[setNbr_i]) {
					double zoomX = (dX_i - insetDeltaX_i) / oldPosX_i;
					if (zoomX > 0 && zoomX > maxZoom) {
						maxZoom = zoomX;
						maxK = -1;
						maxL = i;
					}
				}

				if (!isSetMovedY[setNbr_i]) {
					double zoomY = (dY_i - insetDeltaY_i) / oldPosY_i;
					if (zoomY > 0 && zoomY > maxZoom) {
						maxZoom = zoomY;
						maxK = -2;
						maxL = i;
					}
				}

				for (int j = 0; j < i; j++) {
					if (setNbr_i == setNbrs[j]) {
						continue;
					}

					double maxZoom_ij = -1;
					// Pairs where neither member changed in the last step reuse the zoom cached in
					// zoomFactor[i][j]. moved starts all true, so every pair is computed on the
					// first pass.
					if (!moved_i && !moved[j]) {
						maxZoom_ij = zoomFactor[i][j];
					} else {
						double oldPosX_j = oldPosX[j];
						double oldPosY_j = oldPosY[j];
						double insetDeltaX_j = oldDeltaX[j];
						double insetDeltaY_j = oldDeltaY[j];
						double dX_j = componentWidth[j] + gap;
						double dY_j = componentHeight[j] + gap;

						double parentX_j = oldPosX_j + oldSz * insetDeltaX_j;
						double parentY_j = oldPosY_j + oldSz * insetDeltaY_j;

						double zoomX_ij;
						boolean isZeroX;
						// Equal bases mean the x gap does not change with zoom, so there is no x
						// collision zoom; zoomX_ij is set to lastZoomFactor and isZeroX decides
						// the axis from the deltas alone.
						if (oldPosX_i == oldPosX_j) {
							zoomX_ij = lastZoomFactor;
							isZeroX =
									(insetDeltaX_i + dX_i >= insetDeltaX_j - dX_j) &&
									(insetDeltaX_j + dX_j >= insetDeltaX_i - dX_i);
						} else if (parentX_i < parentX_j) {
							// Positions at zoom z are base + delta / z and the half sizes count in
							// screen units, so the pair touches on x when z * (pos_j - pos_i) =
							// delta_i - delta_j + dX_i + dX_j. Example: bases 0 and 10, deltas 0,
							// dX 5 and 5 give z = 1; below that zoom they overlap.
							zoomX_ij = (insetDeltaX_i - insetDeltaX_j +
									dX_i + dX_j) / (oldPosX_j - oldPosX_i);
							isZeroX = oldPosX_j - oldPosX_i <=
									oldSz * (insetDeltaX_i + dX_i -
									insetDeltaX_j + dX_j);
						} else if (parentX_j < parentX_i) {
							zoomX_ij = (insetDeltaX_j - insetDeltaX_i +
									dX_j + dX_i) / (oldPosX_i - oldPosX_j);
							isZeroX = oldPosX_i - oldPosX_j <=
									oldSz * (insetDeltaX_j + dX_j -
									insetDeltaX_i + dX_i);
						} else {
							// Equal current positions with different bases count as already
							// overlapping on x.
							zoomX_ij = lastZoomFactor;
							isZeroX = true;
						}

						double zoomY_ij;
						boolean isZeroY;
						if (oldPosY_i == oldPosY_j) {
							zoomY_ij = lastZoomFactor;
							isZeroY = (insetDeltaY_i + dY_i >= insetDeltaY_j - dY_j) &&
									(insetDeltaY_j + dY_j >= insetDeltaY_i - dY_i);
						} else if (parentY_i < parentY_j) {
							zoomY_ij = (insetDeltaY_i - insetDeltaY_j + dY_i +
									dY_j) / (oldPosY_j - oldPosY_i);
							isZeroY = oldPosY_j - oldPosY_i <= oldSz *
									(insetDeltaY_i + dY_i - insetDeltaY_j + dY_j);
						} else if (parentY_j < parentY_i) {
							zoomY_ij = (insetDeltaY_j - insetDeltaY_i + dY_j +
									dY_i) / (oldPosY_i - oldPosY_j);
							isZeroY = oldPosY_i - oldPosY_j <= oldSz *
									(insetDeltaY_j + dY_j - insetDeltaY_i + dY_i);
						} else {
							zoomY_ij = lastZoomFactor;
							isZeroY = true;
						}

						// Boxes overlap only when both axes do, so the pair collides at the lower
						// axis zoom; when one axis already overlaps at lastZoomFactor the other
						// axis alone decides. Only zooms in (0, lastZoomFactor] count, so steps
						// are found from the highest zoom downwards.
						if (isZeroX) {
							if (isZeroY) {
								maxZoom_ij = lastZoomFactor;
							} else if (zoomY_ij > 0 && zoomY_ij <= lastZoomFactor &&
									(zoomX_ij <= zoomY_ij || zoomX_ij >= lastZoomFactor)) {
								maxZoom_ij = zoomY_ij;
							}
						} else if (isZeroY) {
							if (zoomX_ij > 0 && zoomX_ij <= lastZoomFactor &&
									(zoomY_ij <= zoomX_ij || zoomY_ij >= lastZoomFactor)) {
								maxZoom_ij = zoomX_ij;
							}
						} else if (zoomX_ij > 0 && zoomX_ij <= lastZoomFactor &&
								zoomY_ij > 0 && zoomY_ij <= lastZoomFactor) {
							maxZoom_ij = Math.min(zoomX_ij, zoomY_ij);
						}

						zoomFactor[i][j] = maxZoom_ij;
					}

					if (maxZoom_ij > maxZoom) {
						maxZoom = maxZoom_ij;
						maxK = i;
						maxL = j;
					}
				}
			}

			if (maxZoom > 0) {
				zoomFactors[zoomFactorIndex] = maxZoom;
				zoomFactorIndex++;
				zoomFactorCount = zoomFactorIndex;

				if (centerX[zoomFactorIndex] == null) {
					centerX[zoomFactorIndex] = new double[n];
					centerY[zoomFactorIndex] = new double[n];
					deltaX[zoomFactorIndex] = new double[n];
					deltaY[zoomFactorIndex] = new double[n];
				}
				double[] nextInsetDeltaX = centerX[zoomFactorIndex];
				double[] nextInsetDeltaY = centerY[zoomFactorIndex];
				double[] nextDeltaX = deltaX[zoomFactorIndex];
				double[] nextDeltaY = deltaY[zoomFactorIndex];

				// Prepare for next time

				double sz = 1.0 / maxZoom;
				if (maxK >= 0) {
					// merge the sets of the two colliding components

					int setNbr1 = setNbrs[maxK];
					int setNbr2 = setNbrs[maxL];

					boolean yMoved1 = isSetMovedY[setNbr1];
					boolean yMoved2 = isSetMovedY[setNbr2];
					boolean yMoved = yMoved1 || yMoved2;
					boolean xMoved1 = isSetMovedX[setNbr1];
					boolean xMoved2 = isSetMovedX[setNbr2];
					boolean xMoved = xMoved1 || xMoved2;

					double weight1 = setWeights[setNbr1];
					double weight2 = setWeights[setNbr2];

					double invWeight = 1.0 / (weight1 + weight2);

					// A set already pinned on an axis has base 0 there, so the merged set keeps
					// base 0 on that axis instead of taking the barycenter.
					double setCenterXBarycenter = xMoved ? 0 : invWeight *
							(setCenterX[setNbr1] * weight1 + setCenterX[setNbr2] * weight2);
					double setCenterYBarycenter = yMoved ? 0 : invWeight *
							(setCenterY[setNbr1] * weight1 + setCenterY[setNbr2] * weight2);

					isSetMovedX[setNbr1] = xMoved;
					isSetMovedY[setNbr1] = yMoved;
					setCenterX[setNbr1] = setCenterXBarycenter;
					setCenterY[setNbr1] = setCenterYBarycenter;
					setWeights[setNbr1] = weight1 + weight2;

					for (int j = 0; j < n; j++) {
						if (setNbrs[j] == setNbr2) {
							setNbrs[j] = setNbr1;
						}

						if (setNbrs[j] == setNbr1) {
							nextInsetDeltaX[j] = setCenterXBarycenter;
							nextInsetDeltaY[j] = setCenterYBarycenter;

							// New base plus new delta / maxZoom equals the old position at
							// maxZoom, so nothing jumps at the step boundary. Example: old base
							// 10, old delta 4, maxZoom 2, barycenter 6: old gives 10 + 4 / 2 = 12,
							// new delta is (10 - 6) * 2 + 4 = 12, and 6 + 12 / 2 = 12. Below
							// maxZoom the members keep fixed screen offsets and move as one block
							// around the weighted center.
							nextDeltaX[j] = (oldPosX[j] - setCenterXBarycenter) *
									maxZoom + oldDeltaX[j];
							nextDeltaY[j] = (oldPosY[j] - setCenterYBarycenter) *
									maxZoom + oldDeltaY[j];

							moved[j] = true;
						} else {
							nextInsetDeltaX[j] = oldPosX[j];
							nextInsetDeltaY[j] = oldPosY[j];

							nextDeltaX[j] = oldDeltaX[j];
							nextDeltaY[j] = oldDeltaY[j];
							moved[j] = false;
						}
					}
				} else if (maxK == -1) {
					int setNbr1 = setNbrs[maxL];
					isSetMovedX[setNbr1] = true;
					for (int j = 0; j < n; j++) {
						if (setNbrs[j] == setNbr1) {
							// Pins the set on x: its base becomes 0 and the delta absorbs the old
							// base, so the position at maxZoom is unchanged. A set is pinned at
							// most once per axis.
							nextInsetDeltaX[j] = 0;
							nextDeltaX[j] = oldPosX[j] * maxZoom +
									oldDeltaX[j];
							moved[j] = true;
						} else {
							nextInsetDeltaX[j] = oldPosX[j];
							nextDeltaX[j] = oldDeltaX[j];
							moved[j] = false;
						}

						nextInsetDeltaY[j] = oldPosY[j];
						nextDeltaY[j] = oldDeltaY[j];
					}
				} else if (maxK == -2) {
					int setNbr1 = setNbrs[maxL];
					isSetMovedY[setNbr1] = true;
					for (int j = 0; j < n; j++) {
						if (setNbrs[j] == setNbr1) {
							nextInsetDeltaY[j] = 0;
							nextDeltaY[j] = oldPosY[j] * maxZoom + oldDeltaY[j];
							moved[j] = true;
						} else {
							nextInsetDeltaY[j] = oldPosY[j];
							nextDeltaY[j] = oldDeltaY[j];
							moved[j] = false;
						}

						nextInsetDeltaX[j] = oldPosX[j];
						nextDeltaX[j] = oldDeltaX[j];
					}
				}
			}
		}
		preCalculationDirty = false;
	}

	/**
	 * Overridable method to return the componentWeight
	 * by default the weight of a component is its area
	 */
	protected double getComponentWeight(LxComponent component) {
		// The weight sets how far a merged set's center leans toward each part; heavier sets move
		// less.
		return component.getWidth() * component.getHeight();
	}

	/**
	 * Marks the pre-calculation as dirty so that it is redone on the next layout
	 */
	public void reset() {
		// Also used after an interrupted run, so the next layout rebuilds the tables.
		preCalculationDirty = true;
	}
}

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
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractButton;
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
 * 	<B>A dynamic layout that aligns the components</B>
 *
 * 	<P>LxAlignLayout is a layout that aligns its components. The components' center can be aligned,
 * or the top, or the bottom. The align direction and the normal direction to the alignment
 * axis can be specified.
 *
 * 	<P>The layout can be created programmatically, or interactively by using its
 * createInteractively() method.
 *
 * <b>Creating the layout programmatically</b>
 *
 * <PRE>
 *  //  Creating a dummy graph pane
 *  ...
 *
 *  //	Creation of the three components
 * 	LxUserObjectComponent component1 = new LxUserObjectComponent("component 1");
 *  graphPane.add(component1, new LxPosition(0.,0.));
 *  ...
 *  ...
 *
 *  // 	Creation of the align layout
 *  LxAlignLayout layout = new LxAlignLayout();
 *  layout.add(component1);
 *  ...
 *  ...
 *
 *  // 	Adding the layout to the pane
 *  graphPane.add(layout);
 *  </PRE>
 **/
public class LxAlignLayout
    extends LxLayoutManager {
  static final String CLASS_NAME = "LxAlignLayout";

  /**
   * No alignment in the align direction
   **/

  public static final int NONE_METHOD = 0;

  /**
   * Align in the align direction by components' center
   **/
  public static final int CENTER_METHOD = 1;

  /**
   * Align in the align direction by components'left
   **/
  public static final int LEFT_TOP_METHOD = 2;

  /**
   * Align in the align direction by components' right
   **/
  public static final int RIGHT_BOTTOM_METHOD = 3;

  /**
   * Space components evenly in the align direction
   **/

  public static final int EVEN_METHOD = 4;

  /**
   * Space components in the align direction using their size
   **/
  public static final int EVEN_USE_SIZE_METHOD = 5;

  /**
   * Horizontal orientation
   **/
  public static final int HORIZONTAL = 0;

  /**
   * Vertical orientation
   **/
  public static final int VERTICAL = 1;

  /**
   * List order
   **/
  public static final int LIST_ORDER = 0;

  /**
   * Position order (top to bottom or left to right)
   **/
  public static final int POSITION_ORDER = 1;

  //	Prefix of the resource keys of the settings dialog
  private static final String ACTION = "align-settings-dialog";

  //	Names of all string coming from the resource file
  private static final String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_ORIENTATION_LABEL = ACTION +
      "OrientationLabel";
  private static final String DIALOG_HORIZONTAL_LABEL = ACTION +
      "HorizontalLabel";
  private static final String DIALOG_VERTICAL_LABEL = ACTION + "VerticalLabel";
  private static final String DIALOG_EVEN_LABEL = ACTION + "EvenLabel";
  private static final String DIALOG_SIZE_LABEL = ACTION + "SizeLabel";
  private static final String DIALOG_CENTER_LABEL = ACTION + "CenterLabel";
  private static final String DIALOG_TOP_LEFT_LABEL = ACTION + "TopLeftLabel";
  private static final String DIALOG_BOTTOM_RIGHT_LABEL = ACTION +
      "BottomRightLabel";
  private static final String DIALOG_NONE_LABEL = ACTION + "NoneLabel";
  private static final String DIALOG_ALIGN_AXIS_LABEL = ACTION +
      "AlignAxisLabel";
  private static final String DIALOG_NORMAL_AXIS_LABEL = ACTION +
      "NormalAxisLabel";
  private static final String DIALOG_ORDER_LABEL = ACTION + "OrderLabel";
  private static final String DIALOG_LIST_ORDER_LABEL = ACTION + "ListOrderLabel";
  private static final String DIALOG_POSITION_ORDER_LABEL = ACTION + "PositionOrderLabel";
  private static final String DIALOG_SPACING_LABEL = ACTION + "SpacingLabel";

  //	//////////////////////////////////////////////////////////////////////////////
  //		PRIVATE DATA MEMBERS
  //	//////////////////////////////////////////////////////////////////////////////

  //	 The value of the align method
  private int _alignAxisMethod = EVEN_METHOD;

  //	 The value of the normal method
  private int _normalAxisMethod = CENTER_METHOD;

  //	 The orientation of the linear elements
  private int _orientation = HORIZONTAL;

  //	  The method for ordering components before layout
  private int _order = POSITION_ORDER;

  //	The default spacing between elements in the align direction
  private double _fixedSpacing = 100;

  /**
   * Empty constructor.
   **/
  public LxAlignLayout() {
    super();
  }

  /**
   * Constructs an align layout for a given container.
   **/
  public LxAlignLayout(LxContainer cont) {
    super(cont);
  }

  /**
   * Constructs an align layout of a given size.
   **/
  public LxAlignLayout(Rectangle2D bBox) {
    super(bBox);
  }

  /**
   * Constructs an align layout with a given container at a given size.
   **/
  public LxAlignLayout(LxContainer cont, Rectangle2D bBox) {
    super(cont, bBox);
  }

  /**
   * Reads the layout variable in JLOOX format (JLOOX load)
   **/
  public void readFromJLX(InputStream si, String name) throws
      IOException {
    // Fields must be read in exactly the order saveAsJLX writes them, after the superclass part
    // and before the end-of-part marker. Adding a field means changing both methods.
    super.readFromJLX(si, name);
    _alignAxisMethod = LxSaveUtils.readInt(si);
    _normalAxisMethod = LxSaveUtils.readInt(si);
    _orientation = LxSaveUtils.readInt(si);
    _order = LxSaveUtils.readInt(si);
    _fixedSpacing = LxSaveUtils.readDouble(si);
    LxSaveUtils.readEndOfPart(si);
  }

  /**
   * Writes the layout variable in JLOOX format (JLOOX save)
   **/
  public void saveAsJLX(OutputStream so) throws IOException {
    // The write order must match readFromJLX. Changing it makes previously saved data unreadable.
    super.saveAsJLX(so);
    LxSaveUtils.writeInt(so, _alignAxisMethod);
    LxSaveUtils.writeInt(so, _normalAxisMethod);
    LxSaveUtils.writeInt(so, _orientation);

    LxSaveUtils.writeInt(so, _order);

    LxSaveUtils.writeDouble(so, _fixedSpacing);

    LxSaveUtils.writeEndOfPart(so);
  }

  /**
   * Turns the next mouse interaction on the view into the creation of an align layout.
   **/
  public static void createInteractively(LxAbstractView view) {
    //	Looks up the class object once and caches it
    LxAbstractRectangle.createInteractively(alignLayoutClass == null ?
                        (alignLayoutClass = classForName("com.gardaria.jloox.layout.LxAlignLayout")) :
                        alignLayoutClass, view);
  }
  /**
   * This cache is filled on the first call to createInteractively and reused after that.
   */
  static Class alignLayoutClass;

  //	 Builds the layout's settings dialog
  protected SettingsDialog createSettingsDialog() {
    SettingsDialog dialog = super.createSettingsDialog();
    dialog.setTitle(Resources.get(DIALOG_TITLE, "Align layout settings"));

    //	Creates the dialog components
    //	Spacing panel and field
    final JPanel spacingPanel = new JPanel();
    spacingPanel.setBorder(SettingsDialog.stdHalfBorder);
    final GridBagLayout gridBagLayout = new GridBagLayout();
    final GridBagConstraints gridBagConstr = new GridBagConstraints();
    final JLabel spacingLabel = new JLabel(Resources.get(DIALOG_SPACING_LABEL,
        "Fixed spacing"));
    final SettingsDialog.JDoubleField spacingTextField
        = new SettingsDialog.JDoubleField(dialog, _fixedSpacing);
    spacingPanel.setLayout(gridBagLayout);
    spacingPanel.setBorder(SettingsDialog.stdHalfBorder);
    gridBagConstr.weighty = 1;
    gridBagConstr.weightx = 1;
    gridBagConstr.insets = SettingsDialog.stdInsets;
    gridBagConstr.gridwidth = 1;
    gridBagConstr.anchor = GridBagConstraints.EAST;
    gridBagLayout.setConstraints(spacingLabel, gridBagConstr);
    spacingPanel.add(spacingLabel);
    gridBagConstr.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstr.anchor = GridBagConstraints.CENTER;
    gridBagLayout.setConstraints(spacingTextField, gridBagConstr);
    spacingPanel.add(spacingTextField);

    JPanel orderPanel = new JPanel(new BorderLayout());
    Container orderBox = new JPanel();
    orderBox.setLayout(new BoxLayout(orderBox, BoxLayout.Y_AXIS));
    orderPanel.setBorder(SettingsDialog.stdBorder);
    orderPanel.add("North",
                   new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Layout order")));
    orderPanel.add("Center", orderBox);
    orderPanel.add("West", Box.createHorizontalStrut(20));
    ButtonGroup group = new ButtonGroup();
    final JRadioButton listOrderButton =
        new JRadioButton(Resources.get(DIALOG_LIST_ORDER_LABEL, "List Order"),
                         _order == LIST_ORDER);
    final JRadioButton positionOrderButton =
        new JRadioButton(Resources.get(DIALOG_POSITION_ORDER_LABEL,
                                       "Closest position"),
                         _order == POSITION_ORDER);
    group.add(listOrderButton);
    group.add(positionOrderButton);
    orderBox.add(listOrderButton);
    orderBox.add(positionOrderButton);

    //	Orientation panel and radios
    JPanel orientationPanel = new JPanel(new BorderLayout());
    Container orientationBox = new JPanel();
    orientationBox.setLayout(new BoxLayout(orientationBox, BoxLayout.Y_AXIS));
    orientationPanel.setBorder(SettingsDialog.stdBorder);
    orientationPanel.add("North",
                         new JLabel(Resources.get(DIALOG_ORIENTATION_LABEL,
        "Orientation")));
    orientationPanel.add("Center", orientationBox);
    orientationPanel.add("West", Box.createHorizontalStrut(20));
    group = new ButtonGroup();
    final JRadioButton horizontalButton =
        new JRadioButton(Resources.get(DIALOG_HORIZONTAL_LABEL, "Horizontal"),
                         _orientation == HORIZONTAL);
    final JRadioButton verticalButton =
        new JRadioButton(Resources.get(DIALOG_VERTICAL_LABEL, "Vertical"),
                         _orientation == VERTICAL);
    group.add(horizontalButton);
    group.add(verticalButton);
    orientationBox.add(horizontalButton);
    orientationBox.add(verticalButton);

    //	Align axis panel and radios
    JPanel aAxisPanel = new JPanel(new BorderLayout());
    Container aAxis = new JPanel();
    aAxis.setLayout(new BoxLayout(aAxis, BoxLayout.Y_AXIS));
    aAxisPanel.setBorder(SettingsDialog.stdBorder);
    aAxisPanel.add("North",
                   new JLabel(Resources.get(DIALOG_ALIGN_AXIS_LABEL,
        "Alignment axis action")));
    aAxisPanel.add("Center", aAxis);
    aAxisPanel.add("West", Box.createHorizontalStrut(20));
    group = new ButtonGroup();
    final JRadioButton evenLayoutButton =
        new JRadioButton(Resources.get(DIALOG_EVEN_LABEL, "Space evenly"),
                         _alignAxisMethod == EVEN_METHOD);
    final JRadioButton evenLayoutSizeButton =
        new JRadioButton(Resources.get(DIALOG_SIZE_LABEL,
        "Use objects' sizes"),
                         _alignAxisMethod == EVEN_USE_SIZE_METHOD);
    final JRadioButton centerLayoutButton =
        new JRadioButton(Resources.get(DIALOG_CENTER_LABEL, "Center"),
                         _alignAxisMethod == CENTER_METHOD);
    final JRadioButton topLeftLayoutButton =
        new JRadioButton(Resources.get(DIALOG_TOP_LEFT_LABEL, "Top/Left"),
                         _alignAxisMethod == LEFT_TOP_METHOD);
    final JRadioButton bottomRightLayoutButton =
        new JRadioButton(Resources.get(DIALOG_BOTTOM_RIGHT_LABEL,
                                       "Bottom/Right"),
                         _alignAxisMethod == RIGHT_BOTTOM_METHOD);
    final AbstractButton noneButton =
        new JRadioButton(Resources.get(DIALOG_NONE_LABEL, "None"),
                         _alignAxisMethod == NONE_METHOD);
    group.add(evenLayoutButton);
    group.add(evenLayoutSizeButton);
    group.add(centerLayoutButton);
    group.add(topLeftLayoutButton);
    group.add(bottomRightLayoutButton);
    group.add(noneButton);
    aAxis.add(evenLayoutButton);
    aAxis.add(evenLayoutSizeButton);
    aAxis.add(centerLayoutButton);
    aAxis.add(topLeftLayoutButton);
    aAxis.add(bottomRightLayoutButton);
    aAxis.add(noneButton);

    // put a listener on the align axis buttons
    // to enable/disable the appropriate components
    ChangeListener cl = new ChangeListener() {
      public void stateChanged(ChangeEvent ce) {
        // The spacing field is editable only for CENTER_METHOD, LEFT_TOP_METHOD and
        // RIGHT_BOTTOM_METHOD, because those are the only methods that use a fixed spacing.
        boolean b = centerLayoutButton.isSelected()
            || topLeftLayoutButton.isSelected()
            || bottomRightLayoutButton.isSelected();

        spacingTextField.setEnabled(b);
      }
    };

    evenLayoutButton.addChangeListener(cl);
    evenLayoutSizeButton.addChangeListener(cl);
    centerLayoutButton.addChangeListener(cl);
    topLeftLayoutButton.addChangeListener(cl);
    bottomRightLayoutButton.addChangeListener(cl);
    noneButton.addChangeListener(cl);
    // The listener reacts only to later changes, so the initial enabled state is set once here
    // from the current selection.
    boolean b = centerLayoutButton.isSelected()
        || topLeftLayoutButton.isSelected()
        || bottomRightLayoutButton.isSelected();

    spacingTextField.setEnabled(b);

    //	Normal axis panel and radios
    JPanel nAxisPanel = new JPanel(new BorderLayout());
    Container nAxis = new JPanel();
    nAxis.setLayout(new BoxLayout(nAxis, BoxLayout.Y_AXIS));
    nAxisPanel.setBorder(SettingsDialog.stdBorder);
    nAxisPanel.add("North",
                   new JLabel(Resources.get(DIALOG_NORMAL_AXIS_LABEL,
        "Normal axis action")));
    nAxisPanel.add("Center", nAxis);
    nAxisPanel.add("West", Box.createHorizontalStrut(20));
    group = new ButtonGroup();
    final JRadioButton centerNormalButton =
        new JRadioButton(Resources.get(DIALOG_CENTER_LABEL, "Center"),
                         _normalAxisMethod == CENTER_METHOD);
    final JRadioButton topLeftNormalButton =
        new JRadioButton(Resources.get(DIALOG_TOP_LEFT_LABEL, "Top/Left"),
                         _normalAxisMethod == LEFT_TOP_METHOD);
    final JRadioButton bottomRightNormalButton =
        new JRadioButton(Resources.get(DIALOG_BOTTOM_RIGHT_LABEL,
                                       "Bottom/Right"),
                         _normalAxisMethod == RIGHT_BOTTOM_METHOD);
    final JRadioButton normalButton =
        new JRadioButton(Resources.get(DIALOG_NONE_LABEL, "None"),
                         _normalAxisMethod == NONE_METHOD);
    group.add(centerNormalButton);
    group.add(topLeftNormalButton);
    group.add(bottomRightNormalButton);
    group.add(normalButton);
    nAxis.add(centerNormalButton);
    nAxis.add(topLeftNormalButton);
    nAxis.add(bottomRightNormalButton);
    nAxis.add(normalButton);

    //	Builds the main dialog panel
    Container main = dialog.getMainPanel();
    main.add(Box.createVerticalGlue());
    main.add(orderPanel);
    main.add(Box.createVerticalGlue());
    main.add(Box.createVerticalStrut(6));
    main.add(orientationPanel);
    main.add(Box.createVerticalGlue());
    main.add(Box.createVerticalStrut(6));
    main.add(aAxisPanel);
    main.add(Box.createVerticalGlue());
    main.add(Box.createVerticalStrut(6));
    main.add(spacingPanel);
    main.add(Box.createVerticalGlue());
    main.add(Box.createVerticalStrut(6));
    main.add(nAxisPanel);
    main.add(Box.createVerticalGlue());

    //	Copies the dialog settings into the layout when they are applied
    dialog.addApplyListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // Exactly one button in each group is expected to be selected. If none is, the last
        // branch's value is used: POSITION_ORDER, VERTICAL, NONE_METHOD.
        if (listOrderButton.isSelected()) {
          _order = LIST_ORDER;
        }
        else {
          _order = POSITION_ORDER;
        }
        if (horizontalButton.isSelected()) {
          _orientation = HORIZONTAL;
        }
        else {
          _orientation = VERTICAL;
        }
        if (evenLayoutButton.isSelected()) {
          _alignAxisMethod = EVEN_METHOD;
        }
        else if (evenLayoutSizeButton.isSelected()) {
          _alignAxisMethod = EVEN_USE_SIZE_METHOD;
        }
        else if (centerLayoutButton.isSelected()) {
          _alignAxisMethod = CENTER_METHOD;
        }
        else if (topLeftLayoutButton.isSelected()) {
          _alignAxisMethod = LEFT_TOP_METHOD;
        }
        else if (bottomRightLayoutButton.isSelected()) {
          _alignAxisMethod = RIGHT_BOTTOM_METHOD;
        }
        else {
          _alignAxisMethod = NONE_METHOD;
        }
        if (centerNormalButton.isSelected()) {
          _normalAxisMethod = CENTER_METHOD;
        }
        else if (topLeftNormalButton.isSelected()) {
          _normalAxisMethod = LEFT_TOP_METHOD;
        }
        else if (bottomRightNormalButton.isSelected()) {
          _normalAxisMethod = RIGHT_BOTTOM_METHOD;
        }
        else {
          _normalAxisMethod = NONE_METHOD;
        }

        // The spacing is read only for the fixed-spacing methods. If the field does not parse, the
        // value is NaN and the old spacing is kept. The order, orientation and axis settings above
        // have already been stored at that point.
        if (_alignAxisMethod == CENTER_METHOD
            || _alignAxisMethod == LEFT_TOP_METHOD
            || _alignAxisMethod == RIGHT_BOTTOM_METHOD) {
          double spacing = spacingTextField.getValue();
          if (Double.isNaN(spacing)) {
            return;
          }
          _fixedSpacing = spacing;
        }
      }
    });

    dialog.pack();
    return dialog;
  }

  //	//////////////////////////////////////////////////////////////////////////////
  //		Implementation of base LxLayoutManager's methods
  //	//////////////////////////////////////////////////////////////////////////////

  /**
   * Implementation of the layout
   **/
  protected int performLayout() {
    // Positions are computed here on the calling thread, but all component moves happen inside the
    // Runnable below. With no components, nothing is moved and preLayoutProcess/postLayoutProcess
    // are never called.
    LxComponent[] components = getComponents();
    final int componentCount = components.length;
    if (componentCount == 0) {
      return 0;
    }
    int i;
    // Sorting reorders only this local array. Under LIST_ORDER the array is used in the order
    // getComponents returns it.
    if (_order == POSITION_ORDER) {
      // sort components depending on their position
      // and 'align' direction
      Comparator comp;
      // Components are sorted by ascending center along the align direction. Arrays.sort on
      // objects is stable, so components with equal centers keep their list order.
      if (_orientation == HORIZONTAL) {
        comp = new Comparator() {
          public int compare(Object o1, Object o2) {
            final double cx1 = ( (LxComponent) o1).getCenterX();
            final double cx2 = ( (LxComponent) o2).getCenterX();
            if (cx1 == cx2) {
              return 0;
            }
            else if (cx1 > cx2) {
              return 1;
            }
            else {
              return -1;
            }
          }
        };
      }
      else {
        comp = new Comparator() {
          public int compare(Object o1, Object o2) {
            final double cy1 = ( (LxComponent) o1).getCenterY();
            final double cy2 = ( (LxComponent) o2).getCenterY();
            if (cy1 == cy2) {
              return 0;
            }
            else if (cy1 > cy2) {
              return 1;
            }
            else {
              return -1;
            }
          }
        };
      }
      // actual sort
      Arrays.sort(components, comp);
    }
    // widths[i] holds each component's extent along the align direction, and height holds their
    // sum. Both stay zero for NONE_METHOD and EVEN_METHOD. As a result, EVEN_METHOD spaces centers
    // regardless of size, and the NONE_METHOD loop is skipped anyway.
    final double[] widths = new double[componentCount];
    // here height means the total object size in the align direction
    double height = 0;
    if (_alignAxisMethod != NONE_METHOD && _alignAxisMethod != EVEN_METHOD) {
      // we need to calculate the total height of components
      // here height means y size or x size depending on
      // _orientation
      if (_orientation == HORIZONTAL) {
        for (i = 0; i < componentCount; i++) {
          widths[i] = components[i].getWidth();
          height += widths[i];
        }
      }
      else {
        for (i = 0; i < componentCount; i++) {
          widths[i] = components[i].getHeight();
          height += widths[i];
        }
      }
    }

    // here positionBeginning is the beginning of the layout
    // area, size is the size of the layout area
    double positionBeginning, size;
    if (_orientation == HORIZONTAL) {
      positionBeginning = getX();
      size = getWidth();
    }
    else {
      positionBeginning = getY();
      size = getHeight();
    }
    // positionDelta is the gap between neighbouring components. For the even methods half of it is
    // also added once before the first component.
    double positionDelta;
    // Under EVEN_METHOD the sizes are ignored. For example, with width 300 and 3 components, delta
    // = 100, which puts the centers at x+50, x+150 and x+250. Under EVEN_USE_SIZE_METHOD, widths
    // 40, 60 and 80 sum to 180, so delta = (300-180)/3 = 40. That gives centers at x+40, x+130 and
    // x+240, with a 20 margin at each end. If the components are larger than the area, delta is
    // negative and they overlap.
    if (_alignAxisMethod == EVEN_METHOD
        || _alignAxisMethod == EVEN_USE_SIZE_METHOD) {
      // the room left by the components is shared evenly
      positionDelta = (size - height) / componentCount;
      positionBeginning += 0.5 * positionDelta;
    }
    else {
      // For the fixed methods, height becomes the full span of components plus gaps. For example,
      // widths 40, 60 and 80 with spacing 100 give 180 + 2*100 = 380.
      positionDelta = _fixedSpacing;
      height += (componentCount - 1) * _fixedSpacing;
    }
    // RIGHT_BOTTOM_METHOD and CENTER_METHOD shift the start so the span ends at, or is centred in,
    // the layout area. LEFT_TOP_METHOD keeps the start at the area's edge. For example, with size
    // 300 and span 380, CENTER_METHOD starts at x-40.
    if (_alignAxisMethod == RIGHT_BOTTOM_METHOD) {
      positionBeginning += size - height;
    }
    else if (_alignAxisMethod == CENTER_METHOD) {
      positionBeginning += 0.5 * (size - height);
    }

    // Final copies are made so that the Runnable can still use these values if it runs later on
    // another thread.
    final double finalDeltaX = positionDelta;
    final double finalStartX = positionBeginning;
    Runnable r = new Runnable() {
      public void run() {
        preLayoutProcess();
        double positionX = finalStartX;
        double deltaX = finalDeltaX;
        // Along the align axis each component is placed by its center: center = running position +
        // half its own size. The running position then advances by the size plus the gap.
        if (_alignAxisMethod != NONE_METHOD) {
          if (_orientation == HORIZONTAL) {
            for (int i = 0; i < componentCount; i++) {
              components[i].setCenterX(positionX + 0.5 * widths[i]);
              positionX += widths[i] + deltaX;
            }
          }
          else {
            for (int i = 0; i < componentCount; i++) {
              components[i].setCenterY(positionX + 0.5 * widths[i]);
              positionX += widths[i] + deltaX;
            }
          }
        }
        // The normal-axis step runs after the align-axis step and moves only the other coordinate,
        // so the two steps do not overwrite each other. Any value other than the three handled
        // here leaves that coordinate untouched.
        if (_normalAxisMethod == CENTER_METHOD) {
          if (_orientation == HORIZONTAL) {
            double centerY = getCenterY();
            for (int i = 0; i < componentCount; i++) {
              components[i].setCenterY(centerY);
            }
          }
          else {
            double centerX = getCenterX();
            for (int i = 0; i < componentCount; i++) {
              components[i].setCenterX(centerX);
            }
          }
        }
        else if (_normalAxisMethod == LEFT_TOP_METHOD) {
          if (_orientation == HORIZONTAL) {
            double y = getY();
            for (int i = 0; i < componentCount; i++) {
              components[i].setY(y);
            }
          }
          else {
            double x = getX();
            for (int i = 0; i < componentCount; i++) {
              components[i].setX(x);
            }
          }
        }
        else if (_normalAxisMethod == RIGHT_BOTTOM_METHOD) {
          // This aligns each component's far edge with the layout's bottom (or right) edge by
          // subtracting the component's own size.
          if (_orientation == HORIZONTAL) {
            double ydelta = getY() + getHeight();
            for (int i = 0; i < componentCount; i++) {
              components[i].setY(ydelta - components[i].getHeight());
            }
          }
          else {
            double xdelta = getX() + getWidth();
            for (int i = 0; i < componentCount; i++) {
              components[i].setX(xdelta - components[i].getWidth());
            }
          }
        }
        postLayoutProcess();
      }
    };
    // When called from a LayoutThread, the moves are posted to the Swing event thread and
    // performLayout returns 0 before they are applied. On any other thread they are applied
    // immediately.
    if (Thread.currentThread() instanceof LayoutThread) {
      SwingUtilities.invokeLater(r);
    }
    else {
      r.run();
    }
    return 0;
  }

  /**
   * Adds a component to the layout (the order of items is the order they appear in the list).
   * Nota : LxAbstractLink instances cannot be inserted in this layout.
   **/
  public void add(LxComponent comp) {
    // Links are rejected in both add overloads, so no link can join this layout through them.
    if (comp instanceof LxAbstractLink) {
      throw new IllegalArgumentException(
          "Links cannot be added to an align layout.");
    }
    super.add(comp);
  }

  /**
   * Adds a component at a specified index of the layout
   * Nota : LxAbstractLink instances cannot be inserted in this layout.
   **/
  public void add(LxComponent componentToAdd, int index) {
    if (componentToAdd instanceof LxAbstractLink) {
      throw new IllegalArgumentException(
          "Links cannot be added to an align layout.");
    }
    super.add(componentToAdd, index);
  }

  /**
   * Returns a parameter of the layout.
   * @see LxAlignLayout#setAlignAxisMethod setAlignAxisMethod
   **/
  public int getAlignAxisMethod() {
    return _alignAxisMethod;
  }

  /**
   * Returns the fixed spacing used when the align method applied is one among CENTER_METHOD, LEFT_TOP_METHOD, RIGHT_BOTTOM_METHOD.
   * @see LxAlignLayout#setFixedSpacing setFixedSpacing
   **/
  public double getFixedSpacing() {
    return _fixedSpacing;
  }

  /**
   * Returns a parameter of the layout.
   * @see LxAlignLayout#setNormalAxisMethod setNormalAxisMethod
   **/
  public int getNormalAxisMethod() {
    return _normalAxisMethod;
  }

  /**
   * Returns a parameter of the layout.
   * @see LxAlignLayout#setOrder setOrder
   **/
  public int getOrder() {
    return _order;
  }

  /**
   * Returns a parameter of the layout.
   * @see LxAlignLayout#setOrientation setOrientation
   **/
  public int getOrientation() {
    return _orientation;
  }

  /**
   * Sets the spacing used when the align method is one among CENTER_METHOD, LEFT_TOP_METHOD, RIGHT_BOTTOM_METHOD.
   **/

  public void setFixedSpacing(double q) {
    // Negative or zero values are accepted as they are. Zero makes components touch, and a
    // negative value makes them overlap.
    _fixedSpacing = q;
  }

  /**
   * Specifies the behavior of the layout along its align direction, and whether the elements are spaced evenly (specify EVEN_METHOD for that), thanks to the size of the elements (EVEN_USE_SIZE_METHOD), or simply aligned along their left or right position.
   **/
  public void setAlignAxisMethod(int method) {
    // No range check is done. An unknown value is treated like a fixed-spacing method when
    // computing positions, but without any start offset.
    _alignAxisMethod = method;
  }

  /**
   * Specifies how the layout will behave in the direction normal to its align direction.
   **/
  public void setNormalAxisMethod(int method) {
    _normalAxisMethod = method;
  }

  /**
   * Arranges the layout's component order. The POSITION_ORDER uses components' position in a given direction (left to right or top to
   * bottom).
   * @see #LIST_ORDER LIST_ORDER
   * @see #POSITION_ORDER POSITION_ORDER
   **/
  public void setOrder(int order) {
    _order = order;
  }

  /**
   * Arranges the layout's orientation to be vertical or horizontal. Symbolic constants can be used.
   * @see #HORIZONTAL HORIZONTAL
   * @see #VERTICAL VERTICAL
   **/
  public void setOrientation(int orientation) {
    _orientation = orientation;
  }

  //	===============================
  //		Helper methods
  //	===============================
  static Class classForName(String cl) {
    try {
      return Class.forName(cl);
    }
    catch (ClassNotFoundException e) {
      // The checked exception is rethrown as an error, so createInteractively needs no throws
      // clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

/*
 * Keeps a poly path tied at both ends to handles on other components: setHandles places the first
 * and last path points on the handles and attaches listeners, but only while the link has a
 * parent. Those listeners react to moves, resizes, handle moves and ancestor changes by moving the
 * matching end, either to the handle centre or, with start on border, to the component outline
 * found by computeLinkStart. For orthogonal types they also realign the inner points
 * (updateOrthoLink) or rebuild the whole route (orthogonalize). A lazily created LabelInfo holds
 * the label, which fitLabel, getLabelXYAngle and paintElement size, place and draw. An optional
 * CustomDrawInfo theme, obtained through one static ThemeRepository, replaces the plain stroke
 * with line, corner, joint and attachment shapes. readFromJLX and saveAsJLX read and write all of
 * this in a versioned format, and the nested classes provide the menu actions, dialogs and an undo
 * edit.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <code>LxAbstractLink</code> is the base class of links: poly paths
 * joining two <code>LxHandle</code> objects. The link follows the
 * components its handles belong to, can carry a label and can be drawn
 * with a custom theme.<p>
 *
 * @see LxLink
 */
abstract
public class LxAbstractLink
    extends
        LxAbstractPolypath
    implements
        Serializable,
        LxArrowElement {

    /**
     * Component name passed to the superclass by the public constructor; subclasses use the
     * package constructor to pass a name of their own.
     */
    static
    	final
    	String   CLASS_NAME          =    "LxAbstractLink";
        
    /**
     * Creation type used by the createInteractively overload that takes no type; it is passed on
     * unchanged to the creation object.
     */
    public static final
		short    NORMAL_CREATION     =    0;
    
    /**
     * Alternative creation type for createInteractively, also passed on unchanged to the creation
     * object handed to the view.
     */
    public static final
		short    ORTHOGONAL_CREATION =    1;
    
    /**
     * Action keys registered with LxComponent by the first constructor call, each mapped to one of
     * the nested action classes of this link; this one maps to AutoReconnectAction.
     */
    public static
    	final
    	String		AUTORECONNECT_ACTION	=    "toggle-autoreconnect-enable";
    
    /**
     * Key registered for StartOnBorderAction, which flips getStartOnBorder on its owner link.
     */
    public static
    	final
    	String		STARTONBORDER_ACTION	=    "toggle-startonborder-enable";
    
    /**
     * Key registered for LabelSettingsAction; the same text is used as that action's private
     * DIALOG key.
     */
    public static
	    final
	    String		LABELSETTINGS_ACTION    = "label-dialog";
    
    /**
     * Key registered for OrthogonalizeAction, which switches a plain link to automatic orthogonal
     * routing; the key is also used to look up its menu texts.
     */
    public static
	    final
	    String		ORTHOGONALIZE_ACTION    = "orthogonalize-action";
    
    /**
     * Key registered for CustomizeAction, the theme and offset dialog.
     */
    public static
    	final
    	String		CUSTOMIZE_ACTION		= "customize-action";

    /**
     * Constant given to <code>setLinkType()</code>.<p>
     */
    public static
	    final
        short    LINK_NORMAL         	=    0;

    /**
     * Constant given to <code>setLinkType()</code>.<p>
     *
     * Set link type to orthogonal.<br>
     * The link is kept composed of horizontal and vertical lines and
     * its end segments follow the linked components.
     */
    public static
	    final
        short    LINK_ORTHOGONAL     =    1;

    /**
     * Constant given to <code>setLinkType()</code>.<p>
     *
     * Set link type to automatic orthogonal.<br>
     * The whole path is recomputed each time the link is updated.
     */
    public static
	    final
        short    LINK_AUTOMATIC_ORTHOGONAL  = 2;

    /**
     * Values stored in _start and _end by setLinkStartEndType. updateOrthoLink reads them to
     * decide which coordinate of the second or the next-to-last path point must follow its handle.
     */
    private static
	    final
        int   LINK_START_HORIZONTAL = 0;
    
    private static 
	    final 
	    int   LINK_END_HORIZONTAL   = 1;
    
    private static 
	    final 
	    int   LINK_START_VERTICAL   = 2;
    
    private static 
	    final 
	    int   LINK_END_VERTICAL     = 3;

    /**
     * Constant given to setLabelPosition().
     */
    public static
	    final
        short    LABEL_POSITION_POINT1  =    0;

    /**
     * Constant given to setLabelPosition().
     */
    public static
	    final
        short    LABEL_POSITION_CENTER  =    1;

    /**
     * Constant given to setLabelPosition().
     */
    public static
	    final
        short    LABEL_POSITION_POINT2  =    2;

    /**
     * Constant given to setLabelVAlign().
     */
    public static
	    final
        short    LABEL_VALIGN_BOTTOM    =    0;

    /**
     * Constant given to setLabelVAlign().
     */
    public static
	    final
        short    LABEL_VALIGN_CENTER    =    1;

    /**
     * Constant given to setLabelVAlign().
     */
    public static
	    final
        short    LABEL_VALIGN_TOP       =    2;

    /**
     * Constant given to setLabelHAlign().
     */
    public static
	    final
        short    LABEL_HALIGN_LEFT      =    0;

    /**
     * Constant given to setLabelHAlign().
     */
    public static
	    final
        short    LABEL_HALIGN_CENTER    =    1;

    /**
     * Constant given to setLabelHAlign().
     */
    public static
	    final
        short    LABEL_HALIGN_RIGHT     =    2;

    /**
     * Constant given to setLabelOrientation().
     */
    public static
	    final
        short    LABEL_ORIENTATION_HORIZONTAL     =    0;

    /**
     * Constant given to setLabelOrientation().
     */
    public static
	    final
        short    LABEL_ORIENTATION_ROTATED        =    1;

    /**
     * Constant given to setIntersectionMethod().
     */
    public static 
	    final 
	    short    LINK_INTERSECTION_SEGMENT   =    0;

    /**
     * Constant given to setIntersectionMethod().
     */
    public static
	    final
        short    LINK_INTERSECTION_DIRECT    =    1;
    
    /*
     * Font size under which the label attached to the link is hidden.
     */
    private static 
    	int
			FONT_LIMIT   	= 2;
    
    /**
     * Static, so one flag serves every link: it is true only while readFromJLX performs its direct
     * stream reads, and false again before that method returns.
     */
    static
    	boolean      isReading     =   false;
    
    /**
     * Default one-unit stroke set on the graphics at the start of paintCustomLink, before any
     * width correction for zoom.
     */
    static
	    final
        BasicStroke     _stdStroke    =    new BasicStroke();

    /**
     * One repository for all links: setCustomLinkTheme requests and releases themes through it,
     * saveAsJLX asks it for a theme index, and readFromJLX resolves saved indexes with it.
     */
    transient
	    static
		ThemeRepository _themeRepository = new ThemeRepository();


    /**
     * Created on demand by setLineArrow and dropped again when the arrow type goes back to 0, so
     * null always means no arrow.
     */
    private Arrow             _arrow                 =    null;

    /**
     * Handle at the start of the path, path point 0. setHandles keeps this and _h2 either both set
     * or both null.
     */
    private LxHandle            _h1                    =    null;
    /**
     * Handle at the end of the path, the last path point.
     */
    private LxHandle            _h2                    =    null;


    /**
     * Ancestor listener registered on both linked components; it deletes this link when one of
     * them leaves the graph and moves the matching end when one is added or moved.
     */
    private LxAncestorListener  _lstnr                 =    null;

    /**
     * Component listener registered only on the component of _h1; it moves path point 0.
     */
    private LxComponentListener _l1                    =    null;
    /**
     * Component listener registered only on the component of _h2; it moves the last path point.
     */
    private LxComponentListener _l2                    =    null;
    /**
     * Handle listener registered on both handles; the handle carried by the event tells it which
     * end to move.
     */
    private LxHandleListener    _l3                    =    null;
    /**
     * When true, autoReconnect moves both ends onto the closest pair of linkable handles each time
     * one of the linked components moves, morphs or resizes.
     */
    private boolean           _autoReconnected       =    false;
    /**
     * Zoom factor of the graph's first view when the border ends were last placed. paintElement
     * compares it with the current zoom to know when ends on non-zoomable components must be
     * recomputed.
     */
    private double            _previousZoom          =    1.0;
    /**
     * One of LINK_NORMAL, LINK_ORTHOGONAL or LINK_AUTOMATIC_ORTHOGONAL; setLinkType stores
     * whatever value it is given.
     */
    private short             _linkType              =    0;
    /**
     * When true the ends sit on the component outline found by computeLinkStart instead of on the
     * handle centres.
     */
    private boolean           _startOnBorder         =    false;
    /**
     * LINK_INTERSECTION_SEGMENT or LINK_INTERSECTION_DIRECT; computeLinkStart uses it to choose
     * the line cut against the outline when the path has more than two points.
     */
    private short             _intersectionMethod    =    0;
    
    /* -1 until set by setLinkStartEndType() */
    private int               _start                 =   -1;
    /**
     * Holds LINK_END_HORIZONTAL or LINK_END_VERTICAL once set; while it is still -1,
     * updateOrthoLink writes the next-to-last point back unchanged.
     */
    private int               _end                   =   -1;
    
    /**
     * Set by the component and handle listeners around their own path edits; fireComponentMoved
     * returns early while it is true, so ends those listeners place are not adjusted a second time
     * from there.
     */
    private boolean           _updating              =    false;

    /**
     * Created lazily by any label setter. While it is null the label getters return fixed
     * defaults, the link draws no label and saveAsJLX writes default label data.
     */
    private LabelInfo         _labelInfo             =    null;

    /**
     * Static, so the setting applies to all links at once; it is only read and written through
     * setHandlesIgnored and isHandlesIgnored here.
     */
    static
    	boolean      _handlesIgnored       =    false;


    /**
     * Theme pieces, paints and offsets used by paintCustomLink. isCustomLink stays false while
     * this is null, whatever _isCustomLink holds.
     */
    CustomDrawInfo     _customDrawInfo       =    null;

    /**
     * Static guard so the action classes are registered once per class load, by the first link
     * constructed.
     */
    private static
    	boolean      actions_inited        =    false;


    /**
     * Shift applied after rotation to place the label text relative to its anchor, computed by
     * getLabelXYAngle from the alignment and offsets; _dy is its vertical counterpart.
     */
    private double    _dx                   =    0.0;
    private double    _dy                   =    0.0;
    /**
     * True when getLabelXYAngle turned a rotated label by 180 degrees to keep it readable;
     * fitLabel then swaps which alignment cases shorten the space available for the text.
     */
    private boolean   _invert               =    false;
    /**
     * Width of the label measured with its full font by setLabel or setLabelFont. fitLabel scales
     * the font size by available length over this width, so it must not be overwritten with a
     * fitted width.
     */
    double            _originalW            =    0.0;
    /**
     * Reusable buffer of flattened outline points for computeLinkStart; it is cleared on each use
     * instead of being reallocated.
     */
    Vector          _temporaryVector      =    null;

    /**
     * Six-slot buffer for FlatteningPathIterator.currentSegment, which writes at most six
     * coordinates for one segment.
     */
    double []    _coordsArray          =    new double[6];
    /**
     * Length of the stubs orthogonalize adds when it has to route around a component, 20 by
     * default; setCustomLinkThemeFromJLX derives it from the theme pieces.
     */
    private int         _minSegSize           =    20;

    
    /**
     * Static switch shared by every link: while false, fireComponentMoved returns at once.
     * updateOrthoLink and orthogonalize turn it off around their own path edits and on again
     * afterwards.
     */
    private static boolean _fireEvents = true;
    /**
     * Requested custom drawing state; drawing with a theme also needs _customDrawInfo, see
     * isCustomLink.
     */
    boolean         _isCustomLink         =    false;
    static File        _currentThemeDirectory =    null;


    /**
     * Creates a link between the two given handles.<p>
     *
     * @param h1        handle 1 of this link
     * @param h2        handle 2 of this link
     */
    public
    LxAbstractLink(LxHandle h1, LxHandle h2) {
        // Delegates with CLASS_NAME as the component name.
        this(CLASS_NAME, h1, h2);
    }

    LxAbstractLink(String name, LxHandle h1, LxHandle h2) {
        // _getParent always returns null, so the link starts without a parent; listeners are
        // attached later, once _notifyParentChanged sees a parent.
        super(name, _getParent(h1, h2), false);

        // The flag is set before registering, so only the first link ever constructed registers
        // the five action classes.
        if (!actions_inited) {
            actions_inited = true;
            LxComponent.registerActionClass(AUTORECONNECT_ACTION,
                    AutoReconnectAction.class, LxAbstractLink.class);
            LxComponent.registerActionClass(STARTONBORDER_ACTION,
                    StartOnBorderAction.class, LxAbstractLink.class);
            LxComponent.registerActionClass(LABELSETTINGS_ACTION,
                    LabelSettingsAction.class, LxAbstractLink.class);
            LxComponent.registerActionClass(ORTHOGONALIZE_ACTION,
                    OrthogonalizeAction.class, LxAbstractLink.class);
            LxComponent.registerActionClass(CUSTOMIZE_ACTION,
                    CustomizeAction.class, LxAbstractLink.class);
        }

        // Builds the listener objects before setHandles, which is the method that attaches them.
        _initObjectVariables();

        // A graph's default arrow takes precedence over the library-wide default from Lx.
        LxAbstractGraph g = getGraph();
        if (g != null)
            setLineArrow(g.getDefaultLineArrow());
        else
            setLineArrow(Lx.getDefaultLineArrow());

        // Links are always open paths.
        setClosed(false);
        // Places both end points on the handles; with no parent yet, setHandles attaches no
        // listeners here.
        setHandles(h1, h2);
        // Calls the superclass directly because this class overrides setPaint to ignore every
        // paint, so links are never filled.
        super.setPaint(null);
        _postInitialize();
    }


    /**
     * Returns the container in which this link is created.<p>
     *
     * @return          always <code>null</code>
     */
    static
    private LxContainer _getParent(LxHandle h1, LxHandle h2) {
        // Both handles are ignored.
        return null;
    }

    /**
     * Returns <code>true</code> if both values differ by more than 0.001.<p>
     */
    static
    private boolean _notCloseEnough(double d1, double d2) {
        // Tolerance check used by fireComponentMoved so that an end is rewritten only when it is
        // more than 0.001 away in one axis; 10.0 against 10.0005 counts as close and is left
        // alone.
        return Math.abs(d1 - d2) > 0.001;
    }

    /**
     * Returns this link handle 1.<p>
     *
     * @return          this link handle 1
     */
    public
    LxHandle getHandle1() {
        return _h1;
    }

    /**
     * Returns this link handle 2.<p>
     *
     * @return          this link handle 2
     */
    public
    LxHandle getHandle2() {
        return _h2;
    }

    /**
     * Sets this link handles to h1 and h2.<p>
     *
     * Both handles must be given, or both must be <code>null</code>; in the
     * latter case all path points are removed. The ends of the path are
     * moved to the new handles.<p>
     *
     * @param h1        handle 1 of this link
     * @param h2        handle 2 of this link
     */
    public
    void setHandles(LxHandle h1, LxHandle h2) {
        // Mixed null and non-null handles are rejected; two nulls detach the link from everything.
        if ((h1 == null && h2 != null) || (h2 == null && h1 != null))
            throw new IllegalArgumentException("bad handles");

        // Same pair as before: nothing changes and the listeners stay attached.
        if ((_h1 == h1) && (_h2 == h2))    return;

        // Listeners must come off the old handles before the fields change, because
        // _detachListeners reads _h1 and _h2 to know where they are registered.
        _detachListeners();

        LxHandle oldH1 = _h1;
        LxHandle oldH2 = _h2;

        _h1 = h1;
        _h2 = h2;

        // With no handles left the path is emptied and the listeners stay detached.
        if (h1 == null) {
            removeAllPathPoints();
            return;
        }

        LxComponent c1 = h1.getComponent();
        LxComponent c2 = h2.getComponent();

        Point2D p1 = _toAbsolute(h1);
        Point2D p2 = _toAbsolute(h2);

        // A link with no path gets a straight two-point path; an existing path keeps its inner
        // points and only its two ends move to the new handles.
        if (getPathPointCount() == 0) {
            addPath(p1.getX(), p1.getY());
            addPath(p2.getX(), p2.getY());
        } else {
            // On-border ends depend on both components, so both are recomputed with
            // computeLinkStart after both fields have been set.
            if (getStartOnBorder()) {
 	     		Point2D p = computeLinkStart(_h1);
 				replacePath(p.getX(), p.getY(), 0);
 				Point2D q = computeLinkStart(_h2);
 				replacePath(q.getX(), q.getY(), getPathPointCount() - 1);    
 	    	}
 	    	else {
 	    		replacePath(p1.getX(), p1.getY(), 0);
 	    		replacePath(p2.getX(), p2.getY(), getPathPointCount() - 1);
 	    	}
        	
        	// Automatic routing rebuilds every inner point from the ends just placed.
        	if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL)
        		orthogonalize();
        	
        	// Records the zoom these end positions were computed for; paintElement compares
        	// against it.
        	if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
        			(getGraph().getView(0) != null))
        		_previousZoom = getGraph().getView(0).getZoomFactor();
        }
        
        // Reattaches listeners to the new handles, but only if the link has a parent.
        _attachListeners();
    }

    //
    //
    // Private operations
    //
    //

    /**
     * Initializes this class specific data.<p>
     */
    private
    void _initObjectVariables() {
        _arrow   =    null;
        _labelInfo = null;
        
        //
        // Label bounds are recomputed when this link gets a new parent.
        //
        addAncestorListener(new LxAncestorAdapter() {
            public void ancestorRemoved(LxAncestorEvent e) {}
            // Any ancestor addition only drops the cached label bounds; moves and removals are
            // ignored by this listener.
            public void ancestorAdded(LxAncestorEvent e) { update(); }
            public void ancestorMoved(LxAncestorEvent e) {}
            // Clearing _labelBounds makes the next paintElement call fitLabel and getLabelXYAngle
            // again, and makes getStrokedBounds2D relayout the label.
            public void update() {
            	if (_labelInfo != null)
            		_labelInfo._labelBounds = null;
			}
        });
        
        // Registered on both linked components, so the source of each event tells _update which
        // end to move.
        _lstnr = new LxAncestorAdapter() {
        
            // Set only for the duration of the removal below, so an ancestorRemoved that arrives
            // while this link is being removed returns at once instead of removing it again.
            private LxContainer  _parent = null;
            public void ancestorRemoved(LxAncestorEvent e) {
                // Grouping and ungrouping move components between containers; these static flags
                // make the listener ignore those transient moves.
                if (LxAbstractGroup .isGrouping)    return;
                if (LxAbstractGroup .isUnGrouping)    return;

                // Delete the link when a linked component is removed from this graph.
                if (!(getParent() instanceof LxAbstractGraph)) return;
                
                if ((_h1 == null) && (_h2 == null)) return;

                if (_parent != null)    return;
                
                _parent = getParent();
                if (_parent != null) {
                    _parent .remove(LxAbstractLink .this);
                    _parent = null;
                }
            }
            public void ancestorAdded(LxAncestorEvent e) {
                if (LxAbstractGroup .isGrouping)    return;
                if (LxAbstractGroup .isUnGrouping)    return;

                // Ends are tracked only while the link's parent is a graph.
                if (!(getParent() instanceof LxAbstractGraph))  return;
                if (getParent() == null)                        return;

                // The event source is the component that was added; _update ignores it unless it
                // carries one of the two handles.
                _update((LxComponent)e.getSource());
            }
            public void ancestorMoved(LxAncestorEvent e) {
                if (LxAbstractGroup .isGrouping)    return;
                if (LxAbstractGroup .isUnGrouping)    return;

                if (!(getParent() instanceof LxAbstractGraph))    return;

                _update((LxComponent)e.getSource());
            }
            private void _update(LxComponent c) {
                // Events about this link itself are ignored.
                if (c == LxAbstractLink .this)    return;

                LxHandle h;

                int index;
                // If both handles lie on the same component, _h1 is checked first, so only the
                // start point is moved in the non-border case.
                if ((_h1 != null) && (_h1.getComponent() == c)) {
                    h = _h1;
                    index = 0;
                }
                else if ((_h2 != null) && (_h2.getComponent() == c)) {
                    h = _h2;
                    index = getPathPointCount()-1;
                }
                else return;

                // Position read before the orthogonal realignment, which only touches the inner
                // neighbours.
                Point2D p = _toAbsolute(h);

                // Both inner neighbours are aligned before the end itself moves.
                if (getLinkType() == LINK_ORTHOGONAL)
                    updateOrthoLink(2);
                
                // Border ends depend on both components, so both ends are recomputed, not only the
                // one on the component that changed.
                if (getStartOnBorder()) {
         	    	Point2D p1 = computeLinkStart(_h1);
         	    	replacePath(p1.getX(), p1.getY(), 0);
         	    	Point2D p2 = computeLinkStart(_h2);
         	    	replacePath(p2.getX(), p2.getY(), getPathPointCount()-1);  
         	    }
         		else
         			replacePath(p.getX(), p.getY(), index);
                
                if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) 
                	orthogonalize();
                
                if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
                        (getGraph().getView(0) != null))
                    _previousZoom = getGraph().getView(0).getZoomFactor();
            }
        };

        //
        // An anonymous message listener to keep track of
        // geometry change at component 1.
        //
        _l1    =    new LxComponentAdapter() {
            public void componentMoved(LxComponentEvent e) {
                if (LxAbstractGroup .isGrouping)    return;
                if (LxAbstractGroup .isUnGrouping)    return;

                if (!(getParent() instanceof LxAbstractGraph))  return;
                // Reconnects first, which may swap _h1 and _h2 through setHandles before the end
                // position is read.
                autoReconnect();
                
                // Read after autoReconnect so the position belongs to the handle actually in use
                // now.
                Point2D p = _toAbsolute(_h1);
 
                /* Edits made by this update are dropped afterwards */
                startUndoEdit("throw me away!");
                
                // Any update is done internally
                // so we don't have to receive notification.
                _updating = true;
                
                // After an auto reconnection both ends may have moved to other handles, so both
                // neighbours are aligned; otherwise 0 aligns only the neighbour of the start
                // point.
                if (getLinkType() == LINK_ORTHOGONAL) {
                	if (isAutoReconnected())
                		updateOrthoLink(2);
                	else
                		updateOrthoLink(0);
                }
                
                if (getStartOnBorder()) {
         	    	Point2D pe = computeLinkStart(_h1);
         	    	replacePath(pe.getX(), pe.getY(), 0);
         	    	Point2D pd = computeLinkStart(_h2);
         	    	replacePath(pd.getX(), pd.getY(), getPathPointCount()-1);  
         	    }
         		else
         			replacePath(p.getX(), p.getY(), 0);
                
                if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) 
                	orthogonalize();
                
                if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
                        (getGraph().getView(0) != null))
                    _previousZoom = getGraph().getView(0).getZoomFactor();
                
                // Reset before the undo edit is cancelled so that later moves not made by this
                // listener reach fireComponentMoved's end checks again.
                _updating = false;
                
                // Remove possible undo event that has been created 
                cancelUndoEdit();
            }
            // Morphs and resizes are handled exactly like moves: the end position is recomputed
            // either way.
            public void componentMorphed(LxComponentEvent e) { componentMoved(e); }
            public void componentResized(LxComponentEvent e) { componentMoved(e); }
        };

        //
        // An anonymous message listener to keep track of
        // geometry change at component 2.
        //
        _l2    =    new LxComponentAdapter() {
            // Mirror of the start listener for the component of _h2; it moves the last path point.
            public void componentMoved(LxComponentEvent e) {
                if (LxAbstractGroup .isGrouping)    return;
                if (LxAbstractGroup .isUnGrouping)    return;

                if (!(getParent() instanceof LxAbstractGraph))  return;

                autoReconnect();
                
                Point2D p = _toAbsolute(_h2);

                /* Edits made by this update are dropped afterwards */
                startUndoEdit("throw me away!");
                
                // Any update is done internally
                // so we don't have to receive notification.
                _updating = true;
                
                // Here 1 aligns only the next-to-last point, the neighbour of the end point.
                if (getLinkType() == LINK_ORTHOGONAL) {
                	if (isAutoReconnected())
                		updateOrthoLink(2);
                	else
                		updateOrthoLink(1);
                }
                
                if (getStartOnBorder()) {
                 	Point2D pe = computeLinkStart(_h1);
                 	replacePath(pe.getX(), pe.getY(), 0);
                 	Point2D pd = computeLinkStart(_h2);
                 	replacePath(pd.getX(), pd.getY(), getPathPointCount()-1);  
                 }
                 else
                 	replacePath(p.getX(), p.getY(),
                            getPathPointCount() - 1);
                
                if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) 
                	orthogonalize();
                
                if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
                        (getGraph().getView(0) != null))
                    _previousZoom = getGraph().getView(0).getZoomFactor();
                
                _updating = false;
                
                // Remove possible undo event that has been created 
                cancelUndoEdit();
            }
            public void componentMorphed(LxComponentEvent e) { componentMoved(e); }
            public void componentResized(LxComponentEvent e) { componentMoved(e); }
        };

        // Registered on both handles, so a handle moving on either component arrives here; _h1
        // selects index 0 and any other handle selects the last index.
        _l3    =    new LxHandleAdapter() {
            public void handleMoved(LxHandleEvent e) {
                if (LxAbstractGroup .isGrouping)    return;
                if (LxAbstractGroup .isUnGrouping)    return;

                if (!(getParent() instanceof LxAbstractGraph))    return;

                LxHandle    h   =    e.getHandle();

                Point2D p = _toAbsolute(h);
                
                /* Edits made by this update are dropped afterwards */
                startUndoEdit("throw me away!");

                // Any update is done internally
                // so we don't have to receive notification.
                _updating = true;
                
                if (getLinkType() == LINK_ORTHOGONAL) {
                	if (isAutoReconnected())
                		updateOrthoLink(2);
                	else
                		updateOrthoLink((h == _h1) ? 0 : 1);
                }
               
                // Unlike the component listeners, only the end of the moved handle is recomputed
                // on the border.
                if (getStartOnBorder()) {
                	Point2D ph = computeLinkStart(h);
                	replacePath(ph.getX(), ph.getY(), (h == _h1) ? 0 : getPathPointCount() - 1);
                }
                else
                	replacePath(p.getX(), p.getY(),
                            (h == _h1) ? 0 : getPathPointCount() - 1);
                
                if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) 
                	orthogonalize();
                
                if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
                        (getGraph().getView(0) != null))
                    _previousZoom = getGraph().getView(0).getZoomFactor();
                
                _updating = false;
                
                // Remove possible undo event that has been created 
                cancelUndoEdit();
            }
        };
    }

    /**
     * Checks for intersection of this link or its label with given
     * area. This method returns <code>true</code> if this link
     * intersects the given area, <code>false</code> otherwise.<p>
     *
     * @param x left x of checked area
     * @param y top y of checked area
     * @param width width of checked area
     * @param height height of checked area
     * @param layers layers on which the computation is to occur
     * @param countSelectionTest passed to the superclass test
     * @param ratio the zoom ratio if any
     *
     * @return          <code>true</code> if this link intersects the given
     *                  area, <code>false</code> otherwise
     */
    boolean _intersects(double x, double y, double width, double height,
                        LxLayers layers, boolean countSelectionTest, double ratio) {
        // The path itself is tested first; the label counts only when it has cached bounds and is
        // visible.
        if (super._intersects(x, y, width, height, layers, countSelectionTest, ratio)) 
            return true;

        return interectsLabel(x, y, width, height);
    }

    /**
     * Creates a handle when group or handle is activated. Only inner
     * path points get filled, linkable and resizing handles.<p>
     *
     * @param p         absolute location to register the handle
     * @param index     index where to insert instance
     * @param j         index of the path point
     *
     * @return          a newly allocated handle
     */
    protected
    LxHandle createHandle(Point2D p, int index, int j) {
        LxHandle    h    =    super.createHandle(p, index, j);

        // The two end handles stay unfilled and can neither be linked to nor resize, so the ends
        // remain tied to the linked handles; with four path points only j equal to 1 or 2 gives
        // draggable handles.
        boolean    candrag    =    ((j != 0) && (j != getPathPointCount() - 1));
        h.setFilled(candrag);
        h.setLinkable(candrag);
        h.setResizes(candrag);

        return h;
    }

    /**
     * Returns the location of the given handle in the coordinates of
     * this link parent.<p>
     */
    private
    Point2D _toAbsolute(LxHandle h) {
        // Without a handle the origin is returned.
        if (h == null)
        	return new Point2D.Double(0,0);

        // Handle centres are relative to the component centre in units of its size: (0.5, 0) on a
        // component 40 wide centred at x 100 gives x = 100 + 0.5 * 40 = 120.
        Point2D    p    =    h.getCenter();

        LxComponent    c    =    h.getComponent();
        LxContainer parent = c.getParent();

        p.setLocation(
            c.getCenterX() + p.getX() * c.getWidth(),
            c.getCenterY() + p.getY() * c.getHeight()
        );

        // Walks up through component containers adding each one's location, and stops at this
        // link's own parent, so the result is in the coordinates of the container holding the
        // link.
        while ((parent != null)    &&    (parent instanceof LxComponent)) {
        	
        	if (parent == this.getParent()) {
                break;
            }
            LxComponent    g    =    (LxComponent) parent;
            parent = g.getParent();
            
            p.setLocation(p.getX() + g.getX(), p.getY() + g.getY());
        }

        return p;
    }

    /**
     * Returns the offset of the component coordinates, summed over its
     * component ancestors.<p>
     *
     * @return          the offset of the component coordinates
     */
    private
    Point2D _toAbsolute(LxComponent c) {
    	// Unlike the handle overload it does not stop at this link's parent: it sums the locations
    	// of every component ancestor of c and leaves out c's own position.
    	Point2D    p    =   new Point2D.Double(0.0,0.0);
        
        LxContainer parent = c.getParent();
        while ((parent != null)    &&    (parent instanceof LxComponent)) {
            LxComponent    g    =    (LxComponent) parent;
            
            parent = g.getParent();
            p.setLocation(p.getX() + g.getX(), p.getY() + g.getY());
        }

        return p;
    }
   
    /**
     * Creates interactively a link of class i.<p>
     *
     * @param i         the class corresponding to the link to create
     * @param v         the view in which the link is created
     */
    protected
    static
    void createInteractively(Class i, LxAbstractView v) {
        // Uses NORMAL_CREATION as the creation type.
        createInteractively(i, v, NORMAL_CREATION);
    }

    /**
     * Creates interactively a link of class i.<p>
     *
     * @param i         the class corresponding to the link to create
     * @param v         the view in which the link is created
     * @param type      the creation type, <code>NORMAL_CREATION</code> or
     *                  <code>ORTHOGONAL_CREATION</code>
     */
    protected
    static
    void createInteractively(final Class i,
                             final LxAbstractView v,
                             final int type) {
        // Copy handed to the creation class below.
        final Class    ii    =    i;

        // The view receives a creation object built from the view, the creation type and the
        // class; the class copy is passed twice.
        v._createInteractively(
            new LxAbstractLink$9(v, type, ii, ii, v, LxVectorial.RectangularCreation.NO_SQUARE));
    }

    //
    //
    // Public operations
    //
    //

    /**
     * Creates and returns a copy of this link, attached to the same handles.<p>
     *
     * @return a clone of this object
     */
    public
    Object clone() {
        // The copy keeps the same handles but gets fresh listener objects from
        // _initObjectVariables, since anonymous listeners always refer to the link instance that
        // created them.
        LxAbstractLink    cloned    =    (LxAbstractLink) super .clone();
        if (cloned == null)    return null;

        cloned._h1    =    _h1;
        cloned._h2    =    _h2;
        cloned._initObjectVariables();
        cloned .setLineArrow(getLineArrow());

        // Listeners are added directly rather than through _attachListeners, so this step does not
        // depend on the copy having a parent.
        if (_h1 != null) {
            _h1.getComponent() .addComponentListener(cloned._l1);
            _h1.getComponent() .addAncestorListener(cloned._lstnr);
            _h1 .addHandleListener(cloned._l3);
        }
        if (_h2 != null) {
            _h2.getComponent() .addComponentListener(cloned._l2);
            _h2.getComponent() .addAncestorListener(cloned._lstnr);
            _h2 .addHandleListener(cloned._l3);
        }

        cloned .setLineArrow(getLineArrow());
        
        // Clone the label settings too.
        if (_labelInfo != null)
            cloned._labelInfo     =    new LabelInfo(_labelInfo);
        
        // Fires a move at the copy's own location so fireComponentMoved realigns its ends with the
        // shared handles.
        cloned .fireComponentMoved((Point2D)cloned .getLocation() .clone());
        return cloned;
    }
    
    
    /**
     * Called when the geometry of this link changed: moves the path ends
     * back onto the linked handles.<p>
     */
    protected
    void fireComponentMoved(Point2D origin) {
        // While _fireEvents is off, even the superclass notification is skipped.
        if (!_fireEvents)
            return;
        
        super .fireComponentMoved(origin);

        // With fewer than two points or missing handles only the superclass notification happens.
        if ((getPathPointCount() < 2) || (_h1 == null) ||
                (_h2 == null))                                return;

        LxContainer parent = getParent();

        if (!(parent instanceof LxAbstractGraph)) {
        	// Inside a group only the label has to follow.
	    	if (parent instanceof LxAbstractGroup)
				updateLabel();
        		
			return;
        }
        
        // While a listener is editing the path it places the ends itself, so nothing more is done
        // here.
        if (_updating)    return;

        Point2D    p1    =    _toAbsolute(_h1);

        // Current start point, compared below with the position it should have.
        Point2D    p    =    getPathPoint(0);
        	
        // Both inner neighbours are aligned before the ends are checked.
        if (getLinkType() == LINK_ORTHOGONAL) 
        	updateOrthoLink(2);

    	// Each end is rewritten only when it is more than 0.001 off in x or y, so a point already
    	// in place is not replaced again.
    	if (!getStartOnBorder()) {
    		if (_notCloseEnough(p1.getX(), p.getX()) || _notCloseEnough(p1.getY(), p.getY()) ) 
    			replacePath(p1.getX(), p1.getY(), 0);

    		Point2D p2 = _toAbsolute(_h2);
    		Point2D q = getPathPoint(getPathPointCount()-1);
	        if (_notCloseEnough(p2.getX(), q.getX()) || _notCloseEnough(p2.getY(), q.getY()) )
	        	replacePath(p2.getX(), p2.getY(), getPathPointCount()-1);
    	}
    	else {
     		Point2D pe = computeLinkStart(_h1);
     		Point2D pd = computeLinkStart(_h2);
     		if (_notCloseEnough(pe.getX(), p.getX()) || _notCloseEnough(pe.getY(), p.getY()) )
     			replacePath(pe.getX(), pe.getY(), 0);

     		Point2D q = getPathPoint(getPathPointCount()-1);
     		if (_notCloseEnough(pd.getX(), q.getX()) || _notCloseEnough(pd.getY(), q.getY()) )
     			replacePath(pd.getX(), pd.getY(), getPathPointCount()-1);

     		// The reference zoom is recorded only in the border case, where end positions depend
     		// on it.
     		if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
     				(getGraph().getView(0) != null))
     			_previousZoom = getGraph().getView(0).getZoomFactor();
     	}
        
        if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) 
        	orthogonalize();
    }

    //
    // Reading data from stream.
    //
    public
    void readFromJLX(final InputStream is,
                     final String version) throws IOException {
        // The superclass reads the shared element data first; the link fields below follow in the
        // same order saveAsJLX writes them.
        super .readFromJLX(is, version);

        isReading    =    true;
        
        // Each handle is stored as a reference to its component followed by the handle's index on
        // that component.
        final
        String      ref1    =    LxSaveUtils .readReference(is);
        final
        int         h1Index    =    LxSaveUtils .readInt(is);
        final
        String      ref2    =    LxSaveUtils .readReference(is);
        final
        int         h2Index    =    LxSaveUtils .readInt(is);
        // Version strings are compared as text: files from 1.1.2 on carry the auto reconnect flag
        // and older files get false.
        final
        boolean     autoRec = version .compareTo("1.1.2") >= 0 ?
            				  LxSaveUtils .readBoolean(is) : false;
        
        // Label info
        final boolean startBorder;
        final short    interMethod;
        final short    linkType;
        final String      label;
        final String      labelFontName;
        final int         labelFontStyle;
        final int         labelFontSize;
        final Color       labelColor;
        final short    labelFontPosition;
        final int         labelFontSegment;
        final short    labelFontInclination;
        final short      labelFontVAlign;
        final short      labelFontHAlign;
        final boolean labelFitToLink;
        final double  labelOffsetX;
        final double  labelOffsetY;
        final boolean labelVisible;
        
        // Custom Drawings        
        final
        int         minimumSegmentLength;
        final
        boolean     customLink;
        
        final
        GeneralPath[] shapes;
        final
        Paint[]       linecolors;
        final
        Paint[]       fillpaints;
        final		  double cornerOffsetX;
        final		  double cornerOffsetY;
        final		  double attachmentOffsetX;
        final		  double attachmentOffsetY;
        final		  double customLinkJointOffset;
        
        final int themeIndex;
        
        // Start-on-border, link type and label data exist from 1.3.0 on; older files get the
        // defaults below, which describe a link without a label.
        if (version .compareTo("1.3.0") >= 0) {
        	startBorder = LxSaveUtils .readBoolean(is);
        	interMethod = (short)LxSaveUtils .readInt(is);
        	linkType = (short)LxSaveUtils .readInt(is);
        	label = LxSaveUtils .readString(is);
        	labelFontName = LxSaveUtils .readString(is);
        	labelFontStyle = LxSaveUtils .readInt(is);
        	labelFontSize = LxSaveUtils .readInt(is);
        	labelColor = LxSaveUtils .readColor(is);
        	labelFontPosition = (short)LxSaveUtils .readInt(is);
        	labelFontSegment = LxSaveUtils .readInt(is);
        	labelFontInclination = (short)LxSaveUtils .readInt(is);
        	labelFontVAlign = (short)LxSaveUtils .readInt(is);
        	labelFontHAlign = (short)LxSaveUtils .readInt(is);
        	labelFitToLink = LxSaveUtils .readBoolean(is);
        	labelOffsetX = LxSaveUtils .readDouble(is);
        	labelOffsetY = LxSaveUtils .readDouble(is);
        	labelVisible = LxSaveUtils .readBoolean(is);
        }
        else {
        	startBorder = false;
        	interMethod = LxAbstractLink.LINK_INTERSECTION_SEGMENT;
        	linkType = LxAbstractLink.LINK_NORMAL;
        	label = null;
        	labelFontName = null;
        	labelFontStyle = 0;
        	labelFontSize = 0;
        	labelColor = null;
        	labelFontPosition = LxAbstractLink.LABEL_POSITION_POINT1;
        	labelFontSegment = 0;
        	labelFontInclination = LxAbstractLink.LABEL_ORIENTATION_HORIZONTAL;
        	labelFontVAlign = LxAbstractLink.LABEL_VALIGN_BOTTOM;
        	labelFontHAlign = LxAbstractLink.LABEL_HALIGN_LEFT;
        	labelFitToLink = false;
        	labelOffsetX = 0;
        	labelOffsetY = 0;
        	labelVisible = true;
        }
        
        // From 2.0.0 on, the minimum segment length and a custom link flag follow the label data.
        if (version .compareTo("2.0.0") >= 0) {
            minimumSegmentLength = LxSaveUtils .readInt(is);
            customLink = LxSaveUtils .readBoolean(is);
            
            if (customLink) {
                // Files from 2.0.0 up to but not including 2.0.1 hold the theme data inline; later
                // files hold only an index into the theme repository.
                if (version .compareTo("2.0.0") >= 0 && version .compareTo("2.0.1") <  0) {
                    // The custom flag is set right away for inline themes; the shapes and paints
                    // are applied later in post-processing.
                    setCustomLink(true);
                    CustomDrawInfo cdi = CustomDrawInfo .readTheme(is, version);
                    shapes    =    cdi._shapes;
                    linecolors    =    cdi._linePaint;
                    fillpaints    =    cdi._fillPaint;
                    cornerOffsetX = cdi._cornerOffsetX;
                    cornerOffsetY = cdi._cornerOffsetY;
                    attachmentOffsetX = cdi._attachmentOffsetX;
                    attachmentOffsetY = cdi._attachmentOffsetY;
                    customLinkJointOffset = cdi._customLinkJoinOffset;

                    // -1 marks an inline theme, applied in post-processing with setCustomLinkTheme
                    // and the offset setters.
                    themeIndex = -1;
                }
                else if (version .compareTo("2.0.1") >= 0) {
                    themeIndex = LxSaveUtils .readInt(is);
                    
                    shapes        =    null;
                    linecolors    =    null;
                    fillpaints    =    null;
                    cornerOffsetX = 0;
                    cornerOffsetY = 0;
                    attachmentOffsetX = 0;
                    attachmentOffsetY = 0;
                    customLinkJointOffset = 0;
                }
                else {
                    themeIndex = -1;
                    shapes        =    null;
                    linecolors    =    null;
                    fillpaints    =    null;
                    cornerOffsetX = 0;
                    cornerOffsetY = 0;
                    attachmentOffsetX = 0;
                    attachmentOffsetY = 0;
                    customLinkJointOffset = 0;
                }
            }
            else {
                themeIndex = -1;
                shapes        =    null;
                linecolors    =    null;
                fillpaints    =    null;
                cornerOffsetX = 0;
                cornerOffsetY = 0;
                attachmentOffsetX = 0;
                attachmentOffsetY = 0;
                customLinkJointOffset = 0;
                setCustomLink(false);
            }
        }
        else {
            minimumSegmentLength = 0;
            
            themeIndex = -1;
            customLink = false;
            
            shapes        =    null;
            linecolors    =    null;
            fillpaints    =    null;
            cornerOffsetX = 0;
            cornerOffsetY = 0;
            attachmentOffsetX = 0;
            attachmentOffsetY = 0;
            customLinkJointOffset = 0;
            setCustomLink(false);
        }

        // Consumes the end marker of this part, after which the stream belongs to the next
        // element.
        LxSaveUtils .readEndOfPart(is);

        // Handles are resolved once all components are read.
        LxSaveUtils .addPostProcessing(new LxSaveUtils.PostProcessing() {
            // Captured so the deferred code below works on this link.
            final LxAbstractLink link = LxAbstractLink.this;
            
            public void run() throws IOException {
                LxAbstractGraph g = link.getGraph();
                // If either reference equals "!", the link is removed from its parent later on the
                // Swing event thread instead of being connected.
                if (ref1.equals("!") || ref2.equals("!")) {
                    SwingUtilities .invokeLater(new Runnable() {
                        public void run() {
                            LxAbstractLink.this.getParent() .remove(link);
                        }
                    });
                }
                else {
                    // Handles are resolved in the link's graph by component reference and handle
                    // index, once all components exist.
                    LxHandle    h1    =
                            LxSaveUtils.getComponentByReference(g, ref1) .getHandle(h1Index);
                    LxHandle    h2    =
                            LxSaveUtils.getComponentByReference(g, ref2) .getHandle(h2Index);
                    // setHandles runs first so the border and type setters below work on a path
                    // that already ends on the handles.
                    link .setHandles(h1, h2);
                    link .setAutoReconnected(autoRec);
                    
                    link.setStartOnBorder(startBorder);
                    link.setIntersectionMethod(interMethod);
                    link.setLinkType(linkType);
                    
                    // Label settings are applied only when the file stored a label text, so links
                    // without a label keep _labelInfo null.
                    if (label != null) {
                        link.setLabel(label);
                        // Font rebuilt from name, style and size; updateLabel at the end lays the
                        // label out with all the settings in place.
                        link.setLabelFont(new Font(labelFontName, labelFontStyle, labelFontSize));
                        link.setLabelColor(labelColor);
                        link.setLabelPosition(labelFontPosition);
                        link.setLabelSegment(labelFontSegment);
                        link.setLabelOrientation(labelFontInclination);
                        link.setLabelVAlign(labelFontVAlign);
                        link.setLabelHAlign(labelFontHAlign);
                        link.setLabelFitToLink(labelFitToLink);
                        link.setLabelOffsetX(labelOffsetX);
                        link.setLabelOffsetY(labelOffsetY);
                        link.setLabelVisible(labelVisible);
                        
                        link.updateLabel();
                    }
                    
                    link.setMinimumSegmentLength(minimumSegmentLength);
                    // An index of -1 means an inline theme; any other value is looked up in the
                    // shared repository.
                    if (customLink) 			{
                        if (themeIndex == -1) {
	                        link.setCustomLinkTheme(shapes, linecolors, fillpaints);
        	                
	                        link.setCustomLinkCornerOffsetX(cornerOffsetX);
	                        link.setCustomLinkCornerOffsetY(cornerOffsetY);
	                        link.setCustomLinkAttachmentOffsetX(attachmentOffsetX);
	                        link.setCustomLinkAttachmentOffsetY(attachmentOffsetY);
	                        link.setCustomLinkJointOffset(customLinkJointOffset);                        	
	                    }
	                    else {
	                    	link.setCustomLink(true);
	                    	// An indexed theme is taken straight from the repository without
	                    	// requestTheme.
	                    	link._customDrawInfo = _themeRepository.getTheme(themeIndex);
	                    }
                    }
                }
            }
        });

        // Cleared before returning, so the flag covers only the direct reads above.
        isReading    =    false;
    }

    /**
     * Saves this link to specified output stream.<p>
     *
     * @param os        the output stream to use to save data
     */
    public
    void saveAsJLX(final OutputStream os) throws IOException {
        // Writes in exactly the order readFromJLX expects; both handles must be set.
        super .saveAsJLX(os);

        // Each handle is saved as its component reference plus its index in that component's
        // handle list.
        LxSaveUtils .writeReference(os, _h1.getComponent());
        LxSaveUtils .writeInt(os, _h1.getComponent().getHandleIndex(_h1));

        LxSaveUtils .writeReference(os, _h2.getComponent());
        LxSaveUtils .writeInt(os, _h2.getComponent().getHandleIndex(_h2));

        LxSaveUtils .writeBoolean(os, isAutoReconnected());
        
        // Label info: default label settings are written when no label is set.
        boolean labelInit = (_labelInfo != null);
        // A temporary LabelInfo makes the label getters return its field values, so the fixed
        // label block is written even for a link without a label; it is removed again below.
        if (_labelInfo == null) _labelInfo = new LabelInfo();
        LxSaveUtils .writeBoolean(os, getStartOnBorder());
        LxSaveUtils .writeInt(os, getIntersectionMethod());
        LxSaveUtils .writeInt(os, getLinkType());
        // Written as null text when no label is set, which readFromJLX takes as no label.
        LxSaveUtils .writeString(os, getLabel());
        LxSaveUtils .writeString(os, getLabelFont().getName());
        LxSaveUtils .writeInt(os, getLabelFont().getStyle());
        LxSaveUtils .writeInt(os, getLabelFont().getSize());
        LxSaveUtils .writeColor(os, getLabelColor());
        LxSaveUtils .writeInt(os, getLabelPosition());
        LxSaveUtils .writeInt(os, getLabelSegment());
        LxSaveUtils .writeInt(os, getLabelOrientation());
        LxSaveUtils .writeInt(os, getLabelVAlign());
        LxSaveUtils .writeInt(os, getLabelHAlign());
        LxSaveUtils .writeBoolean(os, isLabelFitToLink());
        LxSaveUtils .writeDouble(os, getLabelOffsetX());
        LxSaveUtils .writeDouble(os, getLabelOffsetY());
        LxSaveUtils .writeBoolean(os, isLabelVisible());
        
        // Restores the no-label state so the temporary object leaves no trace.
        if (! labelInit)
        	_labelInfo = null;
        
        
        // Custom Drawings
        LxSaveUtils .writeInt(os, getMinimumSegmentLength());
        // The flag written is true only for a custom link whose theme has shapes.
        LxSaveUtils .writeBoolean(os, isCustomLink() && (_customDrawInfo._shapes != null));
        if (isCustomLink()) {
            if ("2.0.2" .compareTo("2.0.1") < 0)
                _customDrawInfo .save(os);
            else
                LxSaveUtils .writeInt(os, _themeRepository.getThemeIndex(_customDrawInfo));
        }

        // End marker matched by readEndOfPart on reading.
        LxSaveUtils .writeEndOfPart(os);
    }

    /**
     * Besides the superclass attributes, the link takes the graph's default line arrow.
     */
    protected
    void applyAttributes(LxAbstractGraph g) {
        super.applyAttributes(g);
        setLineArrow(g.getDefaultLineArrow());
    }

    /**
     * Links are never filled: the given paint is ignored.
     */
    public void setPaint(Paint p) {}

    //////////////////////////
    // Label positioning

    /**
     * Return the XY coordinates giving the position, relative to this link
     * center, where the label is located.<p>
     */
    Point2D _getLabelCoordinates() {
        // Relative to the link centre, as set by getLabelXYAngle; requires _labelInfo to be
        // non-null.
        return new Point2D.Double(_labelInfo._labelX, _labelInfo._labelY);
    }

    /**
     * Return the offsets used to translate the label in its transform.<p>
     */
    Point2D _getLabelOffsets() {
        // Alignment shift last computed by getLabelXYAngle.
        return new Point2D.Double(_dx, _dy);
    }

    /**
     * Return the rotation angle of the label.<p>
     */
    double _getLabelAngle() {
        // Radians, 0 for horizontal labels; requires _labelInfo to be non-null.
        return _labelInfo._labelAngle;
    }

    /**
     * Return the font used to draw the label.<p>
     */
    Font _getLabelCurrentFont() {
        // Null when fitLabel found the label too small to draw.
        return _labelInfo._currentFont;
    }

    /**
     * Updates the label position, angle, transform and bounds.<p>
     */
    private
    void getLabelXYAngle() {
        // A null current font means fitLabel hid the label, so no layout is computed.
        if (_labelInfo._currentFont == null) return;
        
        // Label segment must be within the path.
        if ((getPathPointCount() < 2)  ||
        		 (_labelInfo._labelSegmentStartPoint < 0)  ||
        		 	(_labelInfo._labelSegmentStartPoint > (getPathPointCount() - 1))  ||
        		 (_labelInfo._labelSegmentEndPoint < 0)  ||
        		 	(_labelInfo._labelSegmentEndPoint > (getPathPointCount() - 1)))
            return;

        // Ends of the label segment, made relative to the link centre below.
        double    x1    =    getPathPoint(
                _labelInfo._labelSegmentStartPoint).getX();
        double    y1    =    getPathPoint(
                _labelInfo._labelSegmentStartPoint).getY();
        double    x2    =    getPathPoint(
                _labelInfo._labelSegmentEndPoint).getX();
        double    y2    =    getPathPoint(
                _labelInfo._labelSegmentEndPoint).getY();

        double    xx    =    getCenterX();
        double    yy    =    getCenterY();

        x1    =    x1 - xx;
        y1    =    y1 - yy;
        x2    =    x2 - xx;
        y2    =    y2 - yy;

        short    hAlign    =    getLabelHAlign();

        _labelInfo._labelAngle      =   0.0;
        if (getLabelOrientation() == LABEL_ORIENTATION_ROTATED) {
            // atan2(dx, dy) measures from the y axis, so subtracting it from pi/2 gives the usual
            // angle from the x axis; a segment from (0,0) to (0,10) gives atan2(0,10) = 0 and an
            // angle of pi/2, pointing down on screen.
            _labelInfo._labelAngle = Math.atan2(x2 - x1, y2 - y1);
            _labelInfo._labelAngle = Math.PI/2 - _labelInfo._labelAngle;
            // Angles fall between -90 and 270 degrees; between 90 and 270 the text would read
            // upside down. A segment going left, (10,0) to (0,0), gives pi/2 - atan2(-10,0) = pi,
            // so pi is subtracted and the label is drawn at 0.
            if (isLabelAlwaysReadable() && (Math.toDegrees(
                    _labelInfo._labelAngle) > 90) && (Math.toDegrees(
                    _labelInfo._labelAngle) < 270)) {
                // Turn the label upside up, swapping left and right alignment.
                _invert         =    true;
                _labelInfo._labelAngle -=   Math.PI;
                if (getLabelHAlign() == LABEL_HALIGN_LEFT)
                    hAlign    =    LABEL_HALIGN_RIGHT;
                else if (getLabelHAlign() == LABEL_HALIGN_RIGHT)
                    hAlign    =    LABEL_HALIGN_LEFT;
            }
            else {
                _invert         =    false;
            }
        }

        // The anchor is the segment start, middle or end, relative to the link centre; any other
        // position value keeps the previous anchor.
        switch (getLabelPosition()) {
            case LABEL_POSITION_POINT1 :
                _labelInfo._labelX = x1;
                _labelInfo._labelY = y1;
                break;

            case LABEL_POSITION_CENTER :
                _labelInfo._labelX = x1 + (x2 - x1) / 2;
                _labelInfo._labelY = y1 + (y2 - y1) / 2;
                break;

            case LABEL_POSITION_POINT2 :
                _labelInfo._labelX = x2;
                _labelInfo._labelY = y2;
                break;
        }

        double    offsetX    =    _labelInfo._labelOffsetX;
        double    offsetY    =    _labelInfo._labelOffsetY;

        // Bottom alignment lifts the text off the line by the font descent plus half the line
        // thickness on top of the user offset.
        if (getLabelVAlign() == LABEL_VALIGN_BOTTOM) {
            offsetY   +=   _labelInfo._labelDescent + (getLineThickness() / 2.0f);
        }

        // _dy shifts the baseline: negative lifts the text above the anchor for bottom alignment,
        // half the height for centre, height plus offset to place it below for top. With height
        // 12, centre gives 6.
        switch (getLabelVAlign()) {
        case LABEL_VALIGN_BOTTOM:
        	_dy = 0.0 - offsetY;
        	break;
        case LABEL_VALIGN_CENTER:
            _dy =  _labelInfo._labelHeight / 2.0;
            break;
        case LABEL_VALIGN_TOP:
            _dy =  _labelInfo._labelHeight + offsetY;
            break;
        }

        // Uses the possibly swapped alignment. Right alignment with width 50 and offset 4 gives
        // _dx = -54, so the text ends 4 units before the anchor; centre alignment ignores the
        // offset.
        switch (hAlign) {
            case LABEL_HALIGN_LEFT:
                _dx = offsetX;
                break;

            case LABEL_HALIGN_CENTER:
                _dx = - (_labelInfo._labelWidth / 2.0);
                break;

            case LABEL_HALIGN_RIGHT:
                _dx = - (_labelInfo._labelWidth + offsetX);
                break;
        }

        // Transform built in the link's parent frame: move to the anchor, rotate, then apply the
        // alignment shift, the same order paintElement uses.
        x1 = getCenterX() + _labelInfo._labelX;
        y1 = getCenterY() + _labelInfo._labelY;

        _labelInfo._labelTransform.setToIdentity();
        _labelInfo._labelTransform.translate(x1, y1);
        _labelInfo._labelTransform.rotate(_labelInfo._labelAngle);
        _labelInfo._labelTransform.translate(_dx, _dy);

        // The render context uses the cached antialiasing choice and no fractional metrics, as in
        // setLabel and fitLabel, so measures stay consistent.
        FontRenderContext frc = new FontRenderContext(null,
                                                      _labelInfo._labelAntialiased,
                                                      false);
        TextLayout      layout    =    new TextLayout(_labelInfo._label,
                                                     _labelInfo._currentFont,
                                                     frc);

        // Layout bounds are relative to the baseline origin; after transforming they give the box
        // around the rotated text, used for hit tests and stroked bounds.
        _labelInfo._labelBounds       =    layout.getBounds();

        // Label bounds in link coordinates.
        Shape           tmpShape    =    _labelInfo._labelTransform.createTransformedShape(_labelInfo._labelBounds);
        _labelInfo._labelBounds       =    tmpShape.getBounds2D();
    }

    /**
     * Keeps the first and/or last segment of an orthogonal link attached
     * to its handle.<p>
     *
     * @param handleType 0 for the start side, 1 for the end side, 2 for both
     */
    void updateOrthoLink(int handleType) {
        // With fewer than three points there is no inner point to align.
        if (getPathPointCount() < 3) return;

        double        newx;
        double        newy;
        double        h1x;
        double        h1y;
        double        h2x;
        double        h2y;

        // Keep first segment orientation, and update the rest.
        if ((handleType == 2) || (handleType == 0)) {
            // Handle position from the component's own centre and size, without the ancestor
            // offsets _toAbsolute adds.
            h1x    =    _h1.getComponent().getCenterX() +
                    _h1.getCenterX() * _h1.getComponent().getWidth();
            h1y    =    _h1.getComponent().getCenterY() +
                    _h1.getCenterY() * _h1.getComponent().getHeight();

            newx    =    getPathPoint(1).getX();
            newy    =    getPathPoint(1).getY();

            // A horizontal first segment keeps point 1 at the handle's y, a vertical one at its x:
            // handle at (10,50) and point 1 at (80,40) gives (80,50) when horizontal.
            if (_start == LINK_START_HORIZONTAL)
                newy = h1y;
            else if (_start == LINK_START_VERTICAL)
                newx = h1x;
            
            // Mask further events.
            _fireEvents = false;
            replacePath(newx, newy, 1);
            _fireEvents = true;
        }

        // Keep last segment orientation, and update the rest.
        if ((handleType == 2) || (handleType == 1)) {
            h2x    =    _h2.getComponent().getCenterX() +
                    _h2.getCenterX() * _h2.getComponent().getWidth();
            h2y    =    _h2.getComponent().getCenterY() +
                    _h2.getCenterY() * _h2.getComponent().getHeight();

            // Same rule for the next-to-last point and the end handle.
            newx    =    getPathPoint(getPathPointCount() - 2).getX();
            newy    =    getPathPoint(getPathPointCount() - 2).getY();

            if (_end == LINK_END_HORIZONTAL)
                newy = h2y;
            else if (_end == LINK_END_VERTICAL)
                newx = h2x;

            // Mask further events.
            _fireEvents = false;
            replacePath(newx, newy, getPathPointCount() - 2);
            _fireEvents = true;
        }
    }

    /**
     * Scales the label font down so that the label fits its segment.<p>
     */
    private
    void fitLabel() {
        // Nothing to fit for a hidden label.
        if (!isLabelVisible()) return;
        // Fitting applies only to rotated labels with fit enabled, on a segment within the path.
        if ((getPathPointCount() < 2)  ||
                (getLabelSegment() > getPathSegmentCount()) ||
                    !isLabelFitToLink()  ||
                        (getLabelOrientation() != LABEL_ORIENTATION_ROTATED)) return;
        if ((_labelInfo == null) || (_labelInfo._label == null) ||
                (_labelInfo._label.length() == 0)) return;

        double    x    =    
            super.getBounds2D().getX() + super.getBounds2D().getWidth() / 2.0;
        double    y    =    
            super.getBounds2D().getY() + super.getBounds2D().getHeight()/ 2.0;

        Point2D.Double src = 
            new Point2D.Double(0,0);
        Point2D.Double dst = 
            new Point2D.Double(0,0);
        // Origin of the label transform: where the text starts after rotation and alignment shift.
        _labelInfo._labelTransform.transform(src, dst);

        double x1 = dst.getX();
        double y1 = dst.getY();

        double    xe    =    x1 + Math.cos(_labelInfo._labelAngle) * _labelInfo._labelWidth;
        double    ye    =    y1 + Math.sin(_labelInfo._labelAngle) * _labelInfo._labelWidth;

        // len starts as the full length of the label segment and is reduced by the space the
        // alignment leaves before the text.
        double      len   =   Point2D .distance(
                getPathPoint(_labelInfo._labelSegmentStartPoint).getX(),
                getPathPoint(_labelInfo._labelSegmentStartPoint).getY(),
                getPathPoint(_labelInfo._labelSegmentEndPoint).getX(),
                getPathPoint(_labelInfo._labelSegmentEndPoint).getY());
        boolean shouldUpdate = false;
        float mul = 0.0f;

        // The full font is restored first, so each fit starts again from the user's size.
        _labelInfo._currentFont = getLabelFont();
        short labelPos = getLabelPosition();
        short labelHAlign = getLabelHAlign();
        short labelVAlign = getLabelVAlign();

        // Which cases shorten len depends on whether getLabelXYAngle turned the label, since that
        // swaps left and right alignment.
        if (!_invert) {
            if ((labelPos == LABEL_POSITION_POINT1)  &&
                    (labelHAlign == LABEL_HALIGN_LEFT)  &&
                        (_dx >= 0)) {
                len = len - _dx;
                shouldUpdate = true;
            }
            if ((labelPos == LABEL_POSITION_POINT2)  &&
                    (labelHAlign == LABEL_HALIGN_RIGHT)  &&
                        (_dx <= _labelInfo._labelWidth)) {
                len = len - _labelInfo._labelOffsetX;
                shouldUpdate = true;
            }
            // At the centre only half the segment is available on the aligned side.
            if (labelPos == LABEL_POSITION_CENTER) {
                if ((labelHAlign == LABEL_HALIGN_LEFT)  &&
                        (_dx >= 0)) {
                    len = len/2.0 - _dx;
                }
                if ((labelHAlign == LABEL_HALIGN_RIGHT)  &&
                        (_dx <= _labelInfo._labelWidth)) {
                    len = len/ 2.0 - _labelInfo._labelOffsetX;
                }

                shouldUpdate = true;
            }
        } else {
            if ((labelPos == LABEL_POSITION_POINT1)  &&
                    (labelHAlign == LABEL_HALIGN_LEFT)  &&
                        (_dx <= _labelInfo._labelWidth)) {
                len = len - _labelInfo._labelOffsetX;
                shouldUpdate = true;
            }
            if ((labelPos == LABEL_POSITION_POINT2)  &&
                    (labelHAlign == LABEL_HALIGN_RIGHT)  &&
                        (_dx >= 0)) {
                len = len - _dx;
                shouldUpdate = true;
            }
            if (labelPos == LABEL_POSITION_CENTER) {
                if ((labelHAlign == LABEL_HALIGN_LEFT)  &&
                        (_dx <= _labelInfo._labelWidth)) {
                    len = len/2.0 - _labelInfo._labelOffsetX;
                }
                if ((labelHAlign == LABEL_HALIGN_RIGHT)  &&
                        (_dx >= 0)) {
                    len = len/ 2.0 - _dx;
                }

                shouldUpdate = true;
            }
        }

        if (shouldUpdate) {
            // Font size scaled by available length over the full-size width plus 5: a 12 point
            // label 100 wide on 80 units of length gives 12 * 80 / 105, about 9.1 points.
            mul = (float) ((getLabelFont().getSize()*len)/(_originalW+5));
            // Below FONT_LIMIT, 2 points, the label is hidden by setting the current font to null,
            // which paintElement and getLabelXYAngle both check.
            if (mul < FONT_LIMIT) {
                // Too small to be drawn: hide the label.
                mul = 0;
                _labelInfo._currentFont = null;
                return;
            } else {
                // The font is never enlarged beyond its set size.
                if (mul > getLabelFont().getSize())
                    _labelInfo._currentFont = getLabelFont();
                else
                    _labelInfo._currentFont = getLabelFont().deriveFont(mul);
            }

            FontRenderContext frc = new FontRenderContext(null,
                                                          _labelInfo._labelAntialiased,
                                                          false);
            // Width and height are measured again at the new size so getLabelXYAngle aligns the
            // scaled text.
            Rectangle2D layout    =    _labelInfo._currentFont.getStringBounds(getLabel(), frc);
            _labelInfo._labelWidth =  layout.getWidth();
            _labelInfo._labelHeight = layout.getHeight();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Recomputes the label layout and notifies the geometry change.<p>
     */
    public
    void updateLabel()  {
        // Without label text there is nothing to lay out and no event is fired.
        if ((_labelInfo == null) || (_labelInfo._label == null) ||
                (_labelInfo._label.length() == 0)) return;

        // Old bounds are taken before the change so listeners can repaint the area the label
        // leaves.
        Rectangle2D oldBounds = getStrokedBounds2D();
        // Fitting comes first because getLabelXYAngle uses the width and font fitLabel leaves
        // behind.
        fitLabel();
        getLabelXYAngle();

        fireComponentMorphed(oldBounds);
    }

    /**
     * Paints this link and its label if any.<p>
     */
    protected
    void paintElement(Graphics2D g) {
        // Bounds cleared by pathUpdated or an ancestor change trigger a new fit and layout before
        // painting.
        if ((_labelInfo != null) && (_labelInfo._label != null) &&
                (_labelInfo._label.length() > 0) && (_labelInfo._labelBounds == null)) {
        	fitLabel();
        	getLabelXYAngle();
        }

        // Links to non zoomable components must follow zoom changes.
        if (getStartOnBorder() && getGraph() != null && (getGraph().getViewCount() > 0)   &&
            (getGraph().getView(0) != null) && (getGraph().getView(0).getZoomFactor() != _previousZoom)
            && (!(getHandle1().getComponent().isZoomable()) || !(getHandle2().getComponent().isZoomable()))
            && !(getParent() instanceof LxAbstractGroup))
        	fireComponentMoved((Point2D)getLocation().clone());
        
		if (_labelInfo != null){
			// Text antialiasing follows the shape antialiasing.
			Object antialias = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

			if (antialias == RenderingHints.VALUE_ANTIALIAS_ON)
				_labelInfo._labelAntialiased = true;
			else
				_labelInfo._labelAntialiased = true;

			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					(antialias == RenderingHints.VALUE_ANTIALIAS_ON) ?
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON :
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		}
        
        // A theme without shapes falls back to the superclass stroke drawing.
        if (isCustomLink() && (_customDrawInfo._shapes != null))
            paintCustomLink(g);
        else
            super .paintElement(g);

        if (_labelInfo == null) return;
        // The label is drawn only with text, visibility, at least two points and a font of at
        // least FONT_LIMIT points.
        if ((_labelInfo._label == null) || !isLabelVisible() ||
                (getPathPointCount() < 2) || (_labelInfo._currentFont == null)
                                                || (_labelInfo._currentFont.getSize() < FONT_LIMIT))
            return;

        g.setFont(_labelInfo._currentFont);
        // Rotated labels are painted with the copy of the label colour whose alpha is 254,
        // horizontal ones with the opaque colour.
        if (_labelInfo._labelAngle != 0) {
            g.setPaint(_labelInfo._labelColorTransp);
        }
        else {
            g.setPaint(_labelInfo._labelColor);
        }
        // Rotate about the anchor, move to it, apply the alignment shift, draw at the origin, then
        // undo the three steps in reverse order so the graphics transform is left as it was.
        g.rotate(_labelInfo._labelAngle, _labelInfo._labelX, _labelInfo._labelY);
        g.translate(_labelInfo._labelX, _labelInfo._labelY);
        g.translate(_dx, _dy);
        g.drawString(_labelInfo._label, 0, 0);
        g.translate(- _dx, - _dy);
        g.translate(- _labelInfo._labelX, - _labelInfo._labelY);
        g.rotate(- _labelInfo._labelAngle, _labelInfo._labelX, _labelInfo._labelY);
    }

    /**
     * Sets this link label to specified text.<p>
     *
     * @param l the string to display as the link label, <code>null</code>
     *          to remove the label
     */
    public
    void setLabel(String l) {
        // null drops all label settings, not just the text, so font, colour and alignments return
        // to their defaults.
        if (l == null) {
            _labelInfo      =    null;
            _originalW      =    0.0;

            fireComponentMorphed(getStrokedBounds2D());
            return;
        }
        
        if (_labelInfo == null)     _labelInfo = new LabelInfo();
        // An empty string clears the text but keeps the other label settings.
        if (l.length() > 0) _labelInfo._label = l;
        else _labelInfo._label     =    null;
        
        if (_labelInfo._label != null) {
            // Measured with the full label font; _originalW keeps that width for fitLabel.
            FontRenderContext frc = new FontRenderContext(null,
                                                          _labelInfo._labelAntialiased,
                                                          false);
            TextLayout      layout    =    new TextLayout(_labelInfo._label,
                                        _labelInfo._labelFont, frc);
            _labelInfo      .    _labelDescent         =    layout.getDescent();
            _labelInfo      .    _labelWidth           =    layout.getBounds()
                                                                  .getWidth();
            _originalW  =   _labelInfo._labelWidth;
            _labelInfo      .    _labelHeight          =    layout.getBounds()
                                                                  .getHeight();
        }
        else {
            _labelInfo._labelBounds       =    null;
            _originalW    = 0.0;
        }
        // A fresh transform, filled in by getLabelXYAngle through updateLabel.
        _labelInfo      .    _labelTransform       =    new AffineTransform();

        updateLabel();
    }

    /**
     * Returns this link label or null if none is defined.<p>
     *
     * @return          this link label or <code>null</code> if none is defined
     */
    public
    String getLabel() {
        if (_labelInfo != null)    return _labelInfo._label;

        return null;
    }

    /**
     * Sets the color used to paint label of this link.<p>
     *
     * @param c the label color; <code>null</code> is ignored
     */
    public
    void setLabelColor(Color c) {
        // null is ignored, leaving the current colour.
        if (c == null) return;

        if (_labelInfo    ==   null) _labelInfo = new LabelInfo();
        _labelInfo._labelColor         =    c;

        // Used for rotated labels: see paintElement().
        _labelInfo._labelColorTransp    =    new Color(c.getRed(), c.getGreen(),
                                                  c.getBlue(), 254);
        // updateLabel returns at once if no text is set.
        updateLabel();
    }

    /**
     * Returns the color used to paint label of this link or
     * <code>Color.black</code> if none is set.<p>
     *
     * @return          the color used to paint label of this link or
     *                  <code>Color.black</code> if none is set
     */
    public
    Color getLabelColor() {
        if (_labelInfo != null)     return _labelInfo._labelColor;

        return Color.black;
    }

    /**
     * Sets this link label font to specified font.<p>
     *
     * @param f the label font
     */
    public
    void setLabelFont(Font f) {
        if (_labelInfo == null)     _labelInfo     =   new LabelInfo();

        // The current font is reset to the full font, undoing any fitting; no relayout happens
        // here, so callers such as readFromJLX's post-processing call updateLabel afterwards.
        _labelInfo._labelFont = f;
        _labelInfo._currentFont = f;

        // Cached sizes are measured again only when both a font and label text exist.
        if ((_labelInfo._labelFont != null) && (_labelInfo._label != null)  &&
            (_labelInfo._label.length() > 0)) {
            FontRenderContext frc = new FontRenderContext(null,
                                                          _labelInfo._labelAntialiased,
                                                          false);
            TextLayout      layout    =    new TextLayout(_labelInfo._label,
                                                     _labelInfo._labelFont,
                                                     frc);
            // Update cached values
            _labelInfo._labelDescent       =    layout.getDescent();
            _labelInfo._labelWidth         =    layout.getBounds().getWidth();
            _originalW    =   _labelInfo._labelWidth;
            _labelInfo._labelHeight        =    layout.getBounds().getHeight();
            _labelInfo._currentFont        =    _labelInfo._labelFont;
        }
        else {
            // Without text or font the cached box and full width are cleared.
            _labelInfo._labelBounds       =    null;
            _originalW    = 0.0;
        }
    }

    /**
     * Returns this link label font.<p>
     *
     * @return          this link label font
     */
    public
    Font getLabelFont() {
        if (_labelInfo != null)     return _labelInfo._labelFont;

        return Lx.getDefaultFont();
    }

    /**
     * Sets this link label position to specified value.<p>
     *
     * @param s the label position, one of <code>LABEL_POSITION_POINT1</code>,
     *          <code>LABEL_POSITION_CENTER</code> or
     *          <code>LABEL_POSITION_POINT2</code>
     */
    public
    void setLabelPosition(short s) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();

        // Unknown values fall back to centre: 7 becomes LABEL_POSITION_CENTER. No relayout happens
        // here.
        if ((s != LABEL_POSITION_POINT1) && (s != LABEL_POSITION_CENTER) &&
                (s != LABEL_POSITION_POINT2))
            _labelInfo._labelPosition = LABEL_POSITION_CENTER;
        else _labelInfo._labelPosition = s;
    }

    /**
     * Returns this link label position.<p>
     *
     * @return          this link label position, one of
     *                  <code>LABEL_POSITION_POINT1</code>,
     *                  <code>LABEL_POSITION_CENTER</code> or
     *                  <code>LABEL_POSITION_POINT2</code>
     */
    public
    short getLabelPosition() {
        // Centre without LabelInfo.
        if (_labelInfo != null)     return _labelInfo._labelPosition;

        return LABEL_POSITION_CENTER;
    }

    /**
     * Sets this link label vertical alignment to specified value.<p>
     *
     * @param s the label vertical alignment, one of
     *          <code>LABEL_VALIGN_BOTTOM</code>,
     *          <code>LABEL_VALIGN_CENTER</code> or
     *          <code>LABEL_VALIGN_TOP</code>
     */
    public
    void setLabelVAlign(short s) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();

        // Unknown values become centre, whereas the getter's default without LabelInfo is bottom.
        if ((s != LABEL_VALIGN_TOP) && (s != LABEL_VALIGN_BOTTOM) &&
                (s != LABEL_VALIGN_CENTER))
          _labelInfo._labelVAlign = LABEL_VALIGN_CENTER;
        else _labelInfo._labelVAlign = s;
    }

    /**
     * Returns this link label vertical alignment.<p>
     *
     * @return          this link label vertical alignment, one of
     *                  <code>LABEL_VALIGN_BOTTOM</code>,
     *                  <code>LABEL_VALIGN_CENTER</code> or
     *                  <code>LABEL_VALIGN_TOP</code>
     */
    public
    short getLabelVAlign() {
        if (_labelInfo != null)    return _labelInfo._labelVAlign;

        return LABEL_VALIGN_BOTTOM;
    }

    /**
     * Sets this link label horizontal alignment to specified value.<p>
     *
     * @param s the label horizontal alignment, one of
     *          <code>LABEL_HALIGN_LEFT</code>,
     *          <code>LABEL_HALIGN_CENTER</code> or
     *          <code>LABEL_HALIGN_RIGHT</code>
     */
    public
    void setLabelHAlign(short s) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();

        // Unknown values become centre, which is also the getter's default.
        if ((s != LABEL_HALIGN_LEFT) && (s != LABEL_HALIGN_RIGHT) &&
                (s != LABEL_HALIGN_CENTER))
            _labelInfo._labelHAlign = LABEL_HALIGN_CENTER;
        else _labelInfo._labelHAlign = s;
    }

    /**
     * Returns this link label horizontal alignment.<p>
     *
     * @return          this link label horizontal alignment, one of
     *                  <code>LABEL_HALIGN_LEFT</code>,
     *                  <code>LABEL_HALIGN_CENTER</code> or
     *                  <code>LABEL_HALIGN_RIGHT</code>
     */
    public
    short getLabelHAlign() {
        if (_labelInfo != null)    return _labelInfo._labelHAlign;

        return LABEL_HALIGN_CENTER;
    }

    /**
     * Sets this link label orientation to specified value.<p>
     *
     * @param s the label orientation, one of
     *          <code>LABEL_ORIENTATION_HORIZONTAL</code>,
     *          <code>LABEL_ORIENTATION_ROTATED</code>
     */
    public
    void setLabelOrientation(short s) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();
        // The angle is reset to 0 until the next layout, and unknown values become horizontal.
        _labelInfo._labelAngle =   0.0;
        if ((s != LABEL_ORIENTATION_HORIZONTAL) &&
                (s != LABEL_ORIENTATION_ROTATED))
            _labelInfo._labelOrientation = LABEL_ORIENTATION_HORIZONTAL;
        else
            _labelInfo._labelOrientation = s;
    }

    /**
     * Returns this link label orientation.<p>
     *
     * @return          This link label orientation. One of
     *                  <code>LABEL_ORIENTATION_HORIZONTAL</code>,
     *                  <code>LABEL_ORIENTATION_ROTATED</code>.
     */
    public
    short getLabelOrientation() {
        if (_labelInfo != null)    return _labelInfo._labelOrientation;

        // Rotated without LabelInfo, even though a new LabelInfo may carry another value.
        return LABEL_ORIENTATION_ROTATED;
    }

    /**
     * Sets whether a rotated label is turned so that it is never upside down.<p>
     *
     * @param b         <code>true</code> to keep the label readable
     */
    void setLabelAlwaysReadable(boolean b) {
        // Read by getLabelXYAngle for rotated labels only.
        if (_labelInfo == null)     _labelInfo = new LabelInfo();
        _labelInfo._labelAlwaysReadable = b;
    }

    /**
     * Returns whether a rotated label is turned so that it is never upside down.<p>
     *
     * @return          <code>true</code> if the label is kept readable
     */
    boolean isLabelAlwaysReadable() {
        if (_labelInfo != null)    return _labelInfo._labelAlwaysReadable;

        return true;
    }

    /**
     * Sets this link label segment to specified value. Values out of the
     * path range select segment 1.<p>
     *
     * @param s the label segment used to position label
     */
    public
    void setLabelSegment(int s) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();

        // Segments are numbered from 1; values outside 1 to getPathSegmentCount() - 1 become 1.
        // With 3 segments, 2 is kept and 3 becomes 1.
        if ((s <= 0) || (s >= getPathSegmentCount()))
            _labelInfo._labelSegment = 1;
        else _labelInfo._labelSegment = s;

        //
        // Computing points between which to position label.
        //
        _labelInfo._labelSegmentStartPoint  =   _labelInfo._labelSegment - 1;
        // Segment s runs from path point s - 1 to point s; segment 2 uses points 1 and 2.
        _labelInfo._labelSegmentEndPoint    =   _labelInfo._labelSegment;
    }

    /**
     * Returns this link label segment.
     *
     * @return          this link label segment
     */
    public
    int getLabelSegment() {
        if (_labelInfo != null)    return _labelInfo._labelSegment;

        return 1;
    }

    /**
     * Sets whether this link label is scaled down to fit the link.<p>
     *
     * @param b         <code>true</code> if label should be adjusted to fit
     *                  link
     */
    public
    void setLabelFitToLink(boolean b) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();

        // Read by fitLabel, which acts only for rotated labels.
        _labelInfo._labelFitToLink = b;
    }

    /**
     * Returns whether this link label is scaled down to fit the link.<p>
     *
     * @return          The link fit property
     */
    public
    boolean isLabelFitToLink() {
        if (_labelInfo != null)    return _labelInfo._labelFitToLink;

        return false;
    }

    /**
     * Sets this link so that it doesn't start inside the component it is linked to
     * but on its borders.<p>
     *
     * @param b         sets whether link should start on component border if
     *                  <code>true</code> or originate from handle center
     */
    public
    void setStartOnBorder(boolean b) {
        // The flag is stored even without handles; ends move only when both handles exist.
        _startOnBorder = b;
        if ((_h1 == null)    ||    (_h2 == null)) return;

        // Both ends are recomputed, because each border point depends on the line to the other
        // end.
        if (_startOnBorder) {
            Point2D p = computeLinkStart(_h1);
            replacePath(p.getX(), p.getY(), 0);
            Point2D pp = computeLinkStart(_h2);
            replacePath(pp.getX(), pp.getY(), getPathPointCount() - 1);
        }
        else {
            // Switching off puts the ends back on the handle centres.
            Point2D    pp = _toAbsolute(_h1);
            replacePath(pp.getX(), pp.getY(), 0);
            pp = _toAbsolute(_h2);
            replacePath(pp.getX(), pp.getY(), getPathPointCount() - 1);
        }

    	if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL)
            orthogonalize();
        
        if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
                (getGraph().getView(0) != null))
            _previousZoom = getGraph().getView(0).getZoomFactor();
        
        // The label follows the moved ends.
        updateLabel();
    }

    /**
     * Returns whether this link starts on component borders or
     * from handle centers.<p>
     *
     * @return          The link start on border property
     */
    public
    boolean getStartOnBorder() {
        return _startOnBorder;
    }

    /**
     * Computes the intersections of both link ends with their
     * components.<p>
     *
     * @param p1 receives the first intersection
     * @param p2 receives the second intersection
     */
    public
    void getIntersection(Point2D p1, Point2D p2) {
    	// Requires both handles; each point equals its handle position when that handle is not
    	// handle 0 of its component.
    	p1.setLocation(computeLinkStart(_h1));
    	p2.setLocation(computeLinkStart(_h2));
    }

    /**
     * Computes where the link starts on the border of the component of the
     * given handle. Only links attached to the first handle of a component
     * start on its border; others start on the handle.<p>
     *
     * @param linkHandle the handle the link end is attached to
     *
     * @return the location of the link end
     */
    private
    Point2D computeLinkStart(LxHandle linkHandle) {
        // xx1 and yy1 receive the border point, written into tmpP12 at the end.
        double    xx1    =    0.0;
        double    yy1    =    0.0;

        // Default result: the handle position itself, returned unchanged when the handle is not
        // handle 0 of its component.
        Point2D tmpP12 = _toAbsolute(linkHandle);
        double  zoom1 = 1.0;
        double  zoom2 = 1.0;
        
        // Non zoomable components keep their size on screen.
        if (!(getGraph() == null  ||  (getGraph().getViewCount() <=0)    ||
                getGraph().getView(0) == null)) {
            // zoom1 and zoom2 stay 1 for zoomable components or without a view; otherwise sizes
            // are divided by the zoom, so at zoom 2 a non-zoomable box 40 wide counts as 20.
            if (!_h1.getComponent().isZoomable())
            	zoom1 = getGraph().getView(0).getZoomFactor();
            
            if (!_h2.getComponent().isZoomable())
            	zoom2    =    getGraph().getView(0).getZoomFactor();
        }

        LxComponent linkC = linkHandle.getComponent();
        LxComponent c0 = _h1.getComponent();
        LxComponent c1 = _h2.getComponent();
        Point2D p = _toAbsolute(linkC);
        // Handle position with the component size scaled by zoom1; used below as the point from
        // which intersection distances are measured.
        double x = p.getX() + linkC.getCenterX() + 
					linkHandle.getCenterX() * linkC.getWidth() / zoom1;
        double y = p.getY() + linkC.getCenterY() + 
					linkHandle.getCenterY() * linkC.getHeight() / zoom1;
        // Zoom of the component this end belongs to, used to scale its outline.
        double ratMax = ((linkHandle == _h1) ? zoom1 : zoom2);
        
        // xx2, yy2 and xx3, yy3 are the two handle positions; the line between them is what gets
        // cut against the outline.
        Point2D tmpP01 = _toAbsolute(c0);
        double xx2 = tmpP01.getX() + c0.getCenterX() + 
        			_h1.getCenterX() * c0.getWidth() / zoom1;
        double yy2 = tmpP01.getY() + c0.getCenterY() + 
        			_h1.getCenterY() * c0.getHeight() / zoom1;

        Point2D tmpP02 = _toAbsolute(c1);
        double xx3 = tmpP02.getX() + c1.getCenterX() + 
			_h2.getCenterX() * c1.getWidth() / zoom2;
        double yy3 = tmpP02.getY() + c1.getCenterY() + 
			_h2.getCenterY() * c1.getHeight() / zoom2;

        // Only an end attached to handle 0 of its component is moved onto the border.
        if (linkHandle == linkC.getHandle(0)) {
    	
        	double pp1_x = 0;
        	double pp1_y = 0;
        	
        	double pp2_x = 0;
        	double pp2_y = 0;
        	
        	// pp1 is the start's neighbour and pp2 the end's; with two points they are the
        	// opposite ends.
        	if (getPathPointCount() >= 2) {
        	    pp1_x    =    getPathPoint(1).getX();
        		pp1_y    =    getPathPoint(1).getY();
        		pp2_x    =    getPathPoint(getPathPointCount() - 2).getX();
        		pp2_y    =    getPathPoint(getPathPointCount() - 2).getY();
        	}
        
			// Automatic orthogonal links leave the component through
			// the middle of one of its sides.
			if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) {
	    		// Filled by getDirectionForOrthogonalLink with 0 right, 1 up, 2 left or 3 down for
	    		// each end.
	    		int [] path = new int [] {-1, -1};
	        	getDirectionForOrthogonalLink(path);
				
				int pathStart = path[0], pathEnd = path[1];
				
	        	// Side midpoints from the component's own position and size: direction 0 uses the
	        	// right side, 1 the top, 2 the left and 3 the bottom.
	        	double xAnchor = linkHandle.getComponent().getCenterX();
				double yAnchor = linkHandle.getComponent().getCenterY();
				double xAnchorMin = linkHandle.getComponent().getX();
				double yAnchorMin = linkHandle.getComponent().getY();
				double xAnchorMax = xAnchorMin + 
					linkHandle.getComponent().getWidth();
				double yAnchorMax = yAnchorMin +
					linkHandle.getComponent().getHeight();
				
				if (linkHandle == _h1) {
					switch(pathStart) {	       			
						case 0 :
							pp1_x = xAnchorMax;
							pp1_y = yAnchor;
							break;
						case 1 :
							pp1_x = xAnchor;
							pp1_y = yAnchorMin;
							break;
						case 2 :
							pp1_x = xAnchorMin;
							pp1_y = yAnchor;
							break;
						case 3 :
							pp1_x = xAnchor;
							pp1_y = yAnchorMax;
							break;
					}
				}
				else if (linkHandle == _h2) {
					switch(pathEnd) {	       			
						case 0 :
							pp2_x = xAnchorMax;
							pp2_y = yAnchor;
							break;
						case 1 :
							pp2_x = xAnchor;
							pp2_y = yAnchorMin;
							break;
						case 2 :
							pp2_x = xAnchorMin;
							pp2_y = yAnchor;
							break;
						case 3 :
							pp2_x = xAnchor;
							pp2_y = yAnchorMax;
							break;
					}
				}
			}

			// With the segment method, the border is intersected with the
			// segment going to the neighbouring path point.
			if ((getIntersectionMethod() == LINK_INTERSECTION_SEGMENT) &&
					(getPathPointCount() > 2)) {
				// Path points are offset by this link's ancestor locations before replacing one
				// end of the reference line.
				Point2D origin = _toAbsolute(this);
				// For the start, the far end of the line becomes the neighbouring point, so the
				// border is cut where the first segment leaves; for the end, the near end is
				// replaced instead.
				if (linkHandle == _h1) {
					xx3 = origin.getX() + pp1_x;
					yy3 = origin.getY() + pp1_y;
				}
				else {
					xx2 = origin.getX() + pp2_x;
					yy2 = origin.getY() + pp2_y;
				}
			}
		
			if (linkC instanceof LxAbstractCircle) {
				// Half axes of the ellipse, scaled down by the zoom of this end's component.
				double w = linkC.getWidth() / 2.0 / ratMax;
				double h = linkC.getHeight() / 2.0 / ratMax;
		
				if (w != 0 && h != 0) {
					double dx = xx3 - xx2;
					double dy = yy3 - yy2;

					// Make the angle the ellipse parameter's angle.
					if (w != h) {
						// Scaling dx by h and dy by w makes atan2 return the ellipse parameter t
						// of x = w cos t, y = h sin t; for w 20, h 10 and direction (10,10) the
						// scaled vector is (100,200).
						dx *= h;
						dy *= w;
					}

					double dext;
					// The signs and the added pi make each end point toward the other end of the
					// reference line; y is subtracted below because screen y grows downward.
					if (linkHandle == _h2) {
						dext = Math.atan2(-dy, dx);
					} else {
						dext = Math.atan2(dy, -dx);
					}
					dext += Math.PI;

					xx1 = tmpP12.getX() + Math.cos(dext) * w;
					yy1 = tmpP12.getY() - Math.sin(dext) * h;
				}
				else {
					// A flat ellipse has no border to cut, so the handle position is kept.
					xx1 = tmpP12.getX();
					yy1 = tmpP12.getY();
				}
			} else if (linkC instanceof LxPathElement) {
				
				Point2D.Double newNearestPoint = new Point2D.Double();
				Vector          vectorOfPoints    =    new Vector();
				
				LxPathElement    g            =    (LxPathElement) linkC;
				double          xt            =    g.getCenterX();
				double          yt            =    g.getCenterY();

				Point2D[]      pathPoints = null;

				// Polylines and parallelograms use their own path points,
				// recentered on their bounds.
				if (    (linkC instanceof LxAbstractPolyline ) ||
						(linkC instanceof LxAbstractParallelogram )
						) {
					// Polyline and parallelogram points are shifted so their bounding-box middle
					// lines up with the element centre plus the ancestor offset.
					pathPoints = g.getPathPoints();

					double minX	=	xt + pathPoints[0].getX();
					double minY	=	yt + pathPoints[0].getY();
					double maxX	=	minX;
					double maxY	=	minY;

					for (int i=0; i<pathPoints.length; i++) {
						double    newX    =    xt + pathPoints[i].getX();
						double    newY    =    yt + pathPoints[i].getY();
						minX  =  ((newX < minX) ? newX : minX);
						minY  =  ((newY < minY) ? newY : minY);
						maxX  =  ((newX > maxX) ? newX : maxX);
						maxY  =  ((newY > maxY) ? newY : maxY);
					}

					// Middle of the points' bounding box; with points from x -10 to 30 around
					// centre 0 the middle is 10 and deltaX is -10.
					double    dx    =    (minX + maxX) / 2;
					double    dy    =    (minY + maxY) / 2;
					double    deltaX  =   xt - dx;
					double    deltaY  =   yt - dy;
					Point2D tmpP = _toAbsolute(linkC);
					for (int i=0; i<pathPoints.length; i++) {
						pathPoints[i].setLocation(
	                            (float) tmpP.getX() + deltaX + pathPoints[i].getX(),
	                            (float) tmpP.getY() + deltaY + pathPoints[i].getY()
	                    );
					}
				}
				else if (linkC instanceof LxPathElement) {
					// Other path elements use their flattened shape.
					Shape           origShape    =    g.getShape()[0];
					PathIterator    iter         =    origShape.getPathIterator(null);
					// Curves are split into line segments so the outline can be cut edge by edge.
					FlatteningPathIterator fpi  =   new FlatteningPathIterator(iter, 0.0);

					if (_temporaryVector == null) _temporaryVector = new Vector();
					else    _temporaryVector.clear();
					Vector pointsVector = _temporaryVector;

					while (!fpi.isDone()) {
						int            type  =   fpi.currentSegment(_coordsArray);
						// Only move and line points are kept; closing is handled by the isClosed
						// test below.
						switch (type) {
							case PathIterator.SEG_MOVETO:
							{
								Point2D.Double     p2d    =   new Point2D.Double(_coordsArray[0], _coordsArray[1]);
								pointsVector.add(p2d);
								break;
							}

							case PathIterator.SEG_LINETO:
							{
								Point2D.Double     p2d    =   new Point2D.Double(_coordsArray[0], _coordsArray[1]);
								pointsVector.add(p2d);
								break;
							}

						}
						fpi   .next();
					}
					
					pathPoints = new Point2D[pointsVector.size()];
					for(int i=0;i<pathPoints.length;i++)
						pathPoints[i]=(Point2D)pointsVector.get(i);
				}

				// Get all the intersections between the link line and the
				// element outline.
				if (pathPoints != null) {
					// Each outline edge from point i-1 to i is tested against the reference line,
					// with points scaled down by the zoom and offset by the element centre.
					for (int i=1; i<pathPoints.length; i++) {
						Point2D    ip    =    _getIntersection(xx2, yy2, xx3, yy3,
								xt + pathPoints[i-1].getX()/ratMax,
		                        yt + pathPoints[i-1].getY()/ratMax, 
		                        xt + pathPoints[i].getX()/ratMax,
		                        yt + pathPoints[i].getY()/ratMax,
		                        newNearestPoint);
		
						if (ip != null)    {
		                	vectorOfPoints.add(new Point2D.Double(ip.getX(), ip.getY()));
		                }
					}
		
					// Closed elements also get their closing edge from the last point back to the
					// first.
					if (g.isClosed()) {
						Point2D    ip    =    _getIntersection(xx2, yy2, xx3, yy3,
								xt + pathPoints[pathPoints.length-1].getX()/ratMax, 
								yt + pathPoints[pathPoints.length-1].getY()/ratMax, 
		                        xt + pathPoints[0].getX()/ratMax, 
		                        yt + pathPoints[0].getY()/ratMax, newNearestPoint);
		                if (ip != null) vectorOfPoints.add(new Point2D.Double(ip.getX(), ip.getY()));
					}
					
					// Use the intersection furthest from the handle.
					if (vectorOfPoints.size() > 0) {
						// nTemp starts at 0, so an intersection exactly at (x, y) is never chosen;
						// with hits at distances 5 and 12, the one at 12 wins.
						double nTemp = 0;
						for (int i = 0; i < vectorOfPoints.size(); i++) {
							Point2D tmp = (Point2D) vectorOfPoints.get(i);
							double distance = tmp.distance(x, y);
							if (distance > nTemp) {
					    		xx1 = tmp.getX();
					    		yy1 = tmp.getY();
					    		nTemp = distance;
					    	}
						}
					} else {
						// The line misses the outline: the handle position is kept.
						xx1    =    tmpP12.getX();
						yy1    =    tmpP12.getY();
					}
				} else {
					xx1    =    tmpP12.getX();
					yy1    =    tmpP12.getY();
				}
			} else { // Check for intersection with rectangular bounds 
				// Any other component is treated as its bounding box.
				Point2D.Double nearestPoint   = new Point2D.Double();

				Point2D    nearestP    =    null;
				Point2D    rp          =    _toAbsolute(linkC);
	            double w = linkC.getWidth() / ratMax;
	            double h = linkC.getHeight() / ratMax;

	            // Box of the component's size divided by its zoom, centred on its centre plus the
	            // ancestor offset.
	            double x0 = rp.getX() + linkC.getCenterX() - w/2.0;
	            double y0 = rp.getY() + linkC.getCenterY() - h/2.0;

	            // Edges are tried top, bottom, left, right, and the first edge hit is used rather
	            // than the nearest one.
	            if ((nearestP = _getIntersection(xx2, yy2, xx3, yy3, x0, y0, x0 + w, y0, 
	                    nearestPoint)) != null) {
	                xx1    =    nearestP.getX();
	                yy1    =    nearestP.getY();
	            }
	            else if ((nearestP = _getIntersection(xx2, yy2, xx3, yy3, x0, y0 + h, 
	                            x0 + w, y0 + h, nearestPoint)) != null) {
	                xx1    =    nearestP.getX();
	                yy1    =    nearestP.getY();
	            }
	            else if ((nearestP = _getIntersection(xx2, yy2, xx3, yy3, x0, y0, x0, 
	                            y0 + h, nearestPoint)) != null) {
	                xx1    =    nearestP.getX();
	                yy1    =    nearestP.getY();
	            }
	            else if ((nearestP = _getIntersection(xx2, yy2, xx3, yy3, x0 + w, y0, 
	                            x0 + w, y0 + h, nearestPoint)) != null) {
	                xx1    =    nearestP.getX();
	                yy1    =    nearestP.getY();
	            }
	            else {
	            	xx1    =    tmpP12.getX();
					yy1    =    tmpP12.getY();
		        }
	        }

	        // The handle position object is reused to return the border point.
	        tmpP12.setLocation(xx1, yy1);
        }

        return tmpP12;
    }

    /**
     * Returns the intersection of two segments.<p>
     *
     * @param l1_p1_x ... l2_p2_y the ends of segment 1 then of segment 2
     * @param outputPoint receives the intersection
     *
     * @return <code>outputPoint</code>, or <code>null</code> if the
     *         segments don't intersect
     */
    private
    Point2D  _getIntersection(double l1_p1_x, double l1_p1_y,
    						double l1_p2_x, double l1_p2_y,
                            double l2_p1_x, double l2_p1_y,
                            double l2_p2_x, double l2_p2_y,
                            Point2D outputPoint) {

        double ix, iy;
        double d, nx, ny;
        double ua, ub;
        
        // Parametric form: ua is the position along segment 1 and ub along segment 2, both between
        // 0 and 1 when the segments cross.
        nx =(l2_p2_x - l2_p1_x) * (l1_p1_y - l2_p1_y) - (l2_p2_y - l2_p1_y)
        	* (l1_p1_x - l2_p1_x);
        ny =(l1_p2_x - l1_p1_x) * (l1_p1_y - l2_p1_y) - (l1_p2_y - l1_p1_y)
        	* (l1_p1_x - l2_p1_x);
        d   =   (l2_p2_y - l2_p1_y) * (l1_p2_x - l1_p1_x) - (l2_p2_x - l2_p1_x)
                    * (l1_p2_y - l1_p1_y);
        // d is zero for parallel or collinear segments, which report no intersection.
        if (d != 0) {
            ua  =   nx / d;
            ub  =   ny / d;
            // Touching an endpoint counts since 0 and 1 are included; (0,0)-(10,0) and
            // (5,-5)-(5,5) give ua = ub = 0.5 and the point (5,0).
            if (ua >= 0 && ua <= 1.0 && ub >= 0 && ub <= 1.0) {
                ix  =   l1_p1_x + ua * (l1_p2_x - l1_p1_x);
                iy  =   l1_p1_y + ua * (l1_p2_y - l1_p1_y);
                outputPoint.setLocation(ix,iy);
                return outputPoint;
            }
        }

        return null;
    }

    /**
     * Sets the method used to compute the intersection of a link starting
     * on border with its component.<p>
     *
     * @param m the intersection method, one of
     *       <code>LINK_INTERSECTION_SEGMENT</code> or
     *       <code>LINK_INTERSECTION_DIRECT</code>
     */
    public
    void setIntersectionMethod(short m) {
        // Stored without checking; the ends are not recomputed here, only the label is laid out
        // again.
        _intersectionMethod = m;
        updateLabel();
    }

    /**
     * Returns the intersection method for this link.<p>
     *
     * @return the intersection method, one of
     *       <code>LINK_INTERSECTION_SEGMENT</code> or
     *       <code>LINK_INTERSECTION_DIRECT</code>
     */
    public
    short getIntersectionMethod() {
        return _intersectionMethod;
    }

    /**
     * Called when the poly path changed: the label layout is reset.<p>
     */
    public
    void pathUpdated() {
        // Any path change drops the cached label box so paintElement relays it, and refits the
        // font right away.
        super .pathUpdated();

        if (_labelInfo != null) {
            _labelInfo ._labelBounds    =   null;
            fitLabel();
        }
    }

    public static
    void setHandlesIgnored(boolean b) {
        // Static, so it applies to every link at once.
        _handlesIgnored = b;
    }

    public static
    boolean isHandlesIgnored() {
        return _handlesIgnored;
    }

    /**
     * Sets the horizontal offset of this link label.<p>
     */
    public
    void setLabelOffsetX(double d) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();
        // Left gap for left alignment and right gap for right alignment; it takes effect at the
        // next label layout.
        _labelInfo._labelOffsetX = d;
    }

    public
    double getLabelOffsetX() {
        // 0 without LabelInfo.
        if (_labelInfo != null)    return _labelInfo._labelOffsetX;

        return 0.0;
    }

    /**
     * Sets the vertical offset of this link label.<p>
     */
    public
    void setLabelOffsetY(double d) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();
        // Gap below or above the line for bottom and top alignment; it takes effect at the next
        // label layout.
        _labelInfo._labelOffsetY = d;
    }

    public
    double getLabelOffsetY() {
        // 0 without LabelInfo.
        if (_labelInfo != null)    return _labelInfo._labelOffsetY;

        return 0.0;
    }

    /**
     * Shows or hides this link label.<p>
     */
    public
    void setLabelVisible(boolean b) {
        if (_labelInfo == null)     _labelInfo = new LabelInfo();
        // Read by paintElement, fitLabel and the label hit test.
        _labelInfo._labelVisible = b;
    }

    public
    boolean isLabelVisible() {
        // Visible without LabelInfo.
        if (_labelInfo != null)    return _labelInfo._labelVisible;

        return true;
    }

    /**
     * Returns <code>true</code> if the visible label intersects the given area.<p>
     */
    public
    boolean interectsLabel(double x, double y, double width, double height) {
        // Uses cached bounds, so before the first layout the label reports no hit.
        if ((_labelInfo != null) && (_labelInfo._label != null) &&
                (_labelInfo._label.length() > 0) &&
                (_labelInfo._labelBounds != null) && isLabelVisible())
            return _labelInfo._labelBounds.intersects(x, y, width, height);

        return false;
    }

    /**
     * Returns the bounds of the label, or <code>null</code> if there is none.<p>
     */
    public
    Rectangle2D getLabelBounds() {
        // The returned box may still be null until a layout has been done.
        if ((_labelInfo != null) && (_labelInfo._label != null) &&
                (_labelInfo._label.length() > 0))
            return _labelInfo._labelBounds;

        return null;
    }

    private
    void _attachListeners() {
        // A link without a parent does not follow its handles.
        if (getParent() == null)    return;

        // The component listener differs per end, while the ancestor and handle listeners are the
        // same object on both.
        if (_h1 != null) {
            _h1.getComponent().addComponentListener(_l1);
            _h1.addHandleListener(_l3);
            _h1.getComponent().addAncestorListener(_lstnr);
        }
        if (_h2 != null) {
            _h2.getComponent().addComponentListener(_l2);
            _h2.addHandleListener(_l3);
            _h2.getComponent().addAncestorListener(_lstnr);
        }
    }

    private
    void _detachListeners() {
        // Removes exactly what _attachListeners adds, using the current handles, so it must run
        // before they are replaced.
        if (_h1 != null) {
            _h1.getComponent().removeComponentListener(_l1);
            _h1.removeHandleListener(_l3);
            _h1.getComponent().removeAncestorListener(_lstnr);
        }
        if (_h2 != null) {
            _h2.getComponent().removeComponentListener(_l2);
            _h2.removeHandleListener(_l3);
            _h2.getComponent().removeAncestorListener(_lstnr);
        }
    }

    /**
     * Listeners are only attached while this link has a parent.<p>
     */
    void _notifyParentChanged(LxContainer c) {
        // Attaches or detaches depending on whether a parent is present now.
        if (getParent() == null)
            _detachListeners();
        else
            _attachListeners();
    }

    /**
     * Sets the minimum length of the segments created by automatic
     * orthogonal routing.<p>
     */
    public
    void setMinimumSegmentLength(int l) {
        // Takes effect at the next orthogonalize.
        _minSegSize = l;
    }

    public
    int getMinimumSegmentLength() {
        // 20 unless set otherwise.
        return _minSegSize;
    }

    /**
     * Computes the directions in which the link leaves each of its
     * components: 0 right, 1 up, 2 left, 3 down.<p>
     *
     * @param dirs receives the start direction then the end direction
     */
    private
    void getDirectionForOrthogonalLink(int [] dirs) {
        // Handle centres are relative to the component centre; the two diagonals through it split
        // the plane into the four sides.
        double cx = _h1.getCenterX();
        double cy = _h1.getCenterY();

        // Both |cx - cy| and |cx + cy| near 0 means both coordinates are near 0: the handle sits
        // at the component centre.
        if ((Math.abs(cx - cy) < 0.001) && (Math.abs(cx + cy) < 0.001)) {
            // Center handle: head towards the other end.
            Point2D from = _toAbsolute(_h1);
            Point2D to = _toAbsolute(_h2);
            double dx = to.getX() - from.getX();
            double dy = to.getY() - from.getY();
            // The side comes from the direction to the other end, compared with both diagonals:
            // toward (50,10) dx is not below dy or -dy, giving 0, right; toward (0,-30) only dx <
            // -dy holds, giving 1, up.
            if (dx < dy)
                dirs[0] = (dx < -dy) ? 2 : 3;
            else
                dirs[0] = (dx < -dy) ? 1 : 0;
        }
        else if (!(Math.abs(cx - cy) < 0.001) && !(Math.abs(cx + cy) < 0.001)) {
            // Leave through the side the handle lies on.
            boolean underDiagonal = cx < cy;
            // A handle at (0.5, 0.1) is above neither diagonal test and gives 0, right; at (0,
            // -0.5) only cx < -cy holds and gives 1, up.
            boolean underAntiDiagonal = cx < -cy;
            if (underDiagonal)
                dirs[0] = underAntiDiagonal ? 2 : 3;
            else
                dirs[0] = underAntiDiagonal ? 1 : 0;
        }
        else {
            // Corner handle: leave vertically.
            dirs[0] = (cy < 0.0) ? 1 : 3;
        }

        // Same rules for the end handle, with the direction taken toward the start.
        cx = _h2.getCenterX();
        cy = _h2.getCenterY();

        if ((Math.abs(cx - cy) < 0.001) && (Math.abs(cx + cy) < 0.001)) {
            Point2D from = _toAbsolute(_h2);
            Point2D to = _toAbsolute(_h1);
            double dx = to.getX() - from.getX();
            double dy = to.getY() - from.getY();
            if (dx < dy)
                dirs[1] = (dx < -dy) ? 2 : 3;
            else
                dirs[1] = (dx < -dy) ? 1 : 0;
        }
        else if (!(Math.abs(cx - cy) < 0.001) && !(Math.abs(cx + cy) < 0.001)) {
            boolean underDiagonal = cx < cy;
            boolean underAntiDiagonal = cx < -cy;
            if (underDiagonal)
                dirs[1] = underAntiDiagonal ? 2 : 3;
            else
                dirs[1] = underAntiDiagonal ? 1 : 0;
        }
        else {
            dirs[1] = (cy < 0.0) ? 1 : 3;
        }
    }

    /**
     * Recomputes the whole path as horizontal and vertical segments
     * between both ends.<p>
     */
    private
    void orthogonalize() {
        // Path replacements below are internal.
        _fireEvents = false;

        // dirs receives the side each end leaves by: 0 right, 1 up, 2 left, 3 down. An odd sum
        // means one end is horizontal and the other vertical.
        int [] dirs = new int [] {-1, -1};
        getDirectionForOrthogonalLink(dirs);
        int start = dirs[0];
        int end = dirs[1];

        // Only the two ends are kept; every inner point is replaced.
        Point2D p0 = getPathPoint(0);
        Point2D p1 = getPathPoint(getPathPointCount() - 1);

        if ((start + end) % 2 != 0) {
            // One end is horizontal, the other vertical.
            if ((start != 0) && (start != 2)) {
                // A single corner works only if the end lies at least _minSegSize beyond the start
                // in its leaving direction and on the side the end's own direction faces;
                // otherwise a five-point detour is built.
                boolean detour =
                       (start == 1 && p1.getY() > p0.getY() - _minSegSize)
                    || (start == 3 && p1.getY() < p0.getY() + _minSegSize)
                    || (start == 1 && end == 0 && p1.getX() > p0.getX())
                    || (start == 1 && end == 2 && p1.getX() < p0.getX())
                    || (start == 3 && end == 0 && p1.getX() > p0.getX())
                    || (start == 3 && end == 2 && p1.getX() < p0.getX());

                if (!detour) {
                    // One corner below or above the start: from (0,0) leaving down to (40,60)
                    // entered from the left gives (0,0), (0,60), (40,60).
                    setPath(new double[] {p0.getX(), p0.getY(), p0.getX(), p1.getY(),
                            p1.getX(), p1.getY()});
                }
                else {
                    // Zeros keep the point count at five; replacePath then sets the three inner
                    // points.
                    setPath(new double[] {p0.getX(), p0.getY(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                            p1.getX(), p1.getY()});
                    if (start == 1) {
                        if (end == 0) {
                            // Up by _minSegSize, across to a column _minSegSize right of the end,
                            // then down or up to the end's height.
                            replacePath(p0.getX(), p0.getY() - _minSegSize, 1);
                            replacePath(p1.getX() + _minSegSize, p0.getY() - _minSegSize, 2);
                            replacePath(p1.getX() + _minSegSize, p1.getY(), 3);
                        }
                        else if (end == 2) {
                            replacePath(p0.getX(), p0.getY() - _minSegSize, 1);
                            replacePath(p1.getX() - _minSegSize, p0.getY() - _minSegSize, 2);
                            replacePath(p1.getX() - _minSegSize, p1.getY(), 3);
                        }
                    }
                    else if (start == 3) {
                        if (end == 0) {
                            replacePath(p0.getX(), p0.getY() + _minSegSize, 1);
                            replacePath(p1.getX() + _minSegSize, p0.getY() + _minSegSize, 2);
                            replacePath(p1.getX() + _minSegSize, p1.getY(), 3);
                        }
                        else if (end == 2) {
                            replacePath(p0.getX(), p0.getY() + _minSegSize, 1);
                            replacePath(p1.getX() - _minSegSize, p0.getY() + _minSegSize, 2);
                            replacePath(p1.getX() - _minSegSize, p1.getY(), 3);
                        }
                    }
                }
            }
            else {
                // Same test for a horizontal start: the end must be at least _minSegSize ahead in
                // x and on the side its direction faces.
                boolean detour =
                       (start == 0 && p1.getX() < p0.getX() + _minSegSize)
                    || (start == 2 && p1.getX() > p0.getX() - _minSegSize)
                    || (start == 0 && end == 1 && p1.getY() < p0.getY())
                    || (start == 0 && end == 3 && p1.getY() > p0.getY())
                    || (start == 2 && end == 1 && p1.getY() < p0.getY())
                    || (start == 2 && end == 3 && p1.getY() > p0.getY());

                if (!detour) {
                    // Across to the end's x first, then up or down to the end.
                    setPath(new double[] {p0.getX(), p0.getY(), p1.getX(), p0.getY(),
                            p1.getX(), p1.getY()});
                }
                else {
                    // Five-point detour: out horizontally by _minSegSize, then vertically past the
                    // end, then across to it.
                    setPath(new double[] {p0.getX(), p0.getY(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                            p1.getX(), p1.getY()});
                    if (start == 0) {
                        if (end == 1) {
                            replacePath(p0.getX() + _minSegSize, p0.getY(), 1);
                            replacePath(p0.getX() + _minSegSize, p1.getY() - _minSegSize, 2);
                            replacePath(p1.getX(), p1.getY() - _minSegSize, 3);
                        }
                        else if (end == 3) {
                            replacePath(p0.getX() + _minSegSize, p0.getY(), 1);
                            replacePath(p0.getX() + _minSegSize, p1.getY() + _minSegSize, 2);
                            replacePath(p1.getX(), p1.getY() + _minSegSize, 3);
                        }
                    }
                    else if (start == 2) {
                        if (end == 1) {
                            replacePath(p0.getX() - _minSegSize, p0.getY(), 1);
                            replacePath(p0.getX() - _minSegSize, p1.getY() - _minSegSize, 2);
                            replacePath(p1.getX(), p1.getY() - _minSegSize, 3);
                        }
                        else if (end == 3) {
                            replacePath(p0.getX() - _minSegSize, p0.getY(), 1);
                            replacePath(p0.getX() - _minSegSize, p1.getY() + _minSegSize, 2);
                            replacePath(p1.getX(), p1.getY() + _minSegSize, 3);
                        }
                    }
                }
            }
        }
        else {
            // Both ends are horizontal, or both vertical.
            if (start != end) {
                // Both ends vertical: a horizontal middle run at half height, unless the ends are
                // too close in their leaving directions.
                if ((start != 0) && (start != 2)) {
                    // Starting up needs the end at least 2 * _minSegSize above: p0.y 100 and p1.y
                    // 70 with 20 give 90 > 80, so a detour is built.
                    boolean detour =
                           (start == 1 && p1.getY() + _minSegSize > p0.getY() - _minSegSize)
                        || (start == 3 && p1.getY() - _minSegSize < p0.getY() + _minSegSize);

                    if (!detour) {
                        // Four points, vertical, horizontal at mid height, vertical: (0,0) to
                        // (40,100) gives (0,0), (0,50), (40,50), (40,100).
                        setPath(new double[] {p0.getX(), p0.getY(),
                                p0.getX(), (p0.getY() + p1.getY()) / 2.0,
                                p1.getX(), (p0.getY() + p1.getY()) / 2.0,
                                p1.getX(), p1.getY()});
                    }
                    else {
                        // Six-point detour through the middle x column, with a stub of _minSegSize
                        // at each end.
                        setPath(new double[] {p0.getX(), p0.getY(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                0.0, 0.0, p1.getX(), p1.getY()});
                        if (start == 1) {
                            replacePath(p0.getX(), p0.getY() - _minSegSize, 1);
                            replacePath((p0.getX() + p1.getX()) / 2.0, p0.getY() - _minSegSize, 2);
                            replacePath((p0.getX() + p1.getX()) / 2.0, p1.getY() + _minSegSize, 3);
                            replacePath(p1.getX(), p1.getY() + _minSegSize, 4);
                        }
                        else {
                            replacePath(p0.getX(), p0.getY() + _minSegSize, 1);
                            replacePath((p0.getX() + p1.getX()) / 2.0, p0.getY() + _minSegSize, 2);
                            replacePath((p0.getX() + p1.getX()) / 2.0, p1.getY() - _minSegSize, 3);
                            replacePath(p1.getX(), p1.getY() - _minSegSize, 4);
                        }
                    }
                }
                else {
                    // Both ends horizontal: a vertical middle run at half width, unless the ends
                    // are too close in x.
                    boolean detour =
                           (start == 0 && p1.getX() - _minSegSize < p0.getX() + _minSegSize)
                        || (start == 2 && p1.getX() + _minSegSize > p0.getX() - _minSegSize);

                    if (!detour) {
                        // Four points, horizontal, vertical at mid width, horizontal.
                        setPath(new double[] {p0.getX(), p0.getY(),
                                (p0.getX() + p1.getX()) / 2.0, p0.getY(),
                                (p0.getX() + p1.getX()) / 2.0, p1.getY(),
                                p1.getX(), p1.getY()});
                    }
                    else {
                        // Six-point detour through the middle y row, with a stub of _minSegSize at
                        // each end.
                        setPath(new double[] {p0.getX(), p0.getY(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0,
                                0.0, 0.0, p1.getX(), p1.getY()});
                        if (start == 0) {
                            replacePath(p0.getX() + _minSegSize, p0.getY(), 1);
                            replacePath(p0.getX() + _minSegSize, (p0.getY() + p1.getY()) / 2.0, 2);
                            replacePath(p1.getX() - _minSegSize, (p0.getY() + p1.getY()) / 2.0, 3);
                            replacePath(p1.getX() - _minSegSize, p1.getY(), 4);
                        }
                        else {
                            replacePath(p0.getX() - _minSegSize, p0.getY(), 1);
                            replacePath(p0.getX() - _minSegSize, (p0.getY() + p1.getY()) / 2.0, 2);
                            replacePath(p1.getX() + _minSegSize, (p0.getY() + p1.getY()) / 2.0, 3);
                            replacePath(p1.getX() + _minSegSize, p1.getY(), 4);
                        }
                    }
                }
            }
            else {
                // Same direction at both ends: go around.
                setPath(new double[] {p0.getX(), p0.getY(), 0.0, 0.0, 0.0, 0.0,
                        p1.getX(), p1.getY()});
                // Both ends leave rightward: the run is placed _minSegSize beyond the furthest x,
                // so ends at x 10 and 50 with 20 give x 70.
                if (start == 0) {
                    double max = Math.max(p0.getX() + _minSegSize, p1.getX() + _minSegSize);
                    replacePath(max, p0.getY(), 1);
                    replacePath(max, p1.getY(), 2);
                }
                else if (start == 2) {
                    double min = Math.min(p0.getX() - _minSegSize, p1.getX() - _minSegSize);
                    replacePath(min, p0.getY(), 1);
                    replacePath(min, p1.getY(), 2);
                }
                else if (start == 1) {
                    double min = Math.min(p0.getY() - _minSegSize, p1.getY() - _minSegSize);
                    replacePath(p0.getX(), min, 1);
                    replacePath(p1.getX(), min, 2);
                }
                else if (start == 3) {
                    double max = Math.max(p0.getY() + _minSegSize, p1.getY() + _minSegSize);
                    replacePath(p0.getX(), max, 1);
                    replacePath(p1.getX(), max, 2);
                }
            }
        }

        // Events are on again for every link, since the flag is static.
        _fireEvents = true;
    }

    /////////////////////////////
    //
    //    Implements LxArrowElement
    //

    /**
     * Returns the line arrow type of this link.<p>
     *
     * @return the line arrow type, 0 for none
     *
     * @see LxArrowElement
     */
    public
    int getLineArrow() {
        // 0 while no Arrow object exists.
        if (_arrow == null)    return 0;
        return _arrow.getLineArrow();
    }

    /**
     * Sets the line arrow type to the given new type.<p>
     *
     * @param arr the line arrow type, 0 for none
     *
     * @see LxArrowElement
     */
    public
    void setLineArrow(int arr) {
        // Same type: no change. Type 0 drops the Arrow object, so getLineArrow reports 0 again.
        if (arr == getLineArrow()) return;
        if (_arrow == null)     _arrow = new Arrow(this);

        _arrow.setLineArrow(arr);

        if (getLineArrow() == 0)    _arrow = null;
    }

    /**
     * Sets whether this link reconnects itself to the nearest
     * linkable handles of its components.<p>
     *
     * @param c <code>true</code> to set auto reconnection mode
     *          false otherwise
     */
    public
    void setAutoReconnected(boolean c) {
        // Only a real change records an undo edit holding the old value, then reconnects and
        // re-routes.
        if (_autoReconnected != c) {
        	
        	if (_undoOn())
        		addUndoEdit(new AutoReconnectedEdit(this, _autoReconnected));
        	
            _autoReconnected = c;
            autoReconnect();
            
            if (getLinkType() == LINK_ORTHOGONAL) {
            	updateOrthoLink(2);
            }
            else if (getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) {
            	orthogonalize();
            }
        }
    }

    /**
     * Returns if this link automatically reconnects to the nearest
     * handles.<p>
     *
     * @return          <code>true</code> if this link is auto reconnected,
     *                  <code>false</code> otherwise
     */
    public 
    boolean isAutoReconnected() {
        return _autoReconnected;
    }

    /**
     * If auto reconnection is on, attaches this link to the closest pair
     * of linkable handles of its two components.<p>
     */
    protected
    void autoReconnect() {
		// Does nothing unless auto reconnection is on.
		if (!_autoReconnected)    return;

		Point    fh    =    new Point(0,0);
        Point    sh    =    new Point(0,0);
        Point    v    =    new Point(0,0);

        // d1 below 0 means no linkable pair has been seen yet.
        double    d1    =    -1;

        // Start undo edit
		startUndoEdit("throw me away!");
		
        // Both handle arrays must hold at least one handle, since index 0 is the fallback.
        LxHandle afv[] = _h1.getComponent().getHandles();
        LxHandle asv[] = _h2.getComponent().getHandles();

        LxComponent    fc    =    _h1.getComponent();
        LxComponent    sc    =    _h2.getComponent();

        short lowf = 0;
        short lows = 0;

        for (short i = 0; i < afv.length; i++) {
        	// Only linkable handles are candidates.
            if (afv[i].isLinkable()) {
        		// Positions use each component's centre and size only, without ancestor offsets.
        		fh.setLocation(fc.getCenterX() + (fc.getWidth() * afv[i].getCenterX()), 
                    fc.getCenterY() + (fc.getHeight() * afv[i].getCenterY()));
            
            	for (short j = 0; j < asv.length; j++) {
            		if (asv[j].isLinkable()) {
                		sh.setLocation(sc.getCenterX() + (sc.getWidth() * asv[j].getCenterX()), 
                                sc.getCenterY() + (sc.getHeight() * asv[j].getCenterY()));
                        // java.awt.Point stores ints, so the positions are rounded to whole units
                        // before distances are compared.
                        v.x     =   sh.x - fh.x;
                        v.y     =   sh.y - fh.y;
                        // Squared distance is enough to compare pairs; a difference of (3,4) gives
                        // 25.
                        double d    =   v.x * v.x + v.y * v.y;

                        if (d1 < 0) {
                        	// First linkable pair.
                            d1 = d;
                            lowf = i;
                            lows = j;
                        }
                        else {
                            // Only a strictly shorter distance replaces the best pair, so ties
                            // keep the lowest indices.
                            if (d < d1) {
                                d1 = d;
                                lowf = i;
                                lows = j;
                            }
                        }
                	}
            	}
        	}
        }

        // If no pair is linkable, handle 0 of each component is used.
        setHandles(afv[lowf], asv[lows]);
        
        // Remove potential undo event that has been created here
        cancelUndoEdit();
	}

    /**
     * Sets link type to one of <code>LINK_NORMAL</code>,<br>
     * <code>LINK_ORTHOGONAL</code> or
     * <code>LINK_AUTOMATIC_ORTHOGONAL</code>.<p>
     *
     * @param l the value of this link type.
     */
    public
    void setLinkType(short l) {
    	short    oldLinkType    =    _linkType;

        _linkType = l;

        // Orthogonal: user resizing is turned off and the current first and last segment
        // directions are recorded for updateOrthoLink.
        if (_linkType == LINK_ORTHOGONAL) {
        	setUserResizable(false);
            // Get start end positions
            setLinkStartEndType();
        }
        else if (_linkType == LINK_AUTOMATIC_ORTHOGONAL) {
            // Automatic: user moves and resizes are turned off, the route is rebuilt, and the ends
            // then move to the borders if needed.
            setUserResizable(false);
            setUserMovable(false);
            orthogonalize();
            if (getStartOnBorder())    {
     	    	Point2D p = computeLinkStart(_h1);
     			Point2D pp = computeLinkStart(_h2);
     			replacePath(p.getX(), p.getY(), 0);
     			replacePath(pp.getX(), pp.getY(), getPathPointCount() - 1);

     			if ((getGraph() != null) && (getGraph().getViewCount() > 0) &&
     					(getGraph().getView(0) != null))
     				_previousZoom = getGraph().getView(0).getZoomFactor();
     	    }
        }
        else if (oldLinkType == LINK_AUTOMATIC_ORTHOGONAL) {
            // Leaving automatic routing: the old end point is kept to be put back at index 1 after
            // the inner points are removed.
            Point2D    sp    =    getPathPoint(getPathPointCount() - 1);
            int        c    =    getPathSegmentCount();

            // Points are removed from the highest index down so the lower indices stay valid.
            for (int i=c-2; i>0; i--) {
                removePath(i);
            }

            replacePath(sp.getX(), sp.getY(), 1);
        }

        // Listeners are told the look of the link changed.
        fireVisualChanged();
    }

    /**
     * Returns type of this link.<p>
     *
     * @return          The value of this link type, one of
     *                  <code>LINK_NORMAL</code>,<br>
     *                  <code>LINK_ORTHOGONAL</code> or
     *                  <code>LINK_AUTOMATIC_ORTHOGONAL</code>
     */
    public
    short getLinkType() {
        return _linkType;
    }

    /**
     * Records whether the first and last segments are horizontal or
     * vertical.<p>
     */
    private
    void setLinkStartEndType() {
        // Directions are recorded only for orthogonal links with points.
        if ((getPathPointCount() <= 0) || (getLinkType() != LINK_ORTHOGONAL))
            return;

        double    xa    =    getPathPoint(0).getX();
        double    ya    =    getPathPoint(0).getY();
        double    xb    =    getPathPoint(getPathPointCount() - 1).getX();
        double    yb    =    getPathPoint(getPathPointCount() - 1).getY();

        // Coordinates are cut to ints before comparing, so y 50.2 and 50.9 count as level. A level
        // first segment is horizontal, anything else vertical.
        if ((int) ya == (int) getPathPoint(1).getY()) {
            _start     =    LINK_START_HORIZONTAL;
        }
        else {
            _start     =    LINK_START_VERTICAL;
        }

        // Same test for the last segment.
        if ((int) getPathPoint(getPathPointCount() - 2).getY() == (int) yb) {
            _end    =   LINK_END_HORIZONTAL;
        }
        else {
            _end     =    LINK_END_VERTICAL;
        }
    }

    /**
     * Returns this link bounding rectangle.<p>
     *
     * @return          this link bounding rectangle
     */
    public
    Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    /**
     * Returns this link bounding rectangle.<p>
     *
     * @return          this link bounding rectangle
     */
    public
    synchronized Rectangle2D getBounds2D() {
        // A new rectangle each call, so callers may change the result.
        Rectangle2D.Double r = new Rectangle2D.Double();
        super.getBounds2D(r);
        return r;
    }

    /**
     * Copies this link bounding rectangle into the given rectangle.<p>
     *
     * @param bounds the rectangle to fit to this link bounds
     *
     * @return          this link bounding rectangle
     */
    public
    synchronized Rectangle2D getBounds2D(Rectangle2D bounds) {
        // The given rectangle receives a copy; the returned one is a separate object.
        Rectangle2D    r   =   getBounds2D();
        bounds.setRect(r);
        
        return r;
    }
    
    public 
    Rectangle2D getStrokedBounds2D(Rectangle2D r) {
    	// Stroke bounds widened by the path bounds, the label box, computed now if missing, and
    	// the area covered by the last custom paint.
    	super.getStrokedBounds2D(r);
    	
        r.add(getBounds2D());
        
        if (   (_labelInfo != null) &&
        		(_labelInfo._label != null) &&
                (_labelInfo._label.length() > 0) ) {
            if (_labelInfo._labelBounds == null) {
            	getLabelXYAngle();
	        }
			
            if (_labelInfo._labelBounds != null) {    			 	
	            r.add(_labelInfo._labelBounds);
	        } 
        }
        
        // Custom bounds are updated only by paintCustomLink, so they reflect the last paint.
        if (isCustomLink() && (_customDrawInfo._customDrawBounds != null)) {
            r.add(_customDrawInfo._customDrawBounds);
        }

        return r;
    }

    
    //////////////////////////
    ///  Custom Link Support.


    /**
     * Sets the offset of the joint pieces.<p>
     *
     * @param offset the offset value in logical units
     */
    public
    void setCustomLinkJointOffset(double offset) {
        // Offsets are stored only when a theme is active; without one the call does nothing and
        // the getters return 0.
        if (isCustomLink())
            _customDrawInfo._customLinkJoinOffset = offset;
    }

    /**
     * Returns the custom link joint offset.<p>
     *
     * @return the offset of the joint pieces in logical units
     */
    public
    double getCustomLinkJointOffset() {
        // 0 without a theme.
        if (isCustomLink())
            return _customDrawInfo._customLinkJoinOffset;
        else
            return 0.0;
    }

    /**
     * Sets the horizontal offset of the corner pieces.<p>
     *
     * @param offset the offset value in logical units
     */
    public
    void setCustomLinkCornerOffsetX(double offset) {
        // Corner offsets are added or subtracted per corner in paintCustomLink.
        if (isCustomLink())
            _customDrawInfo._cornerOffsetX = offset;
    }

    /**
     * Returns the horizontal offset of the corner pieces.<p>
     *
     * @return the offset in logical units
     */
    public
    double getCustomLinkCornerOffsetX() {
        if (isCustomLink())
            return _customDrawInfo._cornerOffsetX;
        else
            return 0.0;
    }

    /**
     * Sets the vertical offset of the corner pieces.<p>
     *
     * @param offset the offset value in logical units
     */
    public
    void setCustomLinkCornerOffsetY(double offset) {
        if (isCustomLink())
            _customDrawInfo._cornerOffsetY = offset;
    }

    /**
     * Returns the vertical offset of the corner pieces.<p>
     *
     * @return the offset in logical units
     */
    public
    double getCustomLinkCornerOffsetY() {
        if (isCustomLink())
            return _customDrawInfo._cornerOffsetY;
        else
            return 0.0;
    }

    /**
     * Sets the horizontal offset of the attachment pieces.<p>
     *
     * @param offset the offset value in logical units
     */
    public
    void setCustomLinkAttachmentOffsetX(double offset) {
        // Shifts the attachment pieces before they are rotated along the end segments.
        if (isCustomLink())
            _customDrawInfo._attachmentOffsetX = offset;
    }

    /**
     * Returns the horizontal offset of the attachment pieces.<p>
     *
     * @return the offset in logical units
     */
    public
    double getCustomLinkAttachmentOffsetX() {
        if (isCustomLink())
            return _customDrawInfo._attachmentOffsetX;
        else
            return 0.0;
    }

    /**
     * Sets the vertical offset of the attachment pieces.<p>
     *
     * @param offset the offset value in logical units
     */
    public
    void setCustomLinkAttachmentOffsetY(double offset) {
        if (isCustomLink())
            _customDrawInfo._attachmentOffsetY = offset;
    }

    /**
     * Returns the vertical offset of the attachment pieces.<p>
     *
     * @return the offset in logical units
     */
    public
    double getCustomLinkAttachmentOffsetY() {
        if (isCustomLink())
            return _customDrawInfo._attachmentOffsetY;
        else
            return 0.0;
    }


    /**
     * Loads a JLX file and uses it as a theme. Errors are ignored.<p>
     *
     * @param f the name of the file to read
     */
    public
    void setCustomLinkThemeFromJLX(String f) {
        // Any failure, including a missing file, ends the call silently; the theme is shared
        // through the repository.
        try {
            FileInputStream s    =    new FileInputStream(f);
            setCustomLinkThemeFromJLX(s, true);
            s.close();
        }
        catch (Exception e) {}
    }

    /**
     * Loads a JLX stream and uses it as a theme.<p>
     *
     * @param s the stream to read JLX data from
     */
    public
    void setCustomLinkThemeFromJLX(InputStream s) {
        // Shares the theme through the repository.
        setCustomLinkThemeFromJLX(s, true);
    }

    /**
     * Loads a JLX stream and uses it as a theme.<p>
     *
     * The theme graph holds components named "UL", "UR", "LL", "LR"
     * (corners), "A" (attachment), "J" (joint) and "L" (line), and
     * optionally "ULMARKER", "AMARKER" and "OFFSETJOINT" giving offsets.<p>
     *
     * @param s the stream to read JLX data from
     * @param r <code>true</code> to share the theme through the
     *          <code>ThemeRepository</code>, <code>false</code> to keep it
     *          local to this link
     */
    void setCustomLinkThemeFromJLX(InputStream s, boolean r) {
        // The custom flag is set first and stays set even when reading fails below.
        setCustomLink(true);

        // A temporary graph holds the theme components; it is emptied and cleaned up on both exit
        // paths.
        LxAbstractGraph g    =     new LxGraph();
        
        try {
            g .readFromJLX(s);
        }
        catch (Exception e) {
            g .removeAll();
            g .cleanUp();
            g    =    null;
            return;
        }

        // Array positions follow this order, 0 to 3 corners, 4 attachment, 5 joint, 6 line, which
        // paintCustomLink and getCustomLinkCornerIndex rely on.
        String    ids    []    =    {
            "UL", "UR", "LL", "LR", "A", "J", "L"
        };
        GeneralPath    shapes    []    =    new GeneralPath[ids.length];
        for (int i=0; i<shapes.length; i++)    shapes[i] = null;

        Paint    cs    []    =    new Paint[ids.length];
        for (int i=0; i<cs.length; i++)    cs[i] = null;

        Paint    fs    []    =    new Paint[ids.length];
        for (int i=0; i<fs.length; i++)    fs[i] = null;

        double cornerOffsetX = 0.0;
        double cornerOffsetY = 0.0;

        double attachmentOffsetX = 0.0;
        double attachmentOffsetY = 0.0;

        double customLinkJointOffset = 0.0;

        // Optional offset to be applied to joint representation.
        LxComponent jointComp = g.getComponent("OFFSETJOINT");
        // The joint offset is the width of the OFFSETJOINT component.
        if (jointComp != null) {
            customLinkJointOffset = jointComp.getWidth();
        }

        // Next two values are used to compute the min segment size for the link
        double ulWidth = 0.0;
        double aWidth  = 0.0;

        for (int i=0; i<ids.length; i++) {
            // A name missing from the theme graph leaves its piece null.
            LxComponent comp    =    g.getComponent(ids[i]);
            // A missing name leaves that piece, its paints and any offset at null or 0.
            if (comp == null) continue;

            // Widths of the UL and A pieces feed the minimum segment length below.
            if (comp.getName().equals("UL")) ulWidth = comp.getWidth();
            if (comp.getName().equals("A")) aWidth = comp.getWidth();

            // Offset for corner
            if (i == 0) {
                // Index 0 is UL: the corner offset is the ULMARKER centre minus the UL centre, so
                // a marker at (15,12) on a UL at (10,10) gives (5,2).
                LxComponent anchor    =    g.getComponent("ULMARKER");
                if (anchor != null) {
                    cornerOffsetX = anchor.getCenterX() - comp.getCenterX();
                    cornerOffsetY = anchor.getCenterY() - comp.getCenterY();
                }
            }

            // Offset for attachment
            if (i == 4) {
                // Index 4 is A: the attachment offset is the AMARKER centre minus the A centre.
                LxComponent anchor    =    g.getComponent("AMARKER");
                if (anchor != null) {
                    attachmentOffsetX = anchor.getCenterX() - comp.getCenterX();
                    attachmentOffsetY = anchor.getCenterY() - comp.getCenterY();
                }
            }

            shapes[i]    =   getCustomLinkShapeFromComponent(comp);
            cs[i]        =   getCustomLinkLinePaintFromComponent(comp);
            fs[i]        =   getCustomLinkFillPaintFromComponent(comp);
        }
        // Uses the attachment offset currently on this link, read before the new offsets are set;
        // A 30 wide, offset 0 and UL 20 wide give 50.
        int minSegSize = (int) (aWidth  - Math.abs(getCustomLinkAttachmentOffsetX()) + ulWidth); 
        setMinimumSegmentLength(minSegSize);
        // The theme is set before the offsets because the offset setters do nothing without one.
        setCustomLinkTheme(shapes, cs, fs, r);

        // Set offsets.
        setCustomLinkCornerOffsetX(cornerOffsetX);
        setCustomLinkCornerOffsetY(cornerOffsetY);

        setCustomLinkAttachmentOffsetX(attachmentOffsetX);
        setCustomLinkAttachmentOffsetY(attachmentOffsetY);

        setCustomLinkJointOffset(customLinkJointOffset);
        
        // Listeners are told before the temporary graph is released.
        fireVisualChanged();
        g .removeAll();
        g .cleanUp();
        g    =    null;
    }

    private
    GeneralPath getCustomLinkShapeFromComponent(LxComponent c) {
        // null gives no shape.
        if    (c == null)    return null;
        LxPathElement o    =    null;
        // Rectangles and circles are turned into polylines, with 10.0 as second argument; other
        // path elements are copied with clone.
        if (c instanceof LxAbstractRectangle)
            o    =    new LxPolyline((LxAbstractRectangle)c, 10.0);
        else if (c instanceof LxAbstractCircle)
            o    =    new LxPolyline((LxAbstractCircle)c, 10.0);
        else if (c instanceof LxPathElement)
            o    =    (LxPathElement)c.clone();
        else
            return null;

        // Moved to the origin so the shape is built from segment data plus the element's centre.
        o    .setLocation(0.0, 0.0);
        GeneralPath gp = new GeneralPath();
        float       ox = (float)o.getCenterX();
        float       oy = (float)o.getCenterY();

        // Each segment type maps to the matching GeneralPath call; other types add nothing.
        int count = o.getPathSegmentCount();
        for (int c2 = 0; c2 < count; c2++) {
            byte t = o.getPathSegmentType(c2);
            float[] coords = o.getPathSegmentData(c2);

            switch (t) {
                case PathIterator.SEG_MOVETO:
                    gp.moveTo(coords[0] + ox, coords[1] + oy);
                    break;

                case PathIterator.SEG_LINETO:
                    gp.lineTo(coords[0] + ox, coords[1] + oy);
                    break;

                case PathIterator.SEG_QUADTO:
                    gp.quadTo(coords[0] + ox, coords[1] + oy, coords[2] + ox, coords[3] + oy);
                    break;

                case PathIterator.SEG_CUBICTO:
                    gp.curveTo(coords[0] + ox, coords[1] + oy, coords[2] + ox, coords[3] + oy,
                                coords[4] + ox, coords[5] + oy);
                    break;

                case PathIterator.SEG_CLOSE:
                    gp.closePath();
                    break;
            }
        }

        return gp;
    }

    private
    Paint getCustomLinkLinePaintFromComponent(LxComponent c) {
        // The component must be an LxElement, or the cast throws ClassCastException.
        if (c != null)    return ((LxElement)c).getLineColor();
        return    null;
    }

    private
    Paint getCustomLinkFillPaintFromComponent(LxComponent c) {
        if (c == null)    return null;
        Paint    p    =    ((LxElement)c).getPaint();
        // Plain colours are kept; gradients are rebuilt with their points moved relative to the
        // component's top-left; any other paint gives null.
        if (p instanceof Color) {
            return p;
        }
        else if (p instanceof Lx.JLooxGradientPaint) {
            Lx.GradientInfo   i    =    ((Lx.JLooxGradientPaint)p)._info;
            float [] ll   =   new float[] {
                i._start_x, i._start_y, i._end_x, i._end_y
            };

            // Points relative to the centre become relative to the top-left: centre 50 and x 30
            // turn a start of -10 into 10.
            ll[0]    =    (float)(c.getCenterX() + ll[0] - c.getX());
            ll[1]    =    (float)(c.getCenterY() + ll[1] - c.getY());
            ll[2]    =    (float)(c.getCenterX() + ll[2] - c.getX());
            ll[3]    =    (float)(c.getCenterY() + ll[3] - c.getY());
            return Lx.getGradientPaint(ll[0], ll[1], i._fill_color,
                                   ll[2], ll[3], i._line_color,
                                   i._cyclic);
        }
        else if (p instanceof Lx.JLooxRadialGradientPaint) {
            Lx.GradientInfo   i    =    ((Lx.JLooxRadialGradientPaint)p)._info;
            float [] ll   =   new float[] {
                i._start_x, i._start_y, i._end_x, i._end_y
            };

            ll[0]    =    (float)(c.getCenterX() + ll[0] - c.getX());
            ll[1]    =    (float)(c.getCenterY() + ll[1] - c.getY());
            ll[2]    =    (float)(c.getCenterX() + ll[2] - c.getX());
            ll[3]    =    (float)(c.getCenterY() + ll[3] - c.getY());
            return Lx.getRadialGradientPaint(ll[0],    ll[1], i._fill_color,
                                         ll[2], ll[3], i._line_color);
        }

        return    null;
    }

    /**
     * Sets the custom drawing theme, shared through the theme repository.<p>
     *
     * @param shapes    the shapes, indexed UL, UR, LL, LR, attachment, joint, line
     * @param lines     the line paints, same indexes
     * @param fills     the fill paints, same indexes
     */
    public
    void setCustomLinkTheme(GeneralPath[] shapes, Paint[] lines,
                            Paint[] fills) {
        // Shares the theme through the repository.
        setCustomLinkTheme(shapes, lines, fills, true);
    }

    /**
     * Sets the custom drawing theme.<p>
     *
     * @param shapes    the shapes, indexed UL, UR, LL, LR, attachment, joint, line
     * @param lines     the line paints, same indexes
     * @param fills     the fill paints, same indexes
     * @param useGlobal <code>true</code> to use the global repository for theme storage,
     *                  <code>false</code> to keep the theme local to this link
     */
    void setCustomLinkTheme(GeneralPath[] shapes, Paint[] lines,
                            Paint[] fills, boolean useGlobal) {
        // Custom drawing is switched on first, whether or not the arrays hold shapes.
        setCustomLink(true);

        if (useGlobal) {
            // The old theme is released before a new one is requested for these arrays.
            _themeRepository.releaseTheme(this, _customDrawInfo);
            _customDrawInfo     =   _themeRepository.requestTheme(this,
                                                                  shapes, lines,
                                                                  fills);
        }
        else {
            // A private CustomDrawInfo holds the arrays directly, without the repository.
            _customDrawInfo               =   new CustomDrawInfo();
            _customDrawInfo._shapes    =   shapes;
            _customDrawInfo._linePaint    =   lines;
            _customDrawInfo._fillPaint    =   fills;
        }

        // Fires a move at the current location so the ends are realigned and listeners see the
        // change.
        fireComponentMoved((Point2D)getLocation() .clone());
    }

    /**
     * Return the custom drawing shapes.<p>
     *
     * @return the set of shapes
     */
    public
    GeneralPath[] getCustomLinkShapes() {
        // Throws NullPointerException when no theme is set.
        return _customDrawInfo._shapes;
    }

    /**
     * Return the custom drawing line paints.<p>
     *
     * @return the set of line paints
     */
    public
    Paint[] getCustomLinkLinePaint() {
        return _customDrawInfo._linePaint;
    }

    /**
     * Return the custom drawing fill paints.<p>
     *
     * @return the set of fill paints
     */
    public
    Paint[] getCustomLinkFillPaint() {
        return _customDrawInfo._fillPaint;
    }

    /**
     * Sets whether this link is drawn with the shapes of its theme.<p>
     *
     * @param b         <code>true</code> if this link should be drawn
     *                  using custom shapes, <code>false</code> otherwise
     */
    public
    void setCustomLink(boolean b) {
        // The flag alone does not enable themed drawing; isCustomLink also needs a theme.
        _isCustomLink = b;
        
        fireVisualChanged();
    }
    
    /**
     * Returns whether this link uses custom shapes and has a theme.<p>
     *
     * @return <code>true</code> if this link uses custom shapes,
     *         <code>false</code> otherwise
     */
    public
    boolean isCustomLink()  {
        // True only with both the flag and a theme.
        return ((_isCustomLink == true) && (_customDrawInfo != null));
    }
   
    /**
     * Paints this link with the shapes of its theme.<p>
     */
    private
    void paintCustomLink(Graphics2D    g) {
        // Bounds are reset to this link's box on each paint and grow with every piece drawn; the
        // first paint starts from a newly created rectangle instead.
        if (_customDrawInfo._customDrawBounds == null)
            _customDrawInfo._customDrawBounds      =   new Rectangle2DDouble();
        else
            _customDrawInfo._customDrawBounds.setRect(getX(), getY(),
                                                  getWidth(), getHeight());

        // Pieces are translated by each point's offset from the link centre xx, yy.
        Point2D    points    []    =    getPathPoints();
        int             size      =    points.length;
        
        double       xx        =   getCenterX();
        double        yy        =   getCenterY();
        g .setStroke(_stdStroke);
        
        // Without zoomable lines the stroke width is divided by the horizontal scale to keep its
        // screen width: width 1 at scale 4 becomes 0.25, with 0.003 as a floor.
        Object aa = g.getRenderingHint(LxAbstractView.KEY_ZOOMABLE_LINES);
    	boolean aaOn = ((aa != null) ?
    		aa.equals(LxAbstractView.VALUE_ZOOM_LINES_ON) : false );
    	
    	// Without zoomable lines, keep the line width constant on screen.
        if (!aaOn) {
        	AffineTransform at = g.getTransform();
            BasicStroke strk = (BasicStroke)g.getStroke();

            double width = strk.getLineWidth() / at.getScaleX();
			
            if (width < 0.003)
        		width = 0.003;
            
        	g.setStroke(LxAbstractStyle._getStroke((float) width, strk.getEndCap(), 
                     strk.getLineJoin(), strk.getMiterLimit(), strk.getDashArray(), strk.getDashPhase()));
        }
        
        // Draw the line pieces first, stretched along each segment.
        if (_customDrawInfo._shapes[6] != null) {
            // Index 6 is the line piece, drawn once per segment from point i-1 to point i.
            for (int i=0; i<size; i++) {
                if (i > 0) {
                    double    deltaX  =   (points[i - 1] .getX()) - xx;
                    double    deltaY  =   (points[i - 1] .getY()) - yy;

                    // Segment length less a joint offset at each end; the piece is stretched along
                    // x by length over its width, so 100 long, offset 5 and a piece 30 wide give
                    // 90 / 30 = 3.
                    double length  =  Math.sqrt((points[i] .getX() -
                                        points[i-1] .getX()) * (points[i] .getX() - points[i-1] .getX()) +
                                          (points[i] .getY() - points[i-1] .getY()) *
                                              (points[i] .getY() - points[i-1] .getY()))-
                                              (2*_customDrawInfo._customLinkJoinOffset);

                    // As in getLabelXYAngle, atan2(dx, dy) minus 90 degrees, negated when
                    // rotating, gives the segment's direction.
                    double    angle1 =   Math.atan2(points[i] .getX() -
                                          points[i-1] .getX(), points[i] .getY() - points[i-1] .getY());
                    angle1    =   Math.toDegrees(angle1);
                    angle1    -=   90;
                    double    shapeWidth    =   _customDrawInfo._shapes[6] .
                                                    getBounds().getWidth();
                    
                    double    shapeHeight    =   _customDrawInfo._shapes[6] .
                            getBounds() .getHeight();
                    
                    double    scaleFactor    =   length / shapeWidth;

                    g .translate(deltaX, deltaY);
                    g .rotate(Math.toRadians(-angle1));
                    // Shifted past the joint offset and up by half the piece height so the piece
                    // is centred on the line.
                    g .translate(_customDrawInfo._customLinkJoinOffset, -shapeHeight /2.0);
                    
                    if (_customDrawInfo._fillPaint[6] != null)
                        g .setPaint(_customDrawInfo._fillPaint[6]);
                    g .fill(_customDrawInfo._shapes[6]
                    		.createTransformedShape(
                    				AffineTransform
                    					.getScaleInstance(scaleFactor, 
                    						1.0)));

                    if (_customDrawInfo._linePaint[6] != null)
                        g .setPaint(_customDrawInfo._linePaint[6]);
                    
                    g.draw(_customDrawInfo._shapes[6]
                            .createTransformedShape(
                                    AffineTransform
                                    .getScaleInstance(scaleFactor,
                                            1.0)));

                    // Transform back 
                    g .translate(- _customDrawInfo._customLinkJoinOffset, shapeHeight / 2.0);
                    // Undo steps applied in reverse so the next segment starts from the original
                    // transform.
                    g .rotate(Math.toRadians(angle1));
                    g .translate(-deltaX,-deltaY);
                }
            }
        }

        // Intermediate points get a corner or a joint piece.
        for (int i=1; i<size-1; i++) {
            // Offset of the inner point from the link centre.
            double deltaX  =   points[i] .getX() - xx;
            double deltaY  =   points[i] .getY() - yy;
        
            // Render the corner item.
            if ((areSegmentsOrthogonal(points[i - 1],points[i], points[i+1]) 
            		&& getLinkType() == LINK_ORTHOGONAL) || getLinkType() == LINK_AUTOMATIC_ORTHOGONAL) {
            	// Corner pieces are used for every inner point of automatic links and for right
            	// angles of orthogonal links; any other inner point gets a joint piece.
            	int cornerIndex = getCustomLinkCornerIndex(points[i-1],points[i],
                                                            points[i+1]);
                if ((cornerIndex >= 0) && (_customDrawInfo._shapes[cornerIndex] != null)) {
                    GeneralPath shape    =   _customDrawInfo._shapes[cornerIndex];

                    // Skip shape if it cannot fit both sides.
                    double idealShapeSize  =   Math.sqrt((points[i] .getX() - points[i-1] .getX()) *
                                              (points[i] .getX() - points[i-1] .getX()) +
                                              (points[i] .getY() - points[i-1] .getY()) *
                                              (points[i] .getY() - points[i-1] .getY()));

                    double idealShapeSize2  =   Math.sqrt((points[i + 1] .getX() - points[i] .getX()) *
                                              (points[i + 1] .getX() - points[i] .getX()) +
                                              (points[i + 1] .getY() - points[i] .getY()) *
                                              (points[i + 1] .getY() - points[i] .getY()));

                    // minSize is the larger side of the corner piece; both adjacent segments must
                    // be longer.
                    double minSize         =   Math.max(shape .getBounds().getWidth(),
                                                     shape .getBounds().getHeight());

                    if ((shape != null) && (idealShapeSize > minSize) &&
                                (idealShapeSize2 > minSize)) {
                        Paint           c1     =   _customDrawInfo._linePaint[cornerIndex];
                        Paint           c2     =   _customDrawInfo._fillPaint[cornerIndex];

                        // Compute factor to move shape by half its sides dimension.
                        double xx1    =   shape .getBounds().getWidth()/2;
                        double yy1    =   shape .getBounds().getHeight()/2;

                        // The corner offset was measured on the UL piece; its sign flips in x for
                        // right corners, 1 and 3, and in y for lower corners, 2 and 3.
                        switch (cornerIndex) {
                            case    0:
                                xx1    +=  _customDrawInfo._cornerOffsetX;
                                yy1    +=  _customDrawInfo._cornerOffsetY;
                                break;

                            case    1:
                                xx1    -=  _customDrawInfo._cornerOffsetX;
                                yy1    +=  _customDrawInfo._cornerOffsetY;
                                break;

                            case    2:
                                xx1    +=  _customDrawInfo._cornerOffsetX;
                                yy1    -=  _customDrawInfo._cornerOffsetY;
                                break;

                            case    3:
                                xx1    -=  _customDrawInfo._cornerOffsetX;
                                yy1    -=  _customDrawInfo._cornerOffsetY;
                                break;
                        }

                        // Piece centred on the point, shifted by the corner offset; translated
                        // back after drawing.
                        g .translate(deltaX-xx1, deltaY-yy1);
                        if (c2    !=    null)    g .setPaint(c2);
                        g .fill(shape);

                        if (c1    !=    null)    g .setPaint(c1);
                        g .draw(shape);
                        g .translate(-(deltaX-xx1), -(deltaY-yy1));

                        // Update drawing area.
                        _customDrawInfo._customDrawBounds .add(points[i].getX() - xx1, points[i].getY() - yy1);
                        _customDrawInfo._customDrawBounds .add(points[i].getX() + xx1, points[i].getY() + yy1);
                    }
                }
            }
            // Render the joint item.
            else if (_customDrawInfo._shapes[5] != null) {
                GeneralPath    shape    =    _customDrawInfo._shapes[5];

                // Compute factor to move shape by half its sides dimension.
                double xx1    =   shape .getBounds().getWidth()/2;
                double yy1    =   shape .getBounds().getHeight()/2;

                g .translate(deltaX-xx1, deltaY-yy1);
                if (_customDrawInfo._fillPaint[5]    !=    null)
                    g .setPaint(_customDrawInfo._fillPaint[5]);
                g .fill(_customDrawInfo._shapes[5]);

                if (_customDrawInfo._linePaint[5]    !=    null)
                    g .setPaint(_customDrawInfo._linePaint[5]);
                g .draw(_customDrawInfo._shapes[5]);
                g .translate(-(deltaX-xx1), -(deltaY-yy1));

                // Update drawing area.
                _customDrawInfo._customDrawBounds    .add(points[i].getX() - xx1,
                	points[i].getY() - yy1);
                _customDrawInfo._customDrawBounds    .add(points[i].getX() + xx1,
                	points[i].getY() + yy1);
            }
        }

        // Attachment pieces at both ends: pass 0 uses point 0, pass 1 the last point.
        for (int i=0; i<2; i++) {
            int    index    =    (i == 0) ? 0 : size-1;
            double deltaX  =    points[index] .getX() - xx;
            double deltaY  =    points[index] .getY() - yy;

            // Render the attachment item at both ends.
            if (((index == 0) || (index == (size-1))) && (_customDrawInfo._shapes[4] != null)) {
                double angle1;
                // The start piece faces along the first segment; the end piece uses +90 instead of
                // -90, a 180 degree turn so it faces back along the last segment.
                if (index == 0)
                    angle1      =   Math.toDegrees(Math.atan2(points[1] .getX() -
                                            points[0] .getX(),
                                            points[1] .getY() - points[0] .getY())) -
                                            90;
                else
                    angle1      =   Math.toDegrees(Math.atan2(points[index] .getX() -
                                            points[index-1] .getX(),
                                            points[index] .getY() - points[index-1] .getY())) +
                                            90;

                GeneralPath shape    =   _customDrawInfo._shapes[4];
                double xx1    =   shape .getBounds() .getWidth() / 2.0;
                double yy1    =   shape .getBounds() .getHeight() / 2.0;

                g .translate(deltaX, deltaY);
                g .rotate(Math.toRadians(-angle1));
                // Centred on the end point and shifted by the attachment offset; the three steps
                // are undone below in reverse.
                g .translate(-(xx1+_customDrawInfo._attachmentOffsetX), -(yy1+_customDrawInfo._attachmentOffsetY));
                if (_customDrawInfo._fillPaint[4] != null)
                    g.setPaint(_customDrawInfo._fillPaint[4]);
                g.fill(_customDrawInfo._shapes[4]);

                if (_customDrawInfo._linePaint[4] != null)
                    g.setPaint(_customDrawInfo._linePaint[4]);
                g.draw(_customDrawInfo._shapes[4]);

                g .translate(xx1+_customDrawInfo._attachmentOffsetX, yy1+_customDrawInfo._attachmentOffsetY);
                g .rotate(Math.toRadians(angle1));
                g .translate(-deltaX, -deltaY);

                // Update drawing area with the transformed shape box.
                _customDrawInfo._gpb.reset();
                // A box of the piece size put through the same transform gives the rotated area
                // added to the drawing bounds.
                _customDrawInfo._gpb.moveTo(0.0f, 0.0f);
                _customDrawInfo._gpb.lineTo((float)(2.0 * xx1), 0.0f);
                _customDrawInfo._gpb.lineTo((float)(2.0 * xx1), (float)(2.0 * yy1));
                _customDrawInfo._gpb.lineTo(0.0f, (float)(2.0 * yy1));
                _customDrawInfo._atgpb.setToIdentity();
                _customDrawInfo._atgpb.translate(points[index].getX(), points[index].getY());
                _customDrawInfo._atgpb.rotate(Math.toRadians(-angle1));
                _customDrawInfo._atgpb.translate(-(xx1+_customDrawInfo._attachmentOffsetX), -(yy1+_customDrawInfo._attachmentOffsetY));

                _customDrawInfo._gpb.transform(_customDrawInfo._atgpb);
                _customDrawInfo._customDrawBounds.add(_customDrawInfo._gpb.getBounds());
            }
        }
    }


    private
    boolean areSegmentsOrthogonal(Point2D h1, Point2D h2, Point2D h3) {
        double hpx1 = h1.getX();
        double hpy1 = h1.getY();
        double hpx2 = h2.getX();
        double hpy2 = h2.getY();
        double hpx3 = h3.getX();
        double hpy3 = h3.getY();
        
        // Compensate rounding: nearly equal coordinates count as equal.
        if (Math.abs(hpx1 - hpx2) < 0.001)
        	hpx1 = hpx2;
        
        if (Math.abs(hpx2 - hpx3) < 0.001)
            hpx3 = hpx2;
        
        if (Math.abs(hpy1 - hpy2) < 0.001)
            hpy1 = hpy2;
        
        if (Math.abs(hpy2 - hpy3) < 0.001)
            hpy3 = hpy2;
        
        // Dot product of the vectors from h2 to h1 and from h2 to h3; exactly 0 means a right
        // angle. (0,0), (10,0), (10,10) gives -10 * 0 + 0 * 10 = 0.
        double res = (hpx1 - hpx2) * (hpx3 - hpx2) + (hpy1 - hpy2) * (hpy3 - hpy2);
        
        return ((res == 0) ? true : false);
    }

    /**
     * Returns the corner piece index (0 UL, 1 UR, 2 LL, 3 LR) for the
     * corner made at h2, or -1 if there is none.<p>
     */
    private
    int getCustomLinkCornerIndex(Point2D h1, Point2D h2, Point2D h3) {
        // Coincident neighbours give no corner.
        if (h1.equals(h2) || h2.equals(h3)) 
        	return -1;
                
        double hpx1 = h1.getX();
        double hpy1 = h1.getY();
        double hpx2 = h2.getX();
        double hpy2 = h2.getY();
        double hpx3 = h3.getX();
        double hpy3 = h3.getY();
        
        // Direction of each segment: 'r'ight, 'l'eft, 'd'own, 'u'p or 'n'one.
        int hp1 = 'n';
        int hp2 = 'n';
        
        // hp1 is the direction of travel into h2 and hp2 out of it; a segment neither level nor
        // upright within 0.001 stays 'n' and gives -1.
        double pointDist = Math.abs(hpx1 - hpx2);
        
        if (Math.abs(hpy1 - hpy2) < 0.001) {
        	if (hpx1 < hpx2) {
				hp1 = 'r';
			}
        	else {
           		hp1 = 'l';
			}
        }
        else if (pointDist < 0.001) {
	    	if (hpy1 < hpy2) {
				hp1 = 'd';
			}
	    	else {
				hp1 = 'u';
			}
        }
	   
	   pointDist = Math.abs(hpx3 - hpx2);

       if (Math.abs(hpy3 - hpy2) < 0.001) {
           if (hpx3 > hpx2) { 
        	   hp2 = 'r';
           }
           else {
        	   hp2 = 'l';
           }
       }
       else if (pointDist < 0.001) {
           if (hpy3 > hpy2) {
        	   hp2 = 'd';
           }
           else {
        	   hp2 = 'u';
           }
       }
       
       if ( (hp1 == 'n') || (hp2 == 'n') ) {
			return -1;
	   }
       
       // Index 0, UL, is a corner whose arms run right and down from h2: (10,10), (10,0), (20,0)
       // gives 'u' then 'r', so 0.
       if ( ((hp1 == 'u') && (hp2 == 'r')) ||
       		((hp1 == 'l') && (hp2 == 'd')) ) {
       		return 0;
	   }
       // Index 1, UR: arms run left and down from h2.
       if ( ((hp1 == 'r') && (hp2 == 'd')) ||
       		((hp1 == 'u') && (hp2 == 'l')) ) {
       		return 1;
	   }
       // Index 2, LL: arms run up and right from h2.
       if ( ((hp1 == 'd') && (hp2 == 'r')) ||
       		((hp1 == 'l') && (hp2 == 'u')) ) {
       		return 2;
	   }
       // Index 3, LR: arms run up and left from h2.
       if ( ((hp1 == 'd') && (hp2 == 'l')) ||
       		((hp1 == 'r') && (hp2 == 'u')) ) {
       		return 3;
	   }
	   
	   return -1;
   }

    /**
     * Reverts this link to a non custom link.<p>
     *
     * The theme is released from the repository and this link custom
     * property is set to <code>false</code>.<p>
     *
     * @see #setCustomLink
     */
    public
    void    releaseCustomLinkTheme() {
        // The theme goes back to the repository before the reference is dropped.
        _themeRepository.releaseTheme(this, _customDrawInfo);
        _customDrawInfo   =    null;
        setCustomLink(false);
        
        fireVisualChanged();
    }

    /**
     * Releases the theme of this link.<p>
     */
    protected
    void finalize() throws Throwable {
        // Runs when the garbage collector reclaims this link.
        releaseCustomLinkTheme();
    }

    /**
     * The link customization dialog: a preview link shows a theme and its offsets before they are
     * applied to the selected links.
     */
    static
		final 
		class CustomizeAction    
	    extends 
	    	LxAbstractAction    
	    implements 
	    	Serializable {
        
    	/**
    	 * Resource keys, each looked up with the default text given in the call that uses it.
    	 */
    	private
		static
	    	final 
	    	String    DIALOG                          =  "theme-dialog";
        
    	private
		static
	    	final 
	    	String    DIALOG_TITLE                    =  "theme-dialogTitle";
        
    	private
    	static
	    	final 
	    	String    DIALOG_POPUPMENU_LABEL          =  "theme-dialogPopupLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_POPUPMENU_TOOLTIP        =  "theme-dialogPopupTooltipLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_THEME_TITLE        =  "theme-dialogFrameThemeTitleLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_THEME_BUTTON       =  "theme-dialogFrameThemeButtonLabel";
        
    	private
    	static
	    	final 
	    	String    DIALOG_FRAME_REMOVETHEME_BUTTON =  "theme-dialogFrameRemoveThemeButtonLabel";
	    
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_THEME_CHECKBOX     =  "theme-dialogFrameThemeCheckboxLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSET_TITLE       =  "theme-dialogFrameOffsetTitleLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSETC_LABEL      =  "theme-dialogFrameOffsetCLabelLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSETCX_LABEL     =  "theme-dialogFrameOffsetCXLabelLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSETCY_LABEL     =  "theme-dialogFrameOffsetCYLabelLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSETA_LABEL      =  "theme-dialogFrameOffsetALabelLabel";
	    
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSETAX_LABEL     =  "theme-dialogFrameOffsetAXLabelLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_OFFSETAY_LABEL     =  "theme-dialogFrameOffsetAYLabelLabel";
	    
    	private
		static
	    	final 
	    	String    DIALOG_FRAME_JOINT_LABEL        =  "theme-dialogFrameOffsetJLabelLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_COMMAND_OK               =  "theme-dialogCommandOkLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_COMMAND_UPDATE           =  "theme-dialogCommandUpdateLabel";
        
    	private
		static
	    	final 
	    	String    DIALOG_COMMAND_CANCEL           =  "theme-dialogCommandCancelLabel";
	    
	    private
		static
	    	final 
	    	String    DIALOG_FILE_CHOOSER             =  "theme-dialogFileChooserLabel";


        /**
         * Graph of the link the action was created for, read once in the constructor;
         * displayDialog and updateTestLink do nothing while it is null.
         */
        LxAbstractGraph g;
        DialogFrame     dialog;
        /**
         * Preview link in a private graph inside the dialog, created after the dialog is first
         * shown.
         */
        LxLink          testLink;
        
        JPanel          offsetPanel;
        
        JLabel          labelCornerOffset;
        JLabel          labelCornerOffsetX;
        JLabel          labelCornerOffsetY;
        JSlider         cornerOffsetXSlider;
        JSlider         cornerOffsetYSlider;
        JTextField      cornerOffsetXValue;
        JTextField      cornerOffsetYValue;
        
        JLabel          labelAttachmentOffset;
        JLabel          labelAttachmentOffsetX;
        JLabel          labelAttachmentOffsetY;
        JSlider         attachmentOffsetXSlider;
        JSlider         attachmentOffsetYSlider;
        JTextField      attachmentOffsetXValue;
        JTextField      attachmentOffsetYValue;
        
        JLabel          labelJointOffset;
        JSlider         jointOffsetSlider;
        JTextField      jointOffsetValue;

        /**
         * True after updateTestLink copied a theme from a custom link selection; decides whether
         * the offset controls are enabled.
         */
        boolean         _themeLoaded;

        private final
        LxAbstractLink _owner;

        CustomizeAction(LxAbstractLink    owner) {
            super(CUSTOMIZE_ACTION, 
            		Resources.get(DIALOG_POPUPMENU_LABEL, "Customize..."), 
					Resources.get(DIALOG_POPUPMENU_TOOLTIP, "Customize this link"), 
					null, 
					true);
            
            this._owner    =    owner;
            g        =    null;
            dialog  =    null;
            testLink =   null;

            _themeLoaded=    false;
            
            // Read once, so the action keeps this graph even if the link later moves to another
            // one.
            g = owner.getGraph();
        }

        public
        void processAction(ActionEvent e) {
            // Work is deferred to the Swing event thread.
            SwingUtilities.invokeLater(new LxAbstractLink$15(this));
        }

        /**
         * Copies the theme of the selected link to the preview link.<p>
         */
        final
        void updateTestLink() {
            // Only the first selected object is considered, and only if it is a link; any other
            // selection leaves _themeLoaded unchanged.
            if (g == null) return;
            LxComponent selection = g.getSelectedObject(0);
            if ((selection != null) && (selection instanceof LxAbstractLink)) {
                LxAbstractLink    link    =    (LxAbstractLink)selection;
                if (link.isCustomLink()) {
                    GeneralPath[] shapes =   link.getCustomLinkShapes();
                    Paint[]       line =   link.getCustomLinkLinePaint();
                    Paint[]       fill =   link.getCustomLinkFillPaint();

                    // Force local ownership of the preview theme.
                    testLink._customDrawInfo              =   null;
                    testLink.setCustomLinkTheme(shapes, line, fill, false);
                    testLink.setCustomLinkCornerOffsetX(link.getCustomLinkCornerOffsetX());
                    testLink.setCustomLinkCornerOffsetY(link.getCustomLinkCornerOffsetY());
                    testLink.setCustomLinkAttachmentOffsetX(link.getCustomLinkAttachmentOffsetX());
                    testLink.setCustomLinkAttachmentOffsetY(link.getCustomLinkAttachmentOffsetY());
                    testLink.setCustomLinkJointOffset(link.getCustomLinkJointOffset());

                    // Sliders hold whole numbers, so offsets are cut to ints; setting them fires
                    // the change listeners, which write the same values back to the preview.
                    cornerOffsetXSlider.setValue((int)link.getCustomLinkCornerOffsetX());
                    cornerOffsetYSlider.setValue((int)link.getCustomLinkCornerOffsetY());
                    attachmentOffsetXSlider.setValue((int)link.getCustomLinkAttachmentOffsetX());
                    attachmentOffsetYSlider.setValue((int)link.getCustomLinkAttachmentOffsetY());
                    jointOffsetSlider.setValue((int)link.getCustomLinkJointOffset());

                    testLink.fireVisualChanged();
                    _themeLoaded = true;
                }
                else
                    _themeLoaded = false;
            }
        }

        final
        void enabled(boolean b) {
            // All labels, sliders and fields of the three offset groups are switched together.
            labelCornerOffset        .setEnabled(b);
            labelCornerOffsetX       .setEnabled(b);
            labelCornerOffsetY         .setEnabled(b);
            cornerOffsetXSlider        .setEnabled(b);
            cornerOffsetYSlider        .setEnabled(b);
            cornerOffsetXValue         .setEnabled(b);
            cornerOffsetYValue         .setEnabled(b);
            
            labelAttachmentOffset    .setEnabled(b);
            labelAttachmentOffsetX     .setEnabled(b);
            labelAttachmentOffsetY   .setEnabled(b);
            attachmentOffsetXSlider    .setEnabled(b);
            attachmentOffsetYSlider    .setEnabled(b);
            attachmentOffsetXValue     .setEnabled(b);
            attachmentOffsetYValue   .setEnabled(b);
            
            labelJointOffset.setEnabled(b);
            jointOffsetSlider.setEnabled(b);
            jointOffsetValue.setEnabled(b);
        }

        final
        void displayDialog() {
            
            // The dialog is built once and reused; later calls only refresh the enabled state and
            // show it again.
            if (dialog != null) {
                enabled(_themeLoaded);
                dialog .center();
                dialog .setVisible(true);
                return;
            }
            if (g == null) return;
            
            // Built on the first view of the edited graph.
            this .dialog    =    new DialogFrame(
                    g.getView(0),
                    Resources.get(DIALOG_TITLE, "Link customization"),
                    false);

            final JPanel    mainPanel    =    new JPanel();
            mainPanel      .    setLayout(new GridBagLayout());
            JPanel mainPanel2 = new JPanel();
            // mainPanel rows: 0 theme preview, 1 offsets, 2 buttons.
            mainPanel.add(mainPanel2, new GridBagConstraints(
                    0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.BOTH,
                    new Insets(0,0,0,0), 0, 0));

            mainPanel2.setLayout(new BorderLayout());

            TitledBorder titledBorder    =
                    BorderFactory.createTitledBorder(
                            Resources.get(DIALOG_FRAME_THEME_TITLE, "Theme"));
            titledBorder.setBorder(BorderFactory.createEtchedBorder());
            mainPanel2      .   setBorder(titledBorder);

            // A separate graph and view host the preview link, so preview edits stay out of the
            // edited graph.
            final LxAbstractGraph    g1    =    new LxGraph();
            final LxAbstractView      view   =   g1.addView();

            view .    setPreferredSize(new Dimension(200, 100));
            view.setAntialiasingActivated(true);
            
            mainPanel2      .    add(view, BorderLayout.NORTH);

            final JCheckBox ortho    =    new JCheckBox(
            		Resources.get(DIALOG_FRAME_THEME_CHECKBOX, "orthogonal"));
            
            // Starts checked to match the orthogonal preview link built at the end.
            ortho           .   setSelected(true);
            mainPanel2      .    add(ortho, BorderLayout.CENTER);
            ortho.addActionListener(new LxAbstractLink$16(this, view, ortho));

            final
            JPanel          panel    =    new JPanel();
            panel           .    setLayout(new FlowLayout());

            mainPanel2      .    add(panel, BorderLayout.SOUTH);
            AbstractButton    themeButton    =
                    new JButton(Resources.get(DIALOG_FRAME_THEME_BUTTON, "Choose a theme"));

            panel           .    add(themeButton);
            
            themeButton.addActionListener(new LxAbstractLink$17(this));

            AbstractButton removeThemeButton =
                    new JButton(Resources.get(DIALOG_FRAME_REMOVETHEME_BUTTON, "Remove theme"));
            
            panel.add(removeThemeButton);
            // Removes the theme from the preview link only and disables the offset controls.
            removeThemeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent    e) {
                    testLink .releaseCustomLinkTheme();
                    _themeLoaded        =   false;
                    enabled(_themeLoaded);
                }
            });

            offsetPanel    =    new JPanel();
            offsetPanel    .    setLayout(new GridBagLayout());
            mainPanel.add(offsetPanel, new GridBagConstraints(
                    0, 1, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST,
                    GridBagConstraints.BOTH,
                    new Insets (0, 0, 0, 0), 0, 0));

            titledBorder    =   BorderFactory.createTitledBorder(
                    Resources.get(DIALOG_FRAME_OFFSET_TITLE, "Offsets"));
            titledBorder.setBorder(BorderFactory.createEtchedBorder());
            offsetPanel   .   setBorder(titledBorder);

            labelCornerOffset =
                    new JLabel(Resources.get(DIALOG_FRAME_OFFSETC_LABEL, "Corners"));
            labelCornerOffsetX =
                    new JLabel(Resources.get(DIALOG_FRAME_OFFSETCX_LABEL, "X"));
            
            labelCornerOffsetY =
                    new JLabel(Resources.get(DIALOG_FRAME_OFFSETCY_LABEL, "Y"));
            
            // Offsets are edited in whole units from -100 to 100.
            cornerOffsetXSlider =
                    new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
            
            cornerOffsetYSlider =
                    new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
            
            cornerOffsetXValue =
                    new JTextField("0", 3);
            
            cornerOffsetYValue =
                    new JTextField("0", 3);
            
            // Offset grid: column 0 labels, column 1 sliders, column 2 text fields; rows 0 to 2
            // corners, 3 to 5 attachments, 6 and 7 joint.
            offsetPanel.add(labelCornerOffset,
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,0,0,0), 0, 0));
            
            offsetPanel.add(labelCornerOffsetX,
                            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .EAST,
                                                   GridBagConstraints .WEST,
                                                   new Insets(0,0,0,0), 0, 0));

            offsetPanel.add(labelCornerOffsetY,
                            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .EAST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,0,0,0), 0, 0));

            offsetPanel.add(cornerOffsetXSlider,
                            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0,5,0,0), 0, 0));
            
            offsetPanel.add(cornerOffsetYSlider,
                            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0,5,0,0), 0, 0));

            offsetPanel.add(cornerOffsetXValue,
                            new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints .NONE,
                                                   new Insets(0,5,0,0), 0, 0));

            offsetPanel.add(cornerOffsetYValue,
                            new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints .NONE,
                                                   new Insets(0,5,0,0), 0, 0));

            // One listener for both corner sliders: any change copies both values to the preview
            // and mirrors them in the fields.
            ChangeListener    list    =    new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    testLink .setCustomLinkCornerOffsetX((double)
                    		cornerOffsetXSlider .getValue());
                    
                    testLink .setCustomLinkCornerOffsetY((double)
                    		cornerOffsetYSlider .getValue());
                    
                    cornerOffsetXValue .    setText(String.valueOf(cornerOffsetXSlider .getValue()));
                    cornerOffsetYValue .    setText(String.valueOf(cornerOffsetYSlider .getValue()));
                    
                    testLink .fireVisualChanged();
                }
            };

            cornerOffsetXSlider     .        addChangeListener(list);
            cornerOffsetYSlider     .        addChangeListener(list);
            
            // Typed values move the sliders, which update the preview.
            ActionListener listener =
                    new ActionListener() {
                // Both fields must parse, or nothing changes; JSlider clamps values outside its
                // range.
                public void actionPerformed(ActionEvent e) {
                    int valueX;
                    int valueY;
                    try {
                        valueX = Integer.parseInt(cornerOffsetXValue .getText().trim());
                        valueY = Integer.parseInt(cornerOffsetYValue .getText().trim());
                    }
                    catch (NumberFormatException nfe) {
                        return;
                    }

                    cornerOffsetXSlider .setValue(valueX);
                    cornerOffsetYSlider .setValue(valueY);
                }
            };

            cornerOffsetXValue .addActionListener(listener);
            cornerOffsetYValue .addActionListener(listener);

            labelAttachmentOffset =
                    new JLabel(Resources.get(DIALOG_FRAME_OFFSETA_LABEL, "Attachments"));
            
            labelAttachmentOffsetX =
                    new JLabel(Resources.get(DIALOG_FRAME_OFFSETAX_LABEL, "X"));
            
            labelAttachmentOffsetY =
                    new JLabel(Resources.get(DIALOG_FRAME_OFFSETAY_LABEL, "Y"));
            
            attachmentOffsetXSlider =
                    new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
            
            attachmentOffsetYSlider =
                    new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
            
            attachmentOffsetXValue =
                    new JTextField("0", 3);
            attachmentOffsetYValue =
                    new JTextField("0", 3);
            
            offsetPanel.add(labelAttachmentOffset,
                            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,0,0,0), 0, 0));
            
            offsetPanel.add(labelAttachmentOffsetX,
                            new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .EAST,
                                                   GridBagConstraints .WEST,
                                                   new Insets(0,0,0,0), 0, 0));

            offsetPanel.add(labelAttachmentOffsetY,
                            new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .EAST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,0,0,0), 0, 0));
            
            offsetPanel.add(attachmentOffsetXSlider,
                            new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0,5,0,0), 0, 0));
            
            offsetPanel.add(attachmentOffsetYSlider,
                            new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0,5,0,0), 0, 0));
            
            offsetPanel.add(attachmentOffsetXValue,
                            new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints .NONE,
                                                   new Insets(0,5,0,0), 0, 0));
            
            offsetPanel.add(attachmentOffsetYValue,
                            new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.NONE,
                                                   new Insets(0,5,0,0), 0, 0));
            
            // Same scheme for the attachment sliders.
            ChangeListener   list2    =    new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    testLink .setCustomLinkAttachmentOffsetX((double)
                    		attachmentOffsetXSlider .getValue());
                    
                    testLink .setCustomLinkAttachmentOffsetY((double)
                    		attachmentOffsetYSlider .getValue());
                    
                    attachmentOffsetXValue .    setText(String.valueOf(attachmentOffsetXSlider .getValue()));
                    attachmentOffsetYValue .    setText(String.valueOf(attachmentOffsetYSlider .getValue()));
                    
                    testLink .fireVisualChanged();
                }
            };

            attachmentOffsetXSlider.
                   addChangeListener(list2);
            
            attachmentOffsetYSlider.
                   addChangeListener(list2);
            
            // Both attachment fields must parse, or nothing changes.
            ActionListener    l2    =    new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int valueX;
                    int valueY;
                    try {
                        valueX = Integer.parseInt(attachmentOffsetXValue .getText().trim());
                        valueY = Integer.parseInt(attachmentOffsetYValue .getText().trim());
                    }
                    catch (NumberFormatException nfe) {
                        return;
                    }

                    attachmentOffsetXSlider .setValue(valueX);
                    attachmentOffsetYSlider .setValue(valueY);
                }
            };

            attachmentOffsetXValue .addActionListener(l2);
            attachmentOffsetYValue .addActionListener(l2);

            labelJointOffset =
                    new JLabel(Resources.get(DIALOG_FRAME_JOINT_LABEL, "Joints"));
            jointOffsetSlider =
                    new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
            jointOffsetValue =
                    new JTextField("0", 3);
            
            offsetPanel.add(labelJointOffset,
                            new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,0,0,0), 0, 0));
            
            offsetPanel.add(jointOffsetSlider,
                            new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,5,0,0), 0, 0));
            
            offsetPanel.add(jointOffsetValue,
                            new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0,
                                                   GridBagConstraints .WEST,
                                                   GridBagConstraints.WEST,
                                                   new Insets(0,5,0,0), 0, 0));
            
            // Joint slider: copies its value to the preview and mirrors it in the field.
            ChangeListener    list3    =    new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    testLink .setCustomLinkJointOffset((double) jointOffsetSlider .getValue());
                    
                    jointOffsetValue .    setText(String.valueOf(jointOffsetSlider .getValue()));
                    
                    testLink.fireVisualChanged();
                }
            };

            jointOffsetSlider.addChangeListener(list3);

            // An unparsable joint value is ignored.
            ActionListener listener3  =   new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int value;
                    try {
                        value = Integer.parseInt(jointOffsetValue .getText().trim());
                    }
                    catch (NumberFormatException nfe) {
                        return;
                    }

                    jointOffsetSlider.setValue(value);
                }
            };

            jointOffsetValue.addActionListener(listener3);

            // Offset controls stay disabled until a theme is loaded.
            enabled(_themeLoaded);
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            mainPanel.add(buttonPanel,
                          new GridBagConstraints(0, 2, 1, 1, 2.0, 2.0,
                                                 GridBagConstraints .CENTER,
                                                 GridBagConstraints.BOTH,
                                                 new Insets(0,0,0,0), 2, 2));
            
            JButton    buttonOk    =
                    new JButton(Resources.get(DIALOG_COMMAND_OK, "Apply"));
            buttonOk    .    setDefaultCapable(true);
            
            AbstractButton    buttonUpdate    =
                    new JButton(Resources.get(DIALOG_COMMAND_UPDATE, "Update"));
            
            AbstractButton    buttonCancel    =
                    new JButton(Resources.get(DIALOG_COMMAND_CANCEL, "Close"));

            buttonPanel.add(buttonOk);
            buttonPanel.add(buttonUpdate);
            buttonPanel.add(buttonCancel);

            // Apply is made the default button only when the frame wraps a JDialog.
            if (dialog .getDialog()    instanceof JDialog)
                ((JDialog) dialog.getDialog()) .getRootPane()
                                               .setDefaultButton(buttonOk);
            
            buttonOk    .    addActionListener(new LxAbstractLink$26(this));
            
            // Update reads the theme of the current selection again.
            buttonUpdate    .    addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateTestLink();
                }
            });

            // Close only hides the dialog, which is reused by the next action.
            buttonCancel    .    addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dialog.setVisible(false);
                }
            });

            dialog.getDialog() .addComponentListener(
            		new LxAbstractLink$29(this));
            
            dialog.getContentPane() .add(mainPanel);
            dialog.pack();
            dialog.center();
            dialog.setVisible(true);

            // The view size is read after the dialog is shown and laid out, and places the right
            // box near its right edge.
            double w1    =    view.getWidth();
            double h2    =    view.getHeight();

        	// Two boxes of 20 by 20, the second 30 units from the view's right edge.
        	LxComponent r1    =    new LxRectangle(g1);
            r1.setLocation(10.0, 10.0);
            r1.setSize(20.0, 20.0);

            LxComponent r2 = new LxRectangle(g1);
            r2 .    setLocation(w1-30, 10.0);
            r2.setSize(20.0, 20.0);

            // Handle 6 of the first box is joined to handle 2 of the second.
            this.testLink =    new LxLink(r1.getHandle(6),
            							r2.getHandle(2));
                        
            // The type is set while the path has two points; the four points inserted after give
            // the preview its corners.
            testLink .setLinkType(LxLink.LINK_ORTHOGONAL);
            // Inner points at one and two thirds of the width, dipping to two thirds of the
            // height: with w1 300 and h2 90 they are (100,20), (100,60), (200,60), (200,20).
            testLink .insertPath(w1 / 3.0, 20.0, 1);
            testLink .insertPath(w1 / 3.0, 2.0 * h2 / 3.0, 2);
            testLink .insertPath( 2.0 * w1 / 3.0, 2.0*h2/3.0, 3);
            testLink .insertPath( 2.0 * w1 / 3.0, 20.0, 4);
            g1.add(testLink);
        }
    }

    /**
     * Menu action that switches its link to automatic orthogonal routing.
     */
    static
		final 
		class OrthogonalizeAction    
	    extends 
	    	LxAbstractAction    
	    implements 
	    	Serializable {
        
    	OrthogonalizeAction(LxAbstractLink    link) {
            super(ORTHOGONALIZE_ACTION,Resources.get(ORTHOGONALIZE_ACTION, "Orthogonalize"), 
					  Resources.get(ORTHOGONALIZE_ACTION, "Orthogonalize this link"),
					  null, 
					  true);
            this._owner    =    link;
        }

        public void processAction(ActionEvent e) {
            // Switches to automatic routing and then disables itself.
            _owner.setLinkType(LxLink.LINK_AUTOMATIC_ORTHOGONAL);
            setEnabled(false);
        }

        /**
         * Offered only for plain links with at most two segments.
         */
        public
        boolean isEnabled() {
            if ((_owner.getLinkType() == LxLink .LINK_ORTHOGONAL)  ||
                    (_owner.getLinkType() == LxLink .LINK_AUTOMATIC_ORTHOGONAL)  ||
                    (_owner.getPathSegmentCount() > 2))
                return false;

            return true;
        }

        private final
        LxAbstractLink _owner;
    }

    /**
     * Menu action for the label settings dialog of its link.
     */
    static
		final 
		class LabelSettingsAction    
	    extends 
	    	LxAbstractAction    implements 
	    	Serializable {
        
    	/**
    	 * Resource keys, each looked up with a default text where used.
    	 */
    	private
    	static final 
    		String DIALOG 						= "label-dialog";
        
    	private
    	static final 
    		String DIALOG_TITLE 				= "label-dialogTitle";
        
    	private
    	static final 
    		String DIALOG_POPUPMENU_LABEL  		= "label-dialogPopupLabel";
        
    	private
    	static final 
    		String DIALOG_POPUPMENU_TOOLTIP		= "label-dialogPopupTooltipLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_LABEL_TITLE		= "label-dialogFrameLabelTitleLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_LABEL_TEXT 		= "label-dialogFrameLabelTextLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_LABEL_FONT 		= "label-dialogFrameLabelFontLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_LABEL_COLOR 	= "label-dialogFrameLabelColorLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_POSITION_TITLE  =  "label-dialogFramePositionTitleLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_POSITION_POINT1 = "label-dialogFramePositionPoint1Label";
        
    	private
    	static final 
    		String DIALOG_FRAME_POSITION_CENTER = "label-dialogFramePositionCenterLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_POSITION_POINT2 = "label-dialogFramePositionPoint2Label";
        
    	private
    	static final 
    		String DIALOG_FRAME_POSITION_SEGMENT= "label-dialogFramePositionSegmentLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_POSITION_VISIBLE = "label-dialogFramePositionVisibleLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_TITLE      = "label-dialogFrameAlignmentTitleLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_HORIZONTAL = "label-dialogFrameAlignmentHorizontalLabel";
	    
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_VERTICAL   = "label-dialogFrameAlignmentVerticalLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_TOP        = "label-dialogFrameAlignmentTopLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_CENTERV    = "label-dialogFrameAlignmentCenterVLabel";
        
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_BOTTOM     = "label-dialogFrameAlignmentBottomLabel";
	    
    	private
    	static final 
    		String DIALOG_FRAME_ALIGN_LEFT		 = "label-dialogFrameAlignmentLeftLabel";
        
    	private
		static final 
			String DIALOG_FRAME_ALIGN_CENTERH	 = "label-dialogFrameAlignmentCenterHLabel";
        
    	private
		static final 
			String DIALOG_FRAME_ALIGN_RIGHT      = "label-dialogFrameAlignmentRightLabel";
        
    	private
		static final 
			String DIALOG_FRAME_ALIGN_OFFSET     = "label-dialogFrameAlignmentOffsetLabel";

    	private
		static final 
			String DIALOG_FRAME_ADAPT_TITLE      = "label-dialogFrameAdaptTitleLabel";
        
    	private
		static final 
			String DIALOG_FRAME_ADAPT_ORIENTATION= 
				"label-dialogFrameAdaptOrientationLabel";
	    
    	private
		static final 
			String DIALOG_FRAME_ADAPT_READABLE   = 
				"label-dialogFrameAdaptReadableLabel";
        
    	private
		static final 
			String DIALOG_FRAME_ADAPT_FIT        = "label-dialogFrameAdaptFitLabel";
        
    	private
		static final 
			String DIALOG_COMMAND_OK  			 = "label-dialogCommandOkLabel";
        
    	private
		static final 
			String DIALOG_COMMAND_CANCEL         = "label-dialogCommandCancelLabel";
        
    	private
		static final 
			String DIALOG_ERROR_SEGMENT_NAN      = "label-dialogErrorSegmentNANLabel";
        
    	private
		static final 
			String DIALOG_ERROR_OFFSETX_NAN      = "label-dialogErrorOffsetXNANLabel";
        
    	private
		static final 
			String DIALOG_ERROR_OFFSETY_NAN      = "label-dialogErrorOffsetYNANLabel";

	    final LxAbstractLink owner;
	    
	    LabelSettingsAction(LxAbstractLink    link) {
            super(LABELSETTINGS_ACTION, Resources.get(DIALOG_POPUPMENU_LABEL, "Label..."),
                    Resources.get(DIALOG_POPUPMENU_TOOLTIP, "Set label of this object."),
                    null, true);
            
            this.owner    =    link;
        }

        public void processAction(ActionEvent e) {
            // Dialog work is deferred to the Swing event thread.
            SwingUtilities.invokeLater(new LxAbstractLink$1(this));
        }
    }

    /**
     * Toggle action for start on border; its texts are fixed here rather than read from resources.
     */
    static
		final 
		class StartOnBorderAction 
	    extends 
	    	LxAbstractToggleAction    
	    implements 
	    	Serializable {
          	
        StartOnBorderAction(LxAbstractLink    link) {
            super(STARTONBORDER_ACTION,
                    "Start on border",
                    "Link doesn't start on component border when linked to handle 0",
                    null,
                    "Start on border",
                    "Link starts on component border when linked to handle 0",
                    null,
                    false,
                    true);

            this.owner    =    link;
            // The initial toggle state follows the link.
            setState(link .getStartOnBorder());
        }

        public void processAction(ActionEvent e) {
            // Each use flips the link's current setting.
            owner.setStartOnBorder(!owner.getStartOnBorder());
        }

        private final LxAbstractLink owner;
    }

    /**
     * Toggle action for auto reconnection; its texts are fixed here.
     */
    static
		final 
		class AutoReconnectAction  
	    extends 
	    	LxAbstractToggleAction    
	    implements 
	    	Serializable {
          	
        AutoReconnectAction(LxAbstractLink   link) {
            super(AUTORECONNECT_ACTION,
                    "Remove auto-reconnection",
                    "Link doesn't auto reconnect itself to nearest objects's handles",
                    null,
                    "Auto reconnect",
                    "Link auto reconnect itself to nearest objects's handles",
                    null,
                    false,
                    true);
            owner    =    link;
            // The initial toggle state follows the link.
            setState(link .isAutoReconnected());
        }

        public void processAction(ActionEvent e) {
            // Each use flips the setting, which records an undo edit on a real change.
            owner      .setAutoReconnected(!owner.isAutoReconnected());
        }

        private final LxAbstractLink owner;
    }

	/**
	 * Undo edit for a change of auto reconnection, able to restore the handles the link had when
	 * the edit was made.
	 */
	private static final class AutoReconnectedEdit
	    extends 
	    	LooxCollapsableEdit {
        
    	private
		static
	    	final 
	    	String		AUTO_RECONNECTED_UNDO    =    "auto-reconnectedUndo";
        
        /**
         * State to set on the next undo or redo; _h1 and _h2 are the handles when the edit was
         * made.
         */
        private boolean _value;
        private LxHandle  _h1;
        private LxHandle  _h2;

        public AutoReconnectedEdit(LxAbstractLink    link,
                                   boolean        value) {
            super(link,
            		Resources.get(AUTO_RECONNECTED_UNDO, "auto reconnect"));
            
            this._value    =    value;
            this._h1    =    link.getHandle1();
            this._h2    =    link.getHandle2();
        }

        /**
         * When edits collapse, the later edit's value replaces this one.
         */
        void _setValue(LooxCollapsableEdit    e) {
            _value  =   ((AutoReconnectedEdit)e)._value;
        }

        /**
         * Undo and redo both swap: the link gets _value and _value takes the link's previous
         * state, so the next call reverses it.
         */
        void _undoEdit(boolean undo) {
            LxAbstractLink link =   (LxAbstractLink)_getHost();
            boolean autoReconnected = link.isAutoReconnected();
            
            /* Edits made while undoing are dropped */
    		link.startUndoEdit("throw me away!");
            
            link.setAutoReconnected(_value);
            // Turning auto reconnection off also restores the handles saved with the edit.
            if (!_value)
                link.setHandles(_h1, _h2);
            
            // Remove potential undo event that has been created here
            link.cancelUndoEdit();
            _value = autoReconnected;
        }
    }
}

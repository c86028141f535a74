/*
 * Defines the shared base for path elements that users draw point by point, together with the
 * interactive session that builds them. createInteractively starts a PolypathCreation, which shows
 * a small tool window (lineto, quadto, cubicto and moveto buttons) and records view-space points
 * in _pts and segment kinds in _type as the user clicks. The static counters currentPathTool,
 * nbSegPoint, nbChoice and firstChoice are shared by the tool window's buttons and the mouse
 * listeners. They decide when a segment is complete and which kind it gets. endpath then turns the
 * recorded points into a closed element by reflection. Each element also keeps an optional Arrow
 * that exists only while its line arrow is nonzero.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/** 
 * Base class defining path elements.
 *
 */
public abstract class LxAbstractGeneralPath extends LxPathElement
    implements Serializable, LxArrowElement, LxSymmetrical {

    /**
     * Passed to the superclass as the class name by the public constructors.
     */
    static final String CLASS_NAME   = "LxAbstractGeneralPath";
    private static final String GENERAL_PATH = "general-path";
    /**
     * Guards the one-time registration of the open/close action in the constructor; it is static,
     * so registration happens once for all instances.
     */
    private static boolean actions_inited = false;

    /**
     * The mouse listener currently installed on the view by the creation session, so it can be
     * swapped or removed later.
     */
    private static MouseListener _current_lstnr   = null;
    private static MouseMotionListener _motion_lstnr  = null;
    
    /**
     * Tool window and its buttons for the one creation session in progress; they are rebuilt each
     * time a PolypathCreation is constructed.
     */
    private static DialogFrame         pathToolbar;
    private static JButton             moveto;
    static JButton             line;
    static JButton             quad;
    static JButton             cubic;
    /**
     * Kind of segment the next clicks produce: 0 moveto, 1 lineto, 2 quadto, 3 cubicto, matching
     * the codes stored in _type.
     */
    static byte                currentPathTool = 1;
    /**
     * Value that nbSegPoint is reset from after each completed segment; it is 2 for lineto and
     * moveto, 3 for quadto and 4 for cubicto, as set by the buttons.
     */
    static int                 currentPathToolNbSegPoint = 2;
    /**
     * Countdown of mouse presses left before the current segment is complete. Each press
     * decrements it, and reaching 0 records the segment kind.
     */
    static int                 nbSegPoint  = 2;
    /**
     * True until the first button choice or the first click, so the very first button choice does
     * not consume a press from nbSegPoint.
     */
    private static boolean     firstChoice = true ;
    /**
     * Points placed since the last completed segment; _draw shows a preview segment and endpath
     * builds an element only while this is nonzero or the tool is lineto.
     */
    static int                 nbChoice    = 0 ;
    /**
     * Set while a path creation is running and cleared by stop(), so a second createInteractively
     * call is refused with a message.
     */
    private static boolean     WC_occupes = false;

    /**
     * Lazily resolved Class objects, filled on first use through classForName.
     */
    static Class openCloseActionClass;
    static Class abstractGeneralPathClass;

    /** Creates a description of a general path. */
    public LxAbstractGeneralPath() {
        this(CLASS_NAME, null);
    }

    /** Creates a description of a general path with the specified container. */
    public LxAbstractGeneralPath(LxContainer container) {
        this(CLASS_NAME, container);
    }

    /**
     * Registers the shared action, clears per-object state and then applies the graph's default
     * line arrow, or the global default from Lx when the element has no graph yet; _postInitialize
     * runs last, after the arrow is set.
     */
    LxAbstractGeneralPath(String className, LxContainer container) {
        super(className, container, false);
        if (!actions_inited) {
            actions_inited = true;
            LxComponent.registerActionClass("toggle-open-polyline", 
                                            openCloseActionClass == null ? 
                                            (openCloseActionClass = classForName("com.gardaria.jloox.LxPathElement$OpenCloseAction")) :
                                            openCloseActionClass,
                                            abstractGeneralPathClass == null ?
                                            (abstractGeneralPathClass = classForName("com.gardaria.jloox.LxAbstractGeneralPath")) :
                                            abstractGeneralPathClass);
        }
        _arrow = null;
        _initObjectVariables();
        LxAbstractGraph graph = getGraph();
        if (graph != null) {
            setLineArrow(graph.getDefaultLineArrow());   
        } else {
            setLineArrow(Lx.getDefaultLineArrow());  // use the default set in Lx
        }
        _postInitialize();
    }

    /**
     * Returns null when the superclass clone fails.
     */
    public Object clone() {
        LxAbstractGeneralPath _ge = (LxAbstractGeneralPath) super.clone();
        if (_ge == null) {
            return null;
        }
        // The clone must not share this element's Arrow, so its reference is dropped first and a
        // new one is created through setLineArrow with the same arrow value.
        _ge._initObjectVariables();
        _ge.setLineArrow(getLineArrow());
        return _ge;
    }
   
    /**
     * Before the first real handle is added, a hidden, non-resizing handle at a new Point2DDouble
     * is inserted, so the caller's handles always start at index 1.
     */
    void _addHandle(LxHandle handle, boolean cache_if_requested) {
        if (getHandleCount() == 0) {
            LxHandle _handle = new LxHandle(new Point2DDouble());
            _handle.setResizes(false);
            _handle.setVisible(false);
            super._addHandle(_handle, false);
        }
        super._addHandle(handle, cache_if_requested);
    }
    
    public void readFromJLX(InputStream in, String jlxFileName) throws IOException {
        super.readFromJLX(in, jlxFileName);  
    }

    public void saveAsJLX(OutputStream fo) throws IOException {
        super.saveAsJLX(fo);
    }

    /**
     * The superclass applies the graph defaults first; the graph's default line arrow then
     * replaces the current one.
     */
    protected void applyAttributes(LxAbstractGraph graph) {
        super.applyAttributes(graph);
        setLineArrow(graph.getDefaultLineArrow());
    }

    /**
     * Starts a session only when none is running and the view's edit mode is 1 or 2; in any other
     * mode nothing happens. While a session runs, the tool window is brought up around an error
     * dialog so it stays reachable.
     */
    protected static void createInteractively(Class target, 
                                              LxAbstractView view) {
        if (!WC_occupes) {
            if ((view.getEditMode() == 2) ||
                (view.getEditMode() == 1)) {
                WC_occupes= true;
                view._createInteractively(new PolypathCreation(target, view));
            } 
        }
        else {
            pathToolbar.show();
            JOptionPane.showMessageDialog(null,Resources.get("general-pathError", "There's another path in creation"),
                                          Resources.get("general-pathTitle","LxGeneralPath creation"),
                                          JOptionPane.ERROR_MESSAGE) ;
            pathToolbar.show();
        } 
    }

    /**
     * Mouse-driven builder for one path. Its first press starts the path, then _stop_lstnr and
     * _drag_lstnr take over. The last element of _pts always follows the mouse, and each completed
     * segment appends its kind to _type.
     */
    private static final class PolypathCreation extends MouseAdapter 
        implements LxElement.InteractiveCreation {

        LxAbstractView _view    = null;
        private Class  _target         = null;

        /**
         * View coordinates of placed points, plus a trailing point that follows the mouse. Example
         * for one line: p0 is pressed, the mouse moves to p1, and p1 is pressed, giving [p0, p1,
         * p1].
         */
        final Vector _pts = new Vector();
        /**
         * Segment kinds as Byte codes; element 0 is always the initial moveto added by the first
         * press.
         */
        final Vector _type = new Vector();

        /**
         * Handles every press after the first. It decrements nbSegPoint, records the segment kind
         * when the count reaches 0, and appends the pressed point. A right-button press that
         * completes a segment ends the path without appending, so the mouse-following point
         * becomes the segment's end.
         */
        private final MouseListener _stop_lstnr = new MouseAdapter() {
                public void mousePressed(MouseEvent evt) {
                    pathToolbar.toFront();
                    moveto.setEnabled(false);
                    line.setEnabled(false);
                    quad.setEnabled(false);
                    cubic.setEnabled( false);

                    // if left button was pressed, add new point
                    // otherwise (right button) stop polyline
                    
                    nbSegPoint--;
                    // A press that arrives when no points remain pending finishes the path instead
                    // of adding one.
                    if (nbSegPoint < 0) 
                        {
                            endpath();
                            return ;
                        } 
                    else if (nbSegPoint == 0) 
                        _type.addElement(new Byte(currentPathTool)) ;

                    if (((evt.getModifiers() & InputEvent.BUTTON3_MASK)
                         != 0) && (nbSegPoint == 0)) 
                        {
                            endpath() ;
                            return ;
                        }

                    // When the segment completes, the buttons are re-enabled and the countdown
                    // restarts from currentPathToolNbSegPoint - 1. Example for quadto: 3 - 1 = 2
                    // presses, one for the control point and one for the end point.
                    if ( nbSegPoint >= 0 ) {
                        Point2D _mouse_pt = _view.applyMagneticGrid(evt.getPoint());
                        Point _pt = new Point((int)_mouse_pt.getX(), (int)_mouse_pt.getY());

                        _pts.addElement(_pt) ;
                        nbChoice++;
                        if (nbSegPoint == 0) {
                            moveto.setEnabled(true);
                            line.setEnabled(true);
                            quad.setEnabled(true);
                            cubic.setEnabled( true);
                            nbChoice = 0 ;
                            nbSegPoint = currentPathToolNbSegPoint-1  ;
                            // A moveto segment is single-use: the tool falls back to lineto with
                            // one press per segment.
                            if (currentPathTool == 0) {
                                currentPathTool = 1 ;
                                nbSegPoint = 1 ;
                            }	
                        }
                    }
                }
            };

        /**
         * Moving and dragging both move the trailing point of _pts to the snapped mouse position.
         * The XOR drawing before and after the change erases the old rubber band and shows the new
         * one.
         */
        private final MouseMotionListener _drag_lstnr = 
            new MouseMotionAdapter() {
                    public void mouseMoved(MouseEvent evt) {
                        mouseDragged(evt) ;
                    }

                    public void mouseDragged(MouseEvent evt) {
                        _draw() ;
                        _pts.removeElementAt(_pts.size()-1);

                        Point2D _mouse_pt = _view.applyMagneticGrid(evt.getPoint());
                        Point _pt = new Point((int)_mouse_pt.getX(), (int)_mouse_pt.getY());

                        _pts.addElement(_pt) ;
                        _draw() ;
                    }
                };

        /**
         * Preview of the path, rebuilt from _pts and _type on every _draw(false) call and kept so
         * the next call can XOR-erase it.
         */
        GeneralPath  shape    = new GeneralPath();    
        BasicStroke  stdstroke = new BasicStroke();
        /**
         * Dashed round-capped stroke used for the rubber-band line from the previous point to the
         * mouse.
         */
        BasicStroke  linestroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, 
                                                  BasicStroke.JOIN_ROUND, 0, 
                                                  new float[] { 3F, 4F }, 0);

        /**
         * Lazily resolved LxContainer class, used to find the target's one-argument constructor.
         */
        static Class containerClass;

        /**
         * Builds the element from the recorded points. View coordinates are divided by the zoom
         * factor, the target class is instantiated with the view's graph, and points are consumed
         * in order: the first starts the path, then each later _type entry takes one, two or three
         * points. Any exception during this, including reflective failure or running out of
         * coordinates, finishes creation with no element.
         */
        public void endpath() {
            LxPathElement LxGe ;
            
            // With no point placed since the last segment and a tool other than lineto, creation
            // ends without an element.
            if (( nbChoice == 0) && ( currentPathTool != 1)) {
                _view._finishCreation(null);
            } 
            else {  
                try {
                    int max = _pts.size();
                    double [] coords = new double [max*2] ;
                    double zoom = _view.getZoomFactor();
                    Point2D _point;
                    int k;
                    int i=0;

                    for (k=0;k < max;k++) {
                        _point = (Point2D) (_pts).elementAt(k);
                        coords[i++] = _point.getX()/zoom ;
                        coords[i++] = _point.getY()/zoom;
                    }
                    _pts.removeAllElements() ;
                    LxGe = (LxAbstractGeneralPath) (_target.getConstructor
                        (containerClass == null ?     
                              (containerClass = classForName("com.gardaria.jloox.LxContainer")) 
                                : containerClass ) ) .newInstance(new Object[] { _view.getGraph() } );
                    i =0 ;

                    // moveTo point .....
                    LxGe.addPath(coords[i++], coords[i++]) ;
                    // Index 0 of _type is the initial moveto already consumed above. Example:
                    // types [0,2] with five points uses p0 for the start and p1 and p2 for the
                    // quad; unused trailing points are ignored.
                    for (k=1;k<_type.size();k++) {
                        switch (((Byte)_type.elementAt(k)).byteValue()) {
                        case 0: // moveto
                            LxGe.addPath(coords[i++],coords[i++],true) ;
                            break;
                        case 1: // lineto
                            LxGe.addPath(coords[i++],coords[i++]) ;
                            break;
                        case 2: // quadto
                            LxGe.addPath(coords[i++],coords[i++],
                                         coords[i++],coords[i++]) ;
                            break;
                        case 3: // cubicto
                            LxGe.addPath(coords[i++],coords[i++],
                                         coords[i++],coords[i++],
                                         coords[i++],coords[i++]) ;
                            break;
                        }
                    }
                } catch(Exception exc){
                    _view._finishCreation(null);
                    return;
                }
            
                // Every element created this way is closed before being handed to the view.
                LxGe.setClosed(true) ;
                _view._finishCreation(LxGe);
                pathToolbar.setVisible(false);
            }
        }

        /**
         * Resets all shared counters for a fresh session, then builds the tool window. It is a
         * standalone frame when the graph is not inside an internal frame and a dialog tied to the
         * view otherwise. Closing the window cancels creation.
         */
        public PolypathCreation(Class c, LxAbstractView view) {
            _target  = c;
            _view = view;
            firstChoice = true;
            nbChoice = 0;    
            currentPathTool = 1;
            currentPathToolNbSegPoint = 2;
            nbSegPoint = 2;
            pathToolbar = (Util.getInternalFrame(_view.getGraph())== null) ? new DialogFrame("Path tools") : new DialogFrame( _view,"Path tools", false ) ; 
            if (  pathToolbar.getDialog() instanceof JFrame  ) {
                JFrame frame = (JFrame) pathToolbar.getDialog() ;
                ImageIcon i = new ImageIcon( Resources.getURL("com/gardaria/jloox/images/logo16x16.gif") ) ;
                frame.setIconImage(i.getImage());     
                frame.addWindowListener( new WindowAdapter() {
                        public void windowClosing( WindowEvent evt ) {
                            _view._finishCreation( null ) ;
                            stop() ;
                        }
                    }
                ) ;
            }
            else if (  pathToolbar.getDialog() instanceof JInternalFrame ) {
                JInternalFrame frame = (JInternalFrame) pathToolbar.getDialog() ;
                ImageIcon i = new ImageIcon( Resources.getURL("com/gardaria/jloox/images/logo16x16.gif") ) ;
		frame.setFrameIcon(i);
                frame.addInternalFrameListener( new InternalFrameAdapter() {
                        public void internalFrameClosing( InternalFrameEvent evt ) {
                            _view._finishCreation( null ) ;
                            stop() ;
                        }
                    }
                ) ;
            }
            // Chooses the tool from the button's name. L, Q, C and M set the kind and its press
            // count, and E ends the path at once. After the first choice, the count is reduced by
            // one, because the current end point already counts toward the new segment. All
            // buttons stay disabled until that segment completes.
            final ActionListener myList	= new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {      
                        if( ((JButton) ae.getSource()).getName().equals("L")) {
                            currentPathTool = 1;
                            nbSegPoint = 2;
                        }
			
                        else if( ((JButton) ae.getSource()).getName().equals("Q")) {
                            currentPathTool = 2;
                            nbSegPoint = 3;
                        }	
			
                        else  if( ((JButton) ae.getSource()).getName().equals("C")) {
                            currentPathTool = 3;
                            nbSegPoint = 4;
                        }
			
                        else if( ((JButton) ae.getSource()).getName().equals("E")) {
                            nbSegPoint = 0;
                            endpath() ;
                            pathToolbar.setVisible(false);	         		
                            return ;
                        }
                        if( ((JButton) ae.getSource()).getName().equals("M")) {
                            currentPathTool = 0;
                            nbSegPoint = 2;
                        }
                        // Remembered so the stop listener can restart the countdown for repeated
                        // segments of the same kind.
                        currentPathToolNbSegPoint = nbSegPoint;
                        if (firstChoice) {
                            firstChoice = false;
                        } else {
                            nbSegPoint--;
                        }
                        moveto.setEnabled(false);
                        line.setEnabled(false);
                        quad.setEnabled(false);
                        cubic.setEnabled( false);
                    }
                };
            line= new JButton();
            quad= new JButton();
            cubic= new JButton();
 	
            moveto= new JButton();
            JPanel canvas=new JPanel(new FlowLayout(FlowLayout.LEFT, 0,0));
 
            line.setName("L");quad.setName("Q");cubic.setName("C");
            moveto.setName("M");
         
            line.setIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/images/line.gif")));
            quad.setIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/images/quad.gif")));
            cubic.setIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/images/cubic.gif")));
            moveto.setIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/images/moveto.gif")));
         
            line.addActionListener(myList);
            quad.addActionListener(myList);
            cubic.addActionListener(myList);
            moveto.addActionListener(myList);
         
            canvas.add(line, null);
            canvas.add(quad, null);
            canvas.add(cubic, null); 
            canvas.add(moveto, null);
            pathToolbar.getContentPane().add(canvas, BorderLayout.CENTER) ;

            // Places the window at the summed offsets of the ancestors above the view's parent, up
            // to and including the first JFrame or JInternalFrame; if the parent itself is such a
            // frame, the window goes to (0, 0).
            int x = 0;
            int y = 0;
            Component parent = view.getParent() ;
            while (true)  {
                if (parent == null) break ;
                if (parent instanceof JFrame) break ;
                else if (parent instanceof JInternalFrame) break ;
                parent = parent.getParent() ;
                if (parent == null) break ;
                x += parent.getX() ;
                y += parent.getY() ;   
            } 
            // Escape anywhere in the focused window cancels creation and removes this binding.
            final KeyStroke _esc_key_stroke = KeyStroke.getKeyStroke('\u001b');
            canvas.registerKeyboardAction( new ActionListener() {
                    public void actionPerformed(ActionEvent arg0) {
                        canvas.unregisterKeyboardAction(_esc_key_stroke);
                        _view._finishCreation(null);
                        stop();
                    }
                }
                , _esc_key_stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
            pathToolbar.getDialog().setLocation(x, y) ;
            pathToolbar.pack() ;
            pathToolbar.show() ;
        }

        public void _draw() {
            _draw(false);
        }

        /**
         * Draws in XOR mode, so drawing the same line or shape twice removes it; callers pair
         * calls around each change to _pts. The old rubber band and old shape are drawn first
         * (erasing them), then the shape is rebuilt and drawn. With true, only the erase half
         * runs.
         */
        public void _draw(boolean bool) {
            Graphics2D g2 = (Graphics2D) _view.getGraphics();
			
            // With a single point, both ends of the rubber band are that point.
            int indexDernierPoint = _pts.size()-1;
            Point pt1;
            if ( indexDernierPoint > 0)
                pt1 = (Point) _pts.elementAt( indexDernierPoint -1);
            else
                pt1 = (Point) _pts.elementAt( indexDernierPoint);
            Point pt2 = (Point) _pts.elementAt( indexDernierPoint);

            g2.setColor(Color.red);
            g2.setStroke(linestroke);
            g2.setXORMode(_view.getBackground());
            g2.drawLine(pt1.x,pt1.y,pt2.x,pt2.y);
            g2.setStroke(stdstroke);
            g2.setColor(Color.black);
            g2.draw(shape);

            if (bool) return;

            shape = new GeneralPath();
            int max = _pts.size();
            float [] coords = new float [max*2];
            Point2D   _point;
            // Points stay in view pixels here; only endpath divides by the zoom.
            double zoom = 1;
            int k;
            int i=0;

            for (k=0;k < max;k++) {
                _point = (Point2D) (_pts).elementAt(k);
                coords[i++] = (float)(_point.getX()/zoom);
                coords[i++] = (float)(_point.getY()/zoom);
            }
            i=0;
            
            for (k=0;k<_type.size();k++) {
                switch (((Byte)_type.elementAt(k)).byteValue()) {
                case 0: // moveto
                    shape.moveTo(coords[i++],coords[i++]);
                    break;
                case 1: // lineto
                    shape.lineTo(coords[i++],coords[i++]);
                    break;
                case 2: // quadto
                    shape.quadTo(coords[i++],coords[i++],
                                 coords[i++],coords[i++]);
                    break;
                case 3: // cubicto
                    shape.curveTo(coords[i++],coords[i++],
                                  coords[i++],coords[i++],
                                  coords[i++],coords[i++]);
                    break;
                }
            }
            // After the recorded segments, the pen moves to the last point they used, or to the
            // first point when none was used, so the preview starts there.
            if (i==0)
                i=2;
            shape.moveTo(coords[i-2],coords[i-1]);
            
            // A preview of the unfinished segment needs at least three points. Example: quadto
            // with _pts [p0, c, e] gives i = 5 and quadTo(c, e) from p0.
            if ((nbChoice>0) && (coords.length-1 > 3)){
                i=coords.length-1;
                switch (currentPathTool ) {
                case 0: // moveto
                    shape.moveTo(coords[i-1],coords[i]);
                    break;
                case 1: // lineto
                    shape.lineTo(coords[i-1],coords[i]);
                    break;
                case 2: // quadto
                    shape.quadTo(coords[i-3],coords[i-2],
                                 coords[i-1],coords[i]);
                    break;
                case 3: // cubicto
                    shape.curveTo(coords[i-5],coords[i-4],
                                  coords[i-3],coords[i-2],
                                  coords[i-1],coords[i]);
                    break;
                }
            }
            g2.draw(shape);
        }

        /**
         * First press: it records the moveto code and adds the point twice, the second copy
         * becoming the mouse-following end. It then replaces itself with _stop_lstnr and starts
         * tracking motion.
         */
        public void mousePressed(MouseEvent evt) {
            pathToolbar.toFront();
            Point2D _mouse_pt = _view.applyMagneticGrid(evt.getPoint());
            Point _pt = new Point((int)_mouse_pt.getX(), (int)_mouse_pt.getY());

            // Counts this press toward the first segment; with the default lineto this leaves one
            // press.
            nbSegPoint--;
            firstChoice = false;
            _type.addElement(new Byte((byte) 0));
            _pts.addElement(_pt) ;
            _pts.addElement(_pt) ;

            _view.removeMouseListener(_current_lstnr) ;
            _current_lstnr = _stop_lstnr ;
            _view.addMouseListener(_current_lstnr) ;
            _motion_lstnr = _drag_lstnr;
            _view.addMouseMotionListener(_motion_lstnr);


            _draw() ;
        }

        /**
         * Installs this object as the first-press listener; if no presses are pending, creation is
         * abandoned at once.
         */
        public void start() {
            _current_lstnr = this ;
            _view.addMouseListener(_current_lstnr) ;
            if (nbSegPoint == 0) {
                _view._finishCreation(null); 
                return;
            }	

        }

        /**
         * Ends the session and clears WC_occupes so another creation can start. If presses were
         * still pending, the unfinished points are discarded and the view repainted. Otherwise the
         * remaining points are XOR-erased one segment at a time before being cleared.
         */
        public void stop() {
            pathToolbar.setVisible(false);
            if (nbSegPoint >0) {
                _pts.removeAllElements() ;
                _view.repaint();
            }
            _view.removeMouseListener(_current_lstnr) ;
            _current_lstnr =  null;
            if (_motion_lstnr != null){	  
                _view.removeMouseMotionListener(_motion_lstnr); 
                _motion_lstnr = null;
            }
            for(int i=_pts.size()-1;i>0;i--) {
                _draw();
                _pts.remove(i);
            }
            _pts.removeAllElements();
            WC_occupes = false;
        }

        /**
         * Turns a missing class into NoClassDefFoundError so callers need no checked exception.
         */
        static Class classForName( String name ) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError( e.getMessage() ) ;
            }
        }

    }

    /**
     * Present only while the line arrow is nonzero; null means no arrow.
     */
    private Arrow _arrow;

    private void _initObjectVariables() {
        _arrow = null;
    }

    // approximates an elliptic arc by a polygon, angles in degrees
    private static double[] _createPolygon(double la, double lb, double ox, double oy, double start, double arc, double step, boolean pacman) {
        // Steps of zero or less become 5 degrees and steps above 90 become 90. Vertices go into a
        // fixed 740-value buffer of x,y pairs, which is trimmed to the count actually written.
        double pas;
        if (step <= 0.0) {
            pas = 5.0;
        } else if (step > 90.0) {
            pas = 90.0;
        } else
            pas = step;
        double end  = start + arc;
        double X[] = new double[740];
        int i = 0;
        // For a partial arc in pacman mode, the centre comes first so the polygon forms a wedge.
        if (pacman && arc != 360.0) {
            X[0] = ox;
            X[1] = oy;
            i = 2;
        }
        double lastX = ox;
        double lastY = oy;
        double angle;
        // A full turn (end exactly start + 360) stops before end, so the closing vertex is not
        // repeated.
        for (angle = start; ((start + 360.0 != end) ? (angle <= end) : (angle < end)); angle += pas) {
            double x = ox + la * Math.cos(Math.toRadians(angle));
            // y is subtracted, so positive angles run counterclockwise on a y-down screen.
            double y = oy - lb * Math.sin(Math.toRadians(angle));
            // Skips a vertex identical to the previous one, or to the centre for the first vertex.
            if (x != lastX || y != lastY) {
                X[i++] = x;
                X[i++] = y;
                lastX = x;
                lastY = y;
            }
        } 
        // Adds the exact end point when the stepping missed it. Example: start 0, arc 90, step 40
        // gives 0, 40 and 80, then 90 is appended; with step 30 the loop already reached 90.
        if ((angle - pas != end) && ((start != 0.0) || (end != 360.0))) {  // sinon deja dans le polygone
            X[i++] = ox + la * Math.cos(Math.toRadians(end));
            X[i++] = oy - lb * Math.sin(Math.toRadians(end));
        }
        double XX[] = new double[i];
        System.arraycopy( X, 0, XX, 0, i);
        return XX;
    }

    /**
     * Copies colour, paint, line style, layers, transparency, name, interaction flags, trajectory
     * settings, blinking and visibility from element onto this one.
     */
    private void _copyAttributes(LxElement element) {
        setLineColor(element.getLineColor());
        setPaint(element.getPaint());
        setLineThickness(element.getLineThickness());
        setLineDashes(element.getLineDashes());
        setLayers(element.getLayers());
        setTransparency(element.getTransparency());
        setName(element.getName());
        setSelectable(element.isSelectable());
        setZoomable(element.isZoomable());
        setSensitive(element.isSensitive());
        setUserMovable(element.isUserMovable());
        setUserResizable(element.isUserResizable());
        setTrajectory(element.getTrajectory());
        setTrajectoryIncrement(element.getTrajectoryIncrement());
        setTrajectoryOffset(element.getTrajectoryOffset());
        setBlinkingEnabled(element.isBlinkingEnabled());
        setVisible(element.isVisible());
    }

    /**
     * Returns the line arrow drawn on this element.
     */
    public int getLineArrow() {
        // No Arrow object means no arrow, reported as 0.
        if (_arrow == null)
            return 0;
        else
            return _arrow.getLineArrow();
    }

    /** 
     * Sets the line arrow drawn on this element.  
     * @param la the specified line arrow.
     * @see #getLineArrow()
     */
    public void setLineArrow(int la) {
        // Setting the current value does nothing, so setLineArrow(0) on an element without an
        // arrow creates no Arrow.
        if (la == getLineArrow())
            return;
        if (_arrow == null) {
            _arrow = new Arrow(this);   
        }
        _arrow.setLineArrow(la);
        // The Arrow is dropped when the value ends up 0, keeping the rule that _arrow is null
        // exactly when there is no arrow.
        if (getLineArrow() == 0)
            _arrow = null;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, as in PolypathCreation.
     */
    static Class classForName( String name ) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() ) ;
        }
    }

}

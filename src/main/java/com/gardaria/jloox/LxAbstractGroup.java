package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

/**
 * This class describes a group of <i>LxComponents</i>.
 */
public abstract class LxAbstractGroup extends LxComponent
                                      implements LxContainer,
                                                 LxSymmetrical,
                                                 LxRotatable,
                                                 Serializable {


    static final String CLASS_NAME = "LxAbstractGroup";

    public static boolean isGrouping = false;

    public static boolean isUnGrouping = false;

    public static final String UNGROUP_ACTION = "ungroup";

    /**
     * Used to indicate that we have already initialized the Actions
     */
    private static boolean actions_inited = false;


                                                 // -- Instance Variables -- //

    private Manager _manager;
    private AppearanceListeners _appear_lstnrs;
    private LxComponentListener _resize_lstnr;
    private LxComponentListener _child_lstnr;
    private UndoableEditListener _undo_lstnr;
    private Rectangle2D _stroke_bounds;


                                                 // ------------------ //
                                                 // -- constructors -- //
                                                 // ------------------ //

    public LxAbstractGroup() {
        this(CLASS_NAME, null, true);
    }

    public LxAbstractGroup(LxContainer container) {
        this(CLASS_NAME, container, true);
    }

    LxAbstractGroup(String classname, LxContainer container, boolean post_init) {
        super(classname, container, null, false);

        // register the ungroup action only once
        if (!actions_inited) {
            actions_inited = true;
            LxComponent.registerActionClass(UNGROUP_ACTION, UngroupAction.class, LxAbstractGroup.class);
        }

        _manager = null;
        _appear_lstnrs = null;
        _resize_lstnr = null;
        _child_lstnr = null;
        _undo_lstnr = null;
        _stroke_bounds = null;
        _initObjectVariables();
        if (post_init)
            _postInitialize();
    }


                                                 // ------------- //
                                                 // -- private -- //
                                                 // ------------- //

    /**
     * This class encapsulates all the information needed for a Rotate Edit
     */
    
    private static final class RotateEdit extends LooxCollapsableEdit {
        private double _val;
        private double _cx;
        private double _cy;
        private static final String ROTATE_UNDO = "rotate-groupUndo";

        /**
         * Instantiates a new instance of this class with 
         * <code>val</code> as the angle of rotation, 
         * <code>x</code> as the rotation x-center coordinate, and 
         * <code>y</code> as the rotation y-center coordinate.
         */

        public RotateEdit(LxAbstractGroup grp, double val, double x, double y) {
            super(grp, Resources.get(ROTATE_UNDO, "rotate group"));
            _val = val;
            _cx  = x;
            _cy  = y;
        }

        /**
         * Collapsing a later rotate edit into this one sums the angles, so one undo reverses the
         * whole run of rotations about the same centre.
         */
        void _setValue(LooxCollapsableEdit other) {
            RotateEdit temp = (RotateEdit) other;
            _val += temp._val;
        }

        void _undoEdit(boolean updateView) {
            LxAbstractGroup g = (LxAbstractGroup) _getHost();
            // The group rotate records its own RotateEdit; wrapping it in a discarded undo edit
            // keeps the undo from recording a fresh edit.
            g.startUndoEdit("throw me away!");

            // The stored angle is negated in place, so undoing the same edit twice rotates back
            // the other way the second time.
            _val = (-1 * _val); //opposite rotation, same centre-of-rotation
            g.rotate(_val, _cx, _cy);
            g.cancelUndoEdit();
        }
        
        
    }
    
    
    private final static class UngroupAction extends LxAbstractAction implements Serializable {

        private final LxAbstractGroup group;

        UngroupAction(LxAbstractGroup ga) {
            super(UNGROUP_ACTION, "Ungroup", "Ungroup the contents of this object.", null, true);
            group = ga;
        }

        public void processAction(ActionEvent ae) {
            // In a graph, the graph ungroups it as one edit, which undo takes back whole.
            LxAbstractGraph graph = group.getGraph();
            if (graph == null || group.getParent() != graph) {
                group.ungroup();
                return;
            }
            graph.unselectAll();
            group.setSelected(true);
            graph.ungroupSelection();
        }
    }

    /** The manager holding the members of this group. */
    private final static class Manager2 extends Manager implements Serializable {
        private final LxAbstractGroup group;

        public Manager2(LxAbstractGroup g) {
            super(g);
            group = g;
        }

    }


                                                 // ------------- //
                                                 // -- methods -- //
                                                 // ------------- //

    private void _add(LxComponent c) {
        // A component can only have one parent, so it is detached first; otherwise it would be
        // painted and notified by both containers.
        LxContainer parent = c.getParent();
        if (parent != null)
            parent.remove(c);

        // The new group bounds are the union of the current bounds and the child's bounds, except
        // for the first member, whose bounds replace the empty frame outright.
        Rectangle2D new_bounds = getBounds2D();
        if (getComponentCount() > 0)
            new_bounds.add(c.getBounds2D());
        else
            new_bounds.setRect(c.getBounds2D());

        // Set the position of the new child to be relative to the top-left
        // corner of the frame w.r.t. their parent -- //

        c.startUndoEdit("_add.setLocation");
        // Members are stored relative to the group's top-left corner. For a child at (30,40) and
        // new bounds starting at (10,20), the child moves to (20,20).
        c.setLocation(c.getX() - new_bounds.getX(), c.getY() - new_bounds.getY());
        c.cancelUndoEdit();

        // clear the stroke cache
        _stroke_bounds = null;

        //This call will have shrunk the group, so we need to compensate
        //the translation of the group w.r.t to the top-left corner of the
        //bounding box, by _relocating the component_s in the opposite
        //direction -- //

        double old_x = getX();
        double old_y = getY();

        //The resize listener is removed while the bounds are set,
        //so that it does not resize the members or add undos for it

        removeComponentListener(_resize_lstnr);
        // Moving the child relative to the frame must not leave a separate undo step, so the edit
        // is opened and then discarded.
        startUndoEdit("_add.setBounds");
        setBounds(new_bounds);
        cancelUndoEdit();

        //add it back
        addComponentListener(_resize_lstnr);

        // If the frame origin moved, for example from (10,20) to (5,20), dx is 5 and every member
        // shifts right by 5 so it stays in the same world position.
        double dx = old_x - getX();
        double dy = old_y - getY();

        if (dx != 0 || dy != 0) {
            translateComponents(dx, dy);
        }

        // The child listener is attached only after the bounds are settled; attaching it earlier
        // would make the moves above call _calcBounds again.
        c.addComponentListener(_child_lstnr);

        // clear the stroke cache
        _stroke_bounds = null;
    }

    /**
     * The kind codes are the attribute identifiers this method handles; any other kind is ignored.
     * Nested groups receive the same value recursively, and members that are neither elements nor
     * groups are skipped.
     */
    void _applyAttribute(int kind, Object val) {
       LxComponent comp;

       for (int i = 0, l = getComponentCount(); i < l; i++) {
           comp = getComponent(i);
           switch (kind) {
               case 237:
               if (comp instanceof LxElement)
               ((LxElement) comp).setPaint((Paint) val);
               else if (comp instanceof LxAbstractGroup)
               ((LxAbstractGroup) comp)._applyAttribute(kind, val);
               break;
               case 238:
               if (comp instanceof LxElement)
               ((LxElement) comp).setTransparency(((Float) val).floatValue());
               else if (comp instanceof LxAbstractGroup)
               ((LxAbstractGroup) comp)._applyAttribute(kind, val);
               break;
               case 234:
               if (comp instanceof LxElement)
               ((LxElement) comp).setLineColor((Color) val);
               else if (comp instanceof LxAbstractGroup)
               ((LxAbstractGroup) comp)._applyAttribute(kind, val);
               break;
               case 235:
               if (comp instanceof LxElement)
               ((LxElement) comp).setLineDashes((float[]) val);
               else if (comp instanceof LxAbstractGroup)
               ((LxAbstractGroup) comp)._applyAttribute(kind, val);
               break;
               case 236:
               if (comp instanceof LxElement)
               ((LxElement) comp).setLineThickness(((Float) val).floatValue());
               else if (comp instanceof LxAbstractGroup)
               ((LxAbstractGroup) comp)._applyAttribute(kind, val);
               break;
               case 239:
               if (comp instanceof LxArrowElement)
               ((LxArrowElement) comp).setLineArrow(((Integer) val).intValue());
               else if (comp instanceof LxAbstractGroup)
               ((LxAbstractGroup) comp)._applyAttribute(kind, val);
               break;
           }
       }
    }

    LxLayers _getLayers() {
        return getLayers();
    }

    boolean _intersects(double x, double y, double w, double h, LxLayers layer, boolean escapeAtFirst,
        double tement) {
        if (isGhost())
            return false;
        if (super._intersects(x, y, w, h, layer, escapeAtFirst, tement))
            return true;

        // members are relative to the group origin
        x -= getX();
        y -= getY();

        // Members are tested from last to first, so the topmost painted member is found first.
        for (int i = getComponentCount()-1; i >= 0; i--) {
            LxComponent comp = (LxComponent) getComponent(i);
            // Blinking members are tested even while hidden, because they can be visible on the
            // next blink.
            if (comp.isVisible() || comp.isBlinkingEnabled()) {
            if (comp._intersects(x, y, w, h, layer, escapeAtFirst, tement))
                    return true;
        }
        }

        return false;
    }

    /**
     * When painting the contents of a group, we actually
     * take the frame of reference of the LxGroup itself,
     * so the geometry of this group will be painted out at
     * its contents_ proper position -- //
     */

    void _paint(Graphics2D gfx, AffineTransform xform, LxLayers layer, double zoomfactor, boolean view_relative) {
        
       // The caller's transform is saved because this method changes it and must restore it on
       // every path, including when prepaint returns false.
       AffineTransform oldxform = gfx.getTransform();

       //Will pass the xform to the paint method of the base
       //class which will handle the stroke-aware painting for us
       gfx.transform(xform);

       //Paint the geometry of this component, as long as the 'result' is true_ //
       if (prepaint(gfx)) {

           //restore the xform -- //
           gfx.setTransform(oldxform);

           // Set the origin to the bounds of this component -//
           double x, y;
           // With view-relative painting, the group origin is used directly. Otherwise the origin
           // comes from the centre and size scaled by the zoom factor, and the two branches differ
           // in whether the centre itself is scaled.
           if (view_relative) {
                x = getX();
                y = getY();
           }
           else if ((getParent()  instanceof LxContainer) && (getParent() instanceof LxComponent)) { // group with no graph
                //set the coords to be relative to the grp
                x = (getCenterX() - (getWidth() / 2))/zoomfactor;
                y = (getCenterY() - (getHeight() / 2))/zoomfactor;
           } else {
            //set the coords to be relative to the grp
                x = ((getCenterX() * zoomfactor) - (getWidth() / 2))/zoomfactor;
                y = ((getCenterY() * zoomfactor) - (getHeight() / 2))/zoomfactor;
           }
           gfx.translate(x,y );

           // paint everything -- //
           LxAbstractView._paintElements(this, gfx, layer, zoomfactor, true, view_relative);

           // Undo the translation before postpaint, so the frame decorations are drawn in the
           // group's own transform and not shifted by the member origin.
           gfx.translate(-x, -y);

         // Now apply the xform to the 'resulting' graphics again, for postpaint -- //
         gfx.transform(xform);
       }

       // Paint the faces of this component -- //
       postpaint(gfx);

       // restore the previous transform state -- //
       gfx.setTransform(oldxform);
    }

    /**
     * The union of the member bounds is in group-relative coordinates. It is shifted by the old
     * origin to get world bounds, and the members are then moved back by any change of origin.
     */
    void _calcBounds() {
        Rectangle2DDouble new_bounds = new Rectangle2DDouble();
        int cnt = getComponentCount();
        LxComponent comp;

        //The resize listener is removed while the bounds are set,
        //so that it does not resize the members or add undos for it
        removeComponentListener(_resize_lstnr);


        // Get the bounds of the current set of members -- //
        if (cnt > 0)
            new_bounds.setRect(getComponent(0).getBounds2D());

        for (int i = 1; i < cnt; i++) {
            comp = getComponent(i);
            new_bounds.add(comp.getBounds2D());
        }

        // Set the bounds of the frame to the new bounds and translate
        // back any shift in origin that occurred because of it -- //

        double old_x = getX();
        double old_y = getY();

        startUndoEdit("_calcBounds.setBounds");
        // For an old origin of (100,100) and member union (-10,5,50,30), the group becomes
        // (90,105,50,30) and the members are then shifted by (10,-5).
        setBounds(new_bounds.getX()+old_x, new_bounds.getY()+old_y,
                  new_bounds.getWidth(), new_bounds.getHeight());
        cancelUndoEdit();

        double dx = old_x - getX();
        double dy = old_y - getY();

        if (dx != 0 || dy != 0) {
            translateComponents(dx, dy) ;
        }

        addComponentListener(_resize_lstnr);

    }

    private void _initObjectVariables() {

        // This is called by both the constructor and clone, so every copy gets its own manager and
        // listeners rather than sharing the original's.
        _manager = new Manager2(this);
        _appear_lstnrs = new AppearanceListeners();

        // Resizes the members when this group is resized -- //
        _resize_lstnr = new LxComponentAdapter() {
            // When the group is resized, the members are scaled by the ratio of new to old size,
            // recorded under a single reshape undo.
            public void componentResized(LxComponentEvent e) {
            Rectangle2D old_bounds = e._getOldBounds2D();
              //undo hook

              startUndoEdit(Resources.get("reshapeUndo", "reshape"));
              resizeComponents(old_bounds);
              cancelUndoEdit();

              //withdraw the group strokedbounds if they existed
              _stroke_bounds = null;

            }
        };
        addComponentListener(_resize_lstnr);

        // Recalculates the bounds of this group when a member changes -- //
        _child_lstnr = new LxComponentAdapter() {
            // Any change to a member's geometry means the frame bounds and the cached stroked
            // bounds are out of date.
            public void componentResized(LxComponentEvent e) {

              //recalc the bounds
              _calcBounds();

              //withdraw the stroke bounds
              _stroke_bounds = null;

            }

            public void componentMoved(LxComponentEvent e) {

              //recalc the bounds
              _calcBounds();

              //withdraw the stroke bounds
              _stroke_bounds = null;

            }

            public void componentMorphed(LxComponentEvent e) {
              //recalc the bounds
              _calcBounds();

              //withdraw the stroke bounds
              _stroke_bounds = null;

            }
        };

        _undo_lstnr = null;

        // Forward the appearance events of the members -- //
        _manager.addAppearanceListener(new LxAppearanceListener() {
            public void componentLayerChanged(LxAppearanceEvent e) {
                _appear_lstnrs.fireLayerChanged((LxElement) e.getSource(), e._getOldLayers());
            }

            public void componentLocationChanged(LxAppearanceEvent e) {
                _appear_lstnrs.fireLocationChanged(e.getComponent(), e._getOldCenter());
            }

            public void componentShapeChanged(LxAppearanceEvent e) {
                _appear_lstnrs.fireShapeChanged(e.getComponent(), e._getOldBounds2D(), e._getOldStrokedBounds2D());
            }

            public void componentVisibilityChanged(LxAppearanceEvent e) {
                _appear_lstnrs.fireVisibilityChanged(e.getComponent());
            }

            public void componentVisualChanged(LxAppearanceEvent e) {
                _appear_lstnrs.fireVisualChanged((LxElement) e.getSource());
            }

            public void componentZoomableChanged(LxAppearanceEvent e) {
                _appear_lstnrs.fireZoomableChanged(e.getComponent());
            }

        });

        _manager._addBlinkListener(
            new ChangeListener2() {
                public void stateChanged(ChangeEvent e) {
                    _fireBlinkStateChanged((LxComponent) e.getSource());
                }
            }
            );

    }

    /**
     * Translates all members of this group without notifying the group.
     *
          * @param dx the translation in x world co-ordinates.
          * @param dy the translation in y world co-ordinates.
     */

     protected void translateComponents(double dx, double dy) {

        //get component count
        int cnt = getComponentCount();
        // Each member's child listener is detached while it moves; otherwise every move would
        // trigger _calcBounds in the middle of the translation.
        LxComponent comp;
        for (int i = 0; i < cnt; i++) {
            comp = getComponent(i);

            //remove the member's listener
            comp.removeComponentListener(_child_lstnr);

            //translate the member
            comp.startUndoEdit("_add.setLocation");
            comp.setLocation(comp.getX() + dx,
                            comp.getY() + dy);
            comp.cancelUndoEdit();

            //replace the listener
            comp.addComponentListener(_child_lstnr);

        }

    }

    protected void applyAttributes(LxAbstractGraph g) {
       LxComponent[] comps = _manager.getComponents();

       for (int i = 0; i < comps.length; i++)
           comps[i].applyAttributes(g);
    }

    public Object clone() {
      // The superclass clone is assumed to share the manager and listeners, so they are rebuilt
      // before members are added; otherwise the copy would change the original.
      LxAbstractGroup obj = (LxAbstractGroup) super.clone();
      if (obj != null) {
          obj._initObjectVariables();
          int cnt = getComponentCount();
          for (int i = 0; i < cnt; i++)
              obj.add((LxComponent) getComponent(i).clone());
          int nOffset = 0;
          // Links inside the copy still point at the original members' handles until they are
          // remapped onto the cloned members.
          for (int i = 0; i < cnt; i++)
              _duplicateLinkInfo(i, obj.getComponent(i), getComponents(), obj.getComponents(), true, nOffset);
          // add can shift the frame origin, so the copy is finally placed at the original's
          // location.
          obj.setLocation(getLocation());
      }

      return obj;
    }

    /* Connects the cloned links to the handles of the cloned components */
    private static void _duplicateLinkInfo(int idx, LxComponent dest_el, LxComponent[] orig_kids, LxComponent[] kids,boolean recursive,int nOffset ) {
      if (dest_el instanceof LxAbstractLink) {
      LxAbstractLink lnk = (LxAbstractLink) dest_el;
      LxHandle el_hdl = _getHandle(lnk.getHandle1(), orig_kids, kids);
      LxHandle el_hdl2 = _getHandle(lnk.getHandle2(), orig_kids, kids);

        // With recursive true, this branch is always taken. The else branch nulls the slot, and
        // nOffset is a local copy, so incrementing it is not seen by the caller.
        if (recursive || (el_hdl!=lnk.getHandle1()&&el_hdl2!=lnk.getHandle2())) {
            lnk.setHandles(el_hdl, el_hdl2);
      } else {
              kids[idx] = null;
        nOffset++;
      }
      }
    }

    /* Finds in kids the handle matching hdl in orig_kids, or returns hdl itself */
    private static LxHandle _getHandle(LxHandle hdl, LxComponent[] orig_kids, LxComponent[] kids) {
    // A handle that belongs to no component is kept as it is.
    LxComponent orig_comp = hdl.getComponent();

    if (orig_comp==null)
        return hdl;

    for (int i = 0; i < orig_kids.length; i++) {
          // orig_kids and kids are walked in parallel, which assumes both arrays list
          // corresponding members at the same index.
          LxComponent comp = kids[i];
            int idx, cnt = comp.getHandleCount();
            LxHandle chdl = hdl;

            if (orig_comp == orig_kids[i]) {
                int orig_cnt = orig_comp.getHandleCount();
            for (idx = 0; idx < orig_cnt; idx++) {
              if (hdl == orig_comp.getHandle(idx)) {
                //the same handle index is tried first, then any equal handle,
                //otherwise a copy of the handle is added

                  if (idx < cnt && hdl.equals(comp.getHandle(idx))) {
                      chdl = comp.getHandle(idx);
                      break;
                    } else {
                      boolean findhdl=false;
                      for (int i0 = 0; i0 < orig_cnt; i0++) {
                            if (i0 < cnt && hdl.equals(comp.getHandle(i0))) {
                              chdl = comp.getHandle(i0);
                              findhdl=true;
                              break;
                            }
                      }
                      if(!findhdl){
                             LxHandle newhdl = (LxHandle) hdl.clone();
                             comp.addHandle(newhdl);
                             chdl=newhdl;

                      }
                      break;

                    }

                }
            }
              return chdl;
            }

              //search the members of containers
              if (comp instanceof LxContainer) {

                chdl = _getHandle(hdl, ((LxContainer) orig_kids[i]).getComponents(), ((LxContainer)comp).getComponents());
                if (chdl!=hdl)
                  return chdl;

              }
      }

      return hdl;
    }

    public void addUndoableEditListener(UndoableEditListener l) {
      // A single forwarding listener is placed on the manager when the first outside listener
      // arrives, so member edits reach this group's undo stream only while someone is listening.
      if (_getUndoListenerCount()==0) { //if none, add a new one which deals with the children
        _undo_lstnr = new UndoableEditListener2() {
          public void undoableEditHappened(UndoableEditEvent e) {
            addUndoEdit(e.getEdit());
          }
        };
        _manager.addUndoableEditListener(_undo_lstnr);
      }
      super.addUndoableEditListener(l);
    }

    /**
     * Indicates whether any component of the group uses <code>layer</code>.
     *
          * @param layer the layer number in question
          * @return true if the layer is used by any component.
     * @see #getLayers
     */
    public boolean getLayer(int layer) {
      for (int i = 0, l = getComponentCount(); i < l; i++) {
        if (getComponent(i).getLayer(layer))
          return true;
      }
      return false;
    }

    /**
     * Returns the layers this group uses. The bitwise or{'|'} operator has
     * been used to combine all the kids' layers.
     *
          * @return the combined layers of the group's components.
     * @see #setLayers
          * @see #getLayer
     */
    public LxLayers getLayers() {
      LxLayers layer = new LxLayers();

      for (int i = 0, l = getComponentCount(); i < l; i++)
        layer.or(getComponent(i)._getLayers());

      return layer;
    }

    /**
     * Returns the smallest bounds in which the group wraps the stroked
     * bounds of all its kids and its own bounds.
     * if the component is non-zoomable and belongs to a graph
     * its stroked bounds will be its bounds.
     *
     */

     public Rectangle2D getStrokedBounds2D(Rectangle2D stk_bounds) {
      RectangularShape thebounds;

      if ((isZoomable()==false)&&(getGraph()!=null)) {

        thebounds = getBounds();
        stk_bounds.setRect(thebounds.getX(), thebounds.getY(),
                         thebounds.getWidth(), thebounds.getHeight());
        return stk_bounds;

      }

      if (_stroke_bounds == null) {
        int kids = getComponentCount();

        // With no members, the plain bounds are returned directly and the caller's rectangle is
        // not filled.
        if (kids == 0) return getBounds2D();

        // Take the 0th child as the starting position -- //
        _stroke_bounds = (Rectangle2D) getComponent(0).getStrokedBounds2D().clone();

        // expand the stked bounds of the rest of the kids
        for (int i = 1; i < kids; i++)
          _stroke_bounds.add(getComponent(i).getStrokedBounds2D());
      }

      double x = getX();
      double y = getY();
      // The cached union is moved to world coordinates and then widened by the group's own frame.
      stk_bounds.setRect(x + _stroke_bounds.getX(), y + _stroke_bounds.getY(),
                         _stroke_bounds.getWidth(), _stroke_bounds.getHeight());
      // Take the group bounds into account too -- //
      stk_bounds.add(getBounds());
         return stk_bounds;
    }

    /**
     * Indicates whether any component of the group is on the given <code>layers</code>.
     */

    public boolean isOnLayer(LxLayers layer) {
        for (int i=0,l=getComponentCount(); i<l; i++)
            if (getComponent(i).isOnLayer(layer))
                return true;
        return false;
    }

    /**
     * Paint the handles for this group, which will just consist of the highlighting &
     * an outline.
     */
    public void paintHandles( Graphics2D g, double cx, double cy, double w, double h) {
      super.paintHandles(g, cx, cy, w, h);
      // Fill the outline of the handle rectangle  --//
      Rectangle2DDouble rect = new Rectangle2DDouble((int) (cx - w/2 + 0.5f), (int) (cy - h/2 + 0.5f),
                                                                                (int)(w + 0.5f), (int)(h + 0.5f));
      // The handle rectangle is drawn as a filled one-unit stroke outline, with its corners
      // rounded to whole pixels.
      g.fill(new BasicStroke().createStrokedShape(rect));
    }

    public void readFromJLX(InputStream input, String classname) throws IOException {
      super.readFromJLX(input, classname);

      // The isGrouping flag is static, so it is seen by every group while this one is being read.
      isGrouping = true;

      double x = getX();
      double y = getY();

      removeComponentListener(_resize_lstnr);
      // The group is shrunk to zero size with the resize listener off, so the members read next
      // are not scaled. The listener is also off when the saved location is restored afterwards.
      setSize(0.0,0.0);
      addComponentListener(_resize_lstnr);

      LxSaveUtils.readContainer(input, this, classname);


      removeComponentListener(_resize_lstnr);
      setLocation(x,y);
      addComponentListener(_resize_lstnr);

      isGrouping = false;
    }

    /**
     * Removes an undoable edit listener
     */
    public void removeUndoableEditListener(UndoableEditListener l) {
      super.removeUndoableEditListener(l);

      // When the last outside listener is removed, the forwarding listener on the manager is
      // removed as well.
      if (_getUndoListenerCount()==0) { //if none remove
        _manager.removeUndoableEditListener(_undo_lstnr);
        _undo_lstnr = null; //remove
      }

    }

    /**
     * Writes the details of this component out in jloox format.
     */
    public void saveAsJLX(OutputStream output) throws IOException {
      super.saveAsJLX(output);
      LxSaveUtils.writeGroup(output, this);
    }

    /**
     * Sets whether the group uses <code>layer</code>.
     * In other words, it sets each of the kids.
     *
          * @param layer the layer number in question
          * @param o indicates whether <code>layer</code> is used
     * @see #setLayers
          * @see #getLayer
     */
    public void setLayer(int layer, boolean o) {
      for (int i = 0, l = getComponentCount(); i < l; i++) {
        getComponent(i).setLayer(layer, o);
      }
    }

    /**
     * Sets the layers of all the kids of this group.
     *
          * @param l the layers
          * @see #getLayers
          * @see #getLayer
     */
    public void setLayers(LxLayers l) {
      for (int i = 0, in = getComponentCount(); i < in; i++)
        getComponent(i).setLayers(l);
    }

    public void ungroup() {
        // cancel the listener

        removeComponentListener(_resize_lstnr);
        // The member array is captured before removal, because the manager's contents change
        // inside the loop.
        LxComponent[] grps = getComponents();

        // Offset the x,y position of the kids by the current position of the
        // frame, so they can be relocated to the same location in most parent
        // LxContainer -- //

        double off_x = getX();
        double off_y = getY();

        // Offset and remove -- //

        for (int i = 0; i < grps.length; i++) {
            LxComponent lxcomp = grps[i];
            lxcomp.removeComponentListener(_child_lstnr);

            //remove the member
            _manager.remove(lxcomp);

            // Adjust the kid's origin position so it remains relatively in the
            // same spot w.r.t to its parent after the ungroup -//
            {
              lxcomp.startUndoEdit("ungroup.setLocation");
              lxcomp.setLocation(lxcomp.getX() + off_x,
                               lxcomp.getY() + off_y);
              lxcomp.cancelUndoEdit();
            }

        }

        // add the components listeners
        addComponentListener(_resize_lstnr);

        // Move the kids up to the parent -- //

        LxContainer parent = getParent();
        if (parent != null) {
           // If the group has no parent, the members are detached and stay in world coordinates
           // but belong to no container.
           for (int i = 0; i < grps.length; i++)
               parent.add(grps[i]);

           // Restore the current selection w.r.t. kids -- //
           boolean be_selected = isSelected();
           if (be_selected)
               for (int i = 0; i < grps.length; i++)
                   grps[i].setSelected(be_selected);

           // Remove this grp from the parent -- //

           parent.remove((LxComponent)this);

        }
    }

    /** Sets the bounds of <code>lxcomp</code> without notifying the group. */
    public void setChildBounds(LxComponent lxcomp, double x, double y, double w, double h) {
        // The child listener is detached so that moving the member does not make the group
        // recalculate its own bounds.
        lxcomp.removeComponentListener(_child_lstnr);
        lxcomp.setBounds(x, y, w, h);
        lxcomp.addComponentListener(_child_lstnr);
    }

    public void removeDefaultComponentListener(LxComponent component) {
      component.removeComponentListener(_child_lstnr);
    }

    public void restoreDefaultComponentListener(LxComponent component) {
      component.addComponentListener(_child_lstnr);
    }

    /** This method is called when this group is resized, in order to
        resize its children accordingly */
       public void resizeComponents(Rectangle2D old_bnds) {
        int cnt = getComponentCount();
        LxComponent comp;

        // use 1 for a zero group width or height
        double grp_w = getWidth() != 0? getWidth() : 1;
        double grp_h = getHeight() != 0? getHeight() : 1;

        double macro_sx = old_bnds.getWidth() != 0 ? (grp_w / old_bnds.getWidth()) : grp_w;
        double macro_sy = old_bnds.getHeight() != 0 ? (grp_h / old_bnds.getHeight()) : grp_h;

        for (int i=0; i<cnt; i++) {

          comp = getComponent(i);

          // Positions and sizes both scale from the group origin. Going from width 100 to 200
          // moves a member at x=10 with width 20 to x=20 with width 40.
          setChildBounds(comp,
                         comp.getX() * macro_sx,
                         comp.getY() * macro_sy,
                         comp.getWidth() * macro_sx,
                         comp.getHeight() * macro_sy);

        }

       }

   /**
    * @see LxSymmetrical
    */
   public void flip() {
      LxRectangle frame;
      LxComponent comp;
      // The name reads oddly, but a flip reflects about half the group height.
      double width = getHeight();
      int cnt = getComponentCount();

      //check group size
      if (cnt!=0) {

        //spacing of all elements to their center
        double s = width/2;

        //create a frame to encapsulate the group
        frame = new LxRectangle(getBounds2D());
        // A frame the size of the group is added, so member moves cannot shrink the bounds during
        // the flip. It is added after cnt is taken, so the loop skips it.
        add(frame);
        //
        //flip the elements
        for (int i=0;i<cnt;i++) {
          comp = (LxComponent) getComponent(i);
          // This reflects about the horizontal midline: with a height of 100, a centre at y=30
          // moves to y=70.
          double ys = s - (comp.getCenterY() - s);
          comp.setCenter(comp.getCenterX(), ys);
          if (comp instanceof LxSymmetrical)
            ((LxSymmetrical)comp).flip();
        }
        //
        //remove the frame
          remove(frame);
      }
   }
   /**
    * @see LxSymmetrical
    */
   public void mirror() {
      LxRectangle frame;
      LxComponent comp;
      double height = getWidth();
      int cnt = getComponentCount();

      //check group size
      if (cnt!=0) {

        //spacing of all elements to their center
        double s = height/2;

        //create a frame to encapsulate the group
        frame = new LxRectangle(getBounds2D());
        add(frame);
        //
        //mirror the elements
        for (int i=0;i<cnt;i++) {
          comp = (LxComponent) getComponent(i);
          // This reflects about the vertical midline: with a width of 100, a centre at x=30 moves
          // to x=70.
          double xs = s - (comp.getCenterX() - s);
          comp.setCenter(xs, comp.getCenterY());
          if (comp instanceof LxSymmetrical)
            ((LxSymmetrical)comp).mirror();
        }
        //
        //remove the frame
          remove(frame);
      }
   }

  public Point2D getRotationCenter() {
      // Calculates the average rotation center of the members:
      int cnt = getComponentCount();
      double rax = 0;
      double ray = 0;
      int elements = 0;
      for (int i = 0; i < cnt; i++) {
          LxComponent comp = getComponent(i);
          if (comp != null) {
            if (comp instanceof LxRotatable) {
              Point2D rc = ((LxRotatable)comp).getRotationCenter();
              rax += rc.getX();
              ray += rc.getY();
              elements++;
            } else {
              double cx = comp.getCenterX();
              double cy = comp.getCenterY();
              rax += cx;
              ray += cy;
              elements++;
            }
          }

      } // end for-loop
      // With no members, elements is 0 and the division gives NaN.
      rax /= elements;
      ray /= elements;

      // The member average is group-relative, so the group origin is added to return world
      // coordinates.
      rax += getX();
      ray += getY();

      Point2D rotateInfo = new Point2D.Double(rax, ray);

      return rotateInfo;
  }


    /**
     * Rotate the group about the rotation center with this angle.
     */
    public void rotate(double val) {

        //store the old stroked bounds
        Rectangle2D old_stk_bnds = getStrokedBounds2D();

        // Calculates the average rotation center of the members, and rotates about that point:
        Point2D rotateInfo = getRotationCenter();

        // The returned centre is not used.
        getCenter();
        double x = getX();
        double y = getY();

        int cnt = getComponentCount();
        AffineTransform af = null;
        LxComponent comp;


        // Member edits are hooked under a discarded edit. The group records one RotateEdit of its
        // own at the end instead.
        startUndoEdit("throw me away!!"); //do undo hook on components but
                                            //with no hook on the group itself

        //remove listeners
        for (int i = 0; i < cnt; i++) {
          comp  = getComponent(i);
          if (comp!=null) {
                //cancel listeners
               comp.removeComponentListener(_child_lstnr);
          }
        }


        for (int i = 0; i < cnt; i++) {
          comp  = getComponent(i);
          if (comp!=null) {
                  if (comp instanceof LxRotatable) {
                      ((LxRotatable)comp).rotate(val, rotateInfo.getX()-x, rotateInfo.getY()-y);
                  } else if (comp instanceof LxAbstractLink) {
                    //do nothing with the links
                  }else {
                    double xy[] = new double[2];
                    xy[0] = (double)comp.getCenterX();
                    xy[1] = (double)comp.getCenterY();

                    // One transform is built lazily and reused for every member that cannot rotate
                    // itself. Those members are only moved to a new centre, not turned.
                    if (af==null) {
                      //create the rotation about the center relative to the group
                      af = new AffineTransform();
                        af.rotate(val, rotateInfo.getX()-x, rotateInfo.getY()-y);
                    }

                    af.transform(xy,0,xy,0,1);

                    comp.setCenter(xy[0], xy[1]);

                  }
          }
        }

        //add listeners
        for (int i = 0; i < cnt; i++) {
          comp  = getComponent(i);
          if (comp!=null) {
                  //restore listeners
                 comp.addComponentListener(_child_lstnr);
          }
        }

        // Recalc and resize the bounds accordingly:
        _calcBounds();
        _stroke_bounds = null;
        cancelUndoEdit();
        fireComponentMorphed(old_stk_bnds);

       // The RotateEdit stores the world centre, which undo passes back to rotate(val, x, y).
       if ( _undoOn()) {
            RotateEdit rue =
            new RotateEdit(this, val,
                                        rotateInfo.getX(),
                                        rotateInfo.getY());
            addUndoEdit(rue);
        }

    }

    /**
     * Rotate the group about the x,y point with the val.
     */
    public void rotate(double val, double x, double y) {

        //store the old stroked bounds
        Rectangle2D old_stk_bnds = getStrokedBounds2D();

        int cnt = getComponentCount();
        AffineTransform af = null;
        LxComponent comp;


        double x0 = getX();
        double y0 = getY();


        startUndoEdit("throw me away!!"); //do undo hook on components but
                                        //with no hook on the group itself

        //remove listeners
          for (int i = 0; i < cnt; i++) {
          comp = getComponent(i);
          if (comp!=null) {
                //cancel listeners
               comp.removeComponentListener(_child_lstnr);
          }
        }

        for (int i = 0; i < cnt; i++) {
          comp  = getComponent(i);
          if (comp!=null) {
                  if (comp instanceof LxRotatable) {
            ((LxRotatable)comp).rotate(val, x-x0, y-y0);
                  } else if (comp instanceof LxAbstractLink) {
                    //do nothing with the links
                  }else {
                    double xy[] = new double[2];
                    xy[0] = (double)comp.getCenterX();
                    xy[1] = (double)comp.getCenterY();

                    if (af==null) {
                      //create the rotation about the center relative to the group
                      af = new AffineTransform();
                        // The caller's centre is in world coordinates. It is made relative to the
                        // group origin taken before any member moved.
                        af.rotate(val, x-x0, y-y0);
                    }

                    af.transform(xy,0,xy,0,1);

                    comp.setCenter(xy[0], xy[1]);

                  }
          }
        }

         //add listeners
        for (int i = 0; i < cnt; i++) {
          comp  = getComponent(i);
          if (comp!=null) {
                  //restore listeners
                 comp.addComponentListener(_child_lstnr);
          }
        }

        // Recalc and resize the bounds accordingly:
        _calcBounds();
        _stroke_bounds = null;
        cancelUndoEdit();
        fireComponentMorphed(old_stk_bnds);

        if ( _undoOn()) {
            RotateEdit rue =
             new RotateEdit(this, val, x, y);

            addUndoEdit(rue);
        }

    }

    /**
     * Add a container listener
     */
    public void addContainerListener(LxContainerListener l) {
        _manager.addContainerListener(l);
    }

    public LxComponent getComponent(int n) {
        return _manager.getComponent(n);
    }

    public LxComponent getComponent(String name) {
        return _manager.getComponent(name);
    }

    public int getComponentCount() {
        return _manager.getComponentCount();
    }

    public int getComponentIndex(LxComponent c) {
        return _manager.getComponentIndex(c);
    }

    public LxComponent[] getComponents() {
        return _manager.getComponents();
    }

    public void lower(LxComponent c) {
        _manager.lower(c);
    }

    public void raise(LxComponent c) {
        _manager.raise(c);
    }

    /**
     * Remove a container listener
     */
    public void removeContainerListener(LxContainerListener l) {
        _manager.removeContainerListener(l);
    }

    public void stepDown(LxComponent c) {
        _manager.stepDown(c);
    }

    public void stepUp(LxComponent c) {
        _manager.stepUp(c);
    }

    /** Adds this component to this group, updating the bounds in the process. */
    public void add(LxComponent c) {
        _add(c);
        // _add runs first so the child is repositioned relative to the frame before the manager
        // owns it.
        _manager.add(c);
    }

    /** Adds this component to this group at index 'id'. */
    public void add(LxComponent c, int id) {
        _add(c);
        _manager.add(c, id);
    }

    /* Appearance listener management methods */
    public void addAppearanceListener(LxAppearanceListener listener) {
        _appear_lstnrs.add(listener);
    }

    /**
     * Remove a appearance listener
     */
    public void removeAppearanceListener(LxAppearanceListener listener) {
        _appear_lstnrs.remove(listener);
    }

    /** Removes a member, restoring its location relative to the parent of this group. */
    public void remove(LxComponent c) {

        //cancel listeners
        c.removeComponentListener(_child_lstnr);

        //before removing get the locations
        Point2D comp_loc = c.getLocation();
        Point2D par_loc  = getLocation();
        boolean be_selected = false;

        //a group inside a group is taken out of its parent while recalculating
        LxContainer parent = getParent();
        // A nested group is removed from its parent while the bounds are recalculated and then
        // added back. That re-add puts it back through the parent's add path.
        if (parent!=null&&parent instanceof LxAbstractGroup) { //special case
           parent.remove((LxComponent)this);
           be_selected = true;
        }

        //remove
        _manager.remove(c);

        //force recalculation
        _calcBounds();

        if (be_selected && parent!=null) {
            parent.add((LxComponent)this);
        }

        //restore the component location
        c.startUndoEdit("remove.setLocation");
        // The location is restored by adding the group origin from before the recalculation, so
        // the member keeps its world position.
        c.setLocation(comp_loc.getX() + par_loc.getX(), comp_loc.getY() + par_loc.getY());
        c.cancelUndoEdit();

    }

    /** Removes the member at index <code>n</code>, restoring its location relative to the parent of this group. */
    public void remove(int n) {

        LxComponent remove = getComponent(n);
        if (remove != null) {
            //cancel listeners
            remove.removeComponentListener(_child_lstnr);

            //before removing get the locations
            Point2D comp_loc = remove.getLocation();
            Point2D par_loc  = getLocation();

            //remove
            _manager.remove(n);

            //recalc the container bounds
            _calcBounds();

            //restore the component location
            remove.startUndoEdit("remove.setLocation");
            remove.setLocation(comp_loc.getX() + par_loc.getX(), comp_loc.getY() + par_loc.getY());
            remove.cancelUndoEdit();
        }
    }

    /** Removes all members and removes this group from its parent. */
    public void removeAll() {

        // Members are dropped without restoring their world positions, and the empty group then
        // removes itself from its parent.
        _manager.removeAll();

        LxContainer parent = getParent();
        if (parent!=null) {
          parent.remove((LxComponent)this);
        }
    }

    /** Removes all members, restoring their locations relative to the parent of this group. */
    public void removeAll(boolean recalc) {

        // The group origin is captured once; the bounds are recalculated only after all members
        // are gone, so every member uses the same offset.
        Point2D par_loc  = getLocation();

        while (getComponentCount()>0) {

          LxComponent remove = getComponent(0);
          if (remove != null) {
              //cancel listeners
              remove.removeComponentListener(_child_lstnr);

              //before removing get the location
              Point2D comp_loc = remove.getLocation();

              //remove
              _manager.remove(0);

              //restore the component location
              remove.startUndoEdit("remove.setLocation");
              remove.setLocation(comp_loc.getX() + par_loc.getX(), comp_loc.getY() + par_loc.getY());
              remove.cancelUndoEdit();
          }

        }

        //recalc the container bounds
        _calcBounds();

    }

}

package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A base class for alias components. 
 */
public abstract class LxAbstractReference extends LxElement implements
    java.io.Serializable {

    //--------------------------------------------------------------------------
    //
    // Static fields.
    //
    //--------------------------------------------------------------------------

    static final String CLASS_NAME = "LxAbstractReference"; //$NON-NLS-1$

    /** Name of the action selecting the model component. */ 
    public static final String SELECT_MODEL_ACTION = "select-model"; //$NON-NLS-1$

    //--------------------------------------------------------------------------
    //
    // Private static fields.
    //
    //--------------------------------------------------------------------------

    // Vector of components used as drag items.
    private static Vector _references = null;

    // Indicates actions have been registered.
    private static boolean actions_inited = false;

    // INNER CLASS: Action "select-model".
    static class SelectModelAction extends LxAbstractAction implements
        java.io.Serializable {
        private static final String ACTION = "select-model"; //$NON-NLS-1$

        // Messages to display in the dialog.
        private static final String DIALOG_TITLE = ACTION + "Title"; //$NON-NLS-1$

        private static final String DIALOG_QUESTION1_STR = ACTION
            + "Question1Label"; //$NON-NLS-1$

        private static final String DIALOG_QUESTION2_STR = ACTION
            + "Question2Label"; //$NON-NLS-1$

        // The current alias component.
        private final LxAbstractReference reference;

        SelectModelAction(LxAbstractReference ref) {
            super(
                ACTION, 
                "Select model", 
                "Select the model component", 
                null, 
                true);

            reference = ref;
        }

        public void processAction(ActionEvent event) {
            LxAbstractGraph graph = reference.getGraph();

            // The model component is not in the current graph.
            if (graph == null 
                || reference._ref.getGraph() != graph) {

                String title = 
                    Resources.get(DIALOG_TITLE, "Select model");

                // The model component is not attached to any graph.
                if (reference._ref.getGraph() == null) {

                    // Shows the confirmation dialog.
                    String question = 
                        Resources.get(
                        DIALOG_QUESTION1_STR,
                        "The model component is not attached to any graph.\n"
                            + "To you want to attach it to the current graph ?");

                    // If user clicks on No, we quit.
                    if (DialogFrame.showConfirmDialog(
                        Util.getFrame(reference.getGraph()),
                        question,
                        title,
                        0,
                        3)
                        == 1) {

                        return;
                    }

                    // Inserts the model.
                    reference.getGraph().add(reference._ref);
                    graph.unselectAll();
                    reference._ref.setSelected(true);

                } else {

                    // Shows the confirmation dialog.
                    String question = 
                        Resources.get(
                        DIALOG_QUESTION2_STR,
                        "The model component is not present in the current "
                            + "graph.\nTo you want to create a new copy ?");

                    // If user clicks on No, we quit.
                    if (DialogFrame.showConfirmDialog(
                        Util.getFrame(reference.getGraph()),
                        question,
                        title,
                        0,
                        3)
                        == 1) {

                        return;
                    }

                    // Clones the model.
                    LxComponent clone = (LxComponent) reference._ref.clone();
                    graph.unselectAll();

                    // Inserts the model copy.
                    graph.add(clone);
                    reference._setRef(clone);
                    clone.setSelected(true);
                }
            } else if (reference._ref.getParent() == graph) {

                // The model is a component in the current graph.
                graph.unselectAll();
                reference._ref.setSelected(true);
            }
        }
    }
    
    //--------------------------------------------------------------------------
    //
    // Nonpublic fields.
    //
    //--------------------------------------------------------------------------

    // The model component.
    transient LxComponent _ref;

    //--------------------------------------------------------------------------
    //
    // Private fields.
    //
    //--------------------------------------------------------------------------

    // Component listener.
    private transient RefListener _listener;

    // INNER CLASS: Listener on the model component.
    private class RefListener extends LxComponentAdapter implements
        ChangeListener, LxAppearanceListener, LxContainerListener {

        public void stateChanged(ChangeEvent e) {
            fireVisualChanged();
        }

        // ----------------------------------------------------------------
        // LxComponentListener : START
        // ----------------------------------------------------------------

        // Propagates the resize event.
        public void componentResized(LxComponentEvent evt) {
            LxAbstractReference.super.setSize(
                ((LxComponent) evt.getSource()).getSize());
        }

        // Case of morphing references.
        public void componentMorphed(LxComponentEvent evt) {
            Rectangle2D rec = getStrokedBounds2D();
            fireComponentMorphed(rec);
        }

        // ----------------------------------------------------------------
        // LxComponentListener : END
        // ----------------------------------------------------------------

        // ----------------------------------------------------------------
        // LxAppearanceListener : START
        // ----------------------------------------------------------------

        public void componentLayerChanged(LxAppearanceEvent evt) {
            fireVisualChanged();
        }

        public void componentLocationChanged(LxAppearanceEvent evt) {
            fireVisualChanged();
        }

        public void componentShapeChanged(LxAppearanceEvent evt) {
            fireVisualChanged();
        }

        public void componentVisibilityChanged(LxAppearanceEvent evt) {
            fireVisualChanged();
        }

        public void componentVisualChanged(LxAppearanceEvent evt) {
            fireVisualChanged();
        }

        public void componentZoomableChanged(LxAppearanceEvent evt) {
        }

        // ----------------------------------------------------------------
        // LxAppearanceListener : END
        // ----------------------------------------------------------------

        // ----------------------------------------------------------------
        // LxContainerListener : Start
        // ----------------------------------------------------------------

        public void componentAdded(LxContainerEvent evt) {
            fireVisualChanged();
        }

        public void componentRemoved(LxContainerEvent evt) {
            fireVisualChanged();
        }

        public void componentRestacked(LxContainerEvent evt) {
            fireVisualChanged();
        }

        // ----------------------------------------------------------------
        // LxContainerListener : END
        // ----------------------------------------------------------------
    }

    //--------------------------------------------------------------------------
    //
    // Constructors.
    //
    //--------------------------------------------------------------------------

    /**
     * Constructs a reference component with no model component. 
     * Use the <tt>{@link #setModel}</tt> method to add the model component.
     */
    public LxAbstractReference() {
        this(CLASS_NAME, null, null);
    }

    
    /**
     * Constructs a reference component with the given parent and with no model
     * component. 
     * Use the <tt>{@link #setModel}</tt> method to add the model component.
     *
     * @param parent the parent container.
     */    
    public LxAbstractReference(LxContainer parent) {
        this(CLASS_NAME, parent, null);
    }

    
    /**
     * Constructs a reference component.
     *
     * @param model a model component. It can be <code>null</code>.
     */
    public LxAbstractReference(LxComponent model) {
        this(CLASS_NAME, null, model);
    }

    
    LxAbstractReference(
        String class_name, 
        LxContainer parent, 
        LxComponent child) {

        super(
            class_name,
            parent, 
            child == null ? null : child.getBounds(), 
            false);

        // Action registration.
        if (!actions_inited) {
            // The flag is set before registering, so registration happens once for all instances
            // created in this JVM.
            actions_inited = true;

            LxComponent.registerActionClass(
                SELECT_MODEL_ACTION,
                selectModelActionClass == null ? 
                    (selectModelActionClass = 
                        classForName("com.gardaria.jloox.LxAbstractReference$SelectModelAction")) : //$NON-NLS-1$
                    selectModelActionClass,
                referenceClass == null ? 
                    (referenceClass =  
                        classForName("com.gardaria.jloox.LxAbstractReference")) :  //$NON-NLS-1$
                    referenceClass);
        }

        _ref = null;
        _listener = null;
        _initObjectVariables();

        // Model component.
        if (child != null) {
            _setRef(child);
        }

        _postInitialize();
    }

    //--------------------------------------------------------------------------
    //
    // Geometry operations.
    //
    //--------------------------------------------------------------------------

    /**
     * Returns the bounds of this component <i>including</i> the stroke 
     * width.
     * The alias bounds depend on the model bounds, shifted by the offset 
     * between the centers of the alias and of the model component.
     *
     * @param rec a target to store the returned rectangle.
     *
     * @return a rectangle with the specified values.
     */
    public Rectangle2D getStrokedBounds2D(Rectangle2D rec) {
        if (_ref != null) {
            Rectangle2D recC = _ref.getStrokedBounds2D();

            // The offset between the alias center and the model center moves the model's stroked
            // box onto the alias; e.g. alias center 150, model center 100 and model box x 80 gives
            // x 130, with width and height unchanged.
            double dX = getCenterX() - _ref.getCenterX();
            double dY = getCenterY() - _ref.getCenterY();

            recC.setRect(
                recC.getX() + dX, 
                recC.getY() + dY, 
                recC.getWidth(), 
                recC.getHeight());

            rec.setRect(recC);
        } else {
            // Without a model the bounds collapse to an empty rectangle at the origin, so the
            // alias has no visible extent.
            rec.setRect(0.0, 0.0, 0.0, 0.0);
        }

        return rec;
    }

    void _paint(
        Graphics2D g, 
        AffineTransform trf,
        LxLayers layers, 
        double scale,
        boolean noZoom) {

        // Chains of aliases are followed down to the first component that is not itself an alias,
        // so an alias of an alias paints the final model.
        LxComponent ref = _ref;

        // The reference view.
        while (ref instanceof LxAbstractReference) {
            ref = ((LxAbstractReference) ref).getModel();
        }

        // A group model is painted element by element at the alias position rather than through
        // its own paint, so its children appear where the alias is.
        if (ref instanceof LxAbstractGroup) {
            AffineTransform at = g.getTransform();

            g.transform(trf);

            if (prepaint(g)) {
                // The transform saved before applying trf is restored here so the translation
                // below is measured in the caller's space, not in the component's space.
                g.setTransform(at);

                double X, Y;

                if (noZoom) {

                    // Centering around the current component.
                    X = getX();
                    Y = getY();
                } else {

                    // The element is inside a group.
                    if (getParent() instanceof LxAbstractGroup) {
                        // Inside a group the center is divided by scale once; e.g. center 100,
                        // width 40, scale 2 gives X = (100 - 20) / 2 = 40.
                        X = 
                            (getCenterX() - getWidth() / 2.0) / scale;
                        Y = 
                            (getCenterY() - getHeight() / 2.0) / scale;
                    } else {
                        // Outside a group the center is scaled first; e.g. center 100, width 40,
                        // scale 2 gives X = (200 - 20) / 2 = 90.
                        X = (getCenterX() * scale - getWidth() / 2.0) / scale;
                        Y = (getCenterY() * scale - getHeight() / 2.0) / scale;
                    }
                }

                g.translate(X, Y);

                LxAbstractView._paintElements(
                    (LxAbstractGroup) ref,
                    g,
                    null,
                    scale,
                    true,
                    noZoom);
                    
                // The translation is undone and trf reapplied so postpaint runs with the same
                // transform that prepaint saw.
                g.translate(-X, -Y);
                g.transform(trf);
            }

            // postpaint runs even when prepaint returned false, and the saved transform is
            // restored afterwards in both branches.
            postpaint(g);
            g.setTransform(at);
        } else {
            AffineTransform at = g.getTransform();

            if (prepaint(g)) {

                // A null model paints nothing, but prepaint and postpaint still run.
                if (ref != null) {
                    ref._paint(g, trf, layers, scale, noZoom);
                }
            }

            postpaint(g);
            g.setTransform(at);
        }
    }

    /**
     * This method does nothing.
     */
    protected void paintElement(Graphics2D g) {
    }

    boolean _intersects(
        double x0,
        double y0,
        double w,
        double h,
        LxLayers layers,
        boolean noZoom,
        double scale) {

        // A null layer set skips the layer filter; otherwise no shared layer means no hit.
        if (layers != null) {
            if (!layers.intersects(_getLayers())) {
                return false;
            }
        }

        // Without a model there is nothing to hit.
        if (_ref == null) {
            return false;
        }

        // Computes the centering offset.
        double offX = getCenterX() - _ref.getCenterX();
        double offY = getCenterY() - _ref.getCenterY(); 
        
        _ref.getBounds2D(); 
        
        // Delegates the test to the model, in its own location.
        return _ref._intersects(
            x0 - offX,
            y0 - offY,
            w, h,
            null,
            noZoom,
            scale);
    }

    /**
     * Creates and returns a copy of this component.
     *
     * @return the copy of this component.
     */
    public Object clone() {
        LxAbstractReference clone = 
            (LxAbstractReference) super.clone();

        if (clone == null) {
            return null;
        }

        // The shallow copy shares the listener and model with this alias, so the clone gets its
        // own listener before sharing the same model instance.
        clone._initObjectVariables();
        clone._setRef(_ref); // Model clone manually handled.

        return clone;
    }

    public void saveAsJLX(OutputStream out) throws IOException {
        super.saveAsJLX(out);

        // Without a model, the null reference is written; reading it removes the alias.
        if (_ref == null || _ref.getGraph() == getGraph()) {

            // Same graph, reference the model.
            LxSaveUtils.writeBoolean(out, true);
            // When model and alias share a graph only a reference is written, and reading resolves
            // it after the whole graph is loaded.
            LxSaveUtils.writeReference(out, _ref);

            LxSaveUtils.writeEndOfPart(out);
        } else {

            // Different graph, clones the model.
            LxSaveUtils.writeBoolean(out, false);

            // Temporary group to attach the model.
            LxAbstractGraph group = new LxGraph();

            boolean must_remove = false;

            // A detached model is added and removed again afterwards, while a model owned by
            // another graph is cloned so its current parent is left untouched.
            if (_ref.getGraph() == null) {

                // Temporarily attachs the model as child.
                group.add(_ref);

                // Removes it after.
                must_remove = true;
            } else {

                // Clones the model.
                group.add((LxComponent) _ref.clone());
            }

            LxSaveUtils.writeEndOfPart(out);
            LxSaveUtils.writeGroup(out, group);

            // The temporary attachment is undone only after writeGroup has written the model.
            if (must_remove) {
                group.remove(_ref);
            }
        }
    }

    /**
     * Resizes this component with the bounds of the model component.
     * If there is no model component, the given width and height are used.
     *
     * @param  x the x-coordinate of the new location's top-left corner in the 
     *         parent's coordinate space.
     * @param  y the y-coordinate of the new location's top-left corner in the 
     *         parent's coordinate space.
     * @param  w the new <code>width</code>.
     * @param  h the new <code>height</code>.
     */
    public void setBounds(double x, double y, double w, double h) {
        // With a model, the width and height arguments are ignored and the model size is kept;
        // only the location is applied.
        if (_ref != null) {
            super.setBounds(x, y, _ref.getWidth(), _ref.getHeight());
        } else {
            super.setBounds(x, y, w, h);
        }
    }

    /**
     * Resizes this component with the bounds of the model component.
     * The component is resized according to its model component. The
     * new size of the shape is independent of the supplied values.
     *
     * @param w the width of the resized shape in the local coordinates.
     * @param h the height of the resized shape in the local coordinates.
     */
    public void setSize(double w, double h) {
        if (_ref != null) {
            super.setSize(_ref.getWidth(), _ref.getHeight());
        } else {
            super.setSize(w, h);
        }
    }

    //--------------------------------------------------------------------------
    //
    // Load/save operations.
    //
    //--------------------------------------------------------------------------

    public void readFromJLX(InputStream in, String prefix) throws IOException {
        super.readFromJLX(in, prefix);

        // The boolean written by saveAsJLX tells whether a model reference or a copied model
        // follows.
        if (LxSaveUtils.readBoolean(in)) {

            // The read encoded path, containing the model reference.
            final String ref = LxSaveUtils.readReference(in);
            LxSaveUtils.readEndOfPart(in);

            // Defers the initialization.
            LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {

                // Access the caller.
                final LxAbstractReference refObj = LxAbstractReference.this;

                public void run() throws IOException {
                    LxAbstractGraph g = refObj.getGraph();

                    // Special marker: removes this component from its parent.
                    if (ref.equals("!")) {
                        // Removal is posted to the event thread so the parent is not modified
                        // while loading post-processing is still running; this assumes the alias
                        // has a parent by then.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                refObj.getParent().remove(refObj); 
                            }
                        });
                    } else {
                        _setRef(LxSaveUtils.getComponentByReference(g, ref));
                    }
                }
            });
        } else {

            // The model is copied, clones it.
            LxAbstractGraph g = new LxGraph();
            LxSaveUtils.readEndOfPart(in);
            LxSaveUtils.readContainer(in, g, prefix);

            // The copied model is the only child of the temporary graph; it is removed so that it
            // is detached before becoming the model.
            LxComponent m_comp = g.getComponent(0);
            g.remove(0);
            g = null;
            _setRef(m_comp);
        }
    }

    //--------------------------------------------------------------------------
    //
    // Other methods.
    //
    //--------------------------------------------------------------------------

    /**
     * This method does nothing.
     * @param selectable ignored.
     */
    public void setUserResizable(boolean selectable) {
    }

    // Attachs the listener.
    void _attachListeners() {
        if (_ref != null) {
            // An element model gets one visual listener; a container gets appearance and container
            // listeners; both get the component listener.
            if (_ref instanceof LxElement) {
                ((LxElement) _ref).addVisualListener(_listener);
            } else if (_ref instanceof LxContainer) {
                ((LxContainer) _ref).addAppearanceListener(_listener);
                ((LxContainer) _ref).addContainerListener(_listener);
            }

            _ref.addComponentListener(_listener);
        }
    }

    // Unattachs the listener.
    void _detachListeners() {
        if (_ref != null) {
            if (_ref instanceof LxElement) {
                ((LxElement) _ref).removeVisualListener(_listener);
            } else if (_ref instanceof LxContainer) {
                ((LxContainer) _ref).removeAppearanceListener(_listener);
                ((LxContainer) _ref).removeContainerListener(_listener);
            }

            _ref.removeComponentListener(_listener);
        }
    }

    // Sets the model component and resizes this component to its size.
    void _setRef(LxComponent child) {

        // No change.
        if (child == _ref) {
            return;
        }

        // Detaches listeners from the previous model.
        if (_ref != null 
            && getParent() != null) {

            _detachListeners();
        }

        _ref = child;

        if (_ref != null) {
            // The superclass setSize is called directly because this class's setSize would reuse
            // the old dimensions from the model.
            super.setSize(_ref.getSize());

            // Attaches listeners to detect changes.
            if (getParent() != null) {
                _attachListeners();
            }
        }
    }

    //--------------------------------------------------------------------------
    //
    // Alias operations.
    //
    //--------------------------------------------------------------------------

    /**
     * Sets the reference object.
     * The size of the alias is set to that of the model component.
     *
     * @param ref the new reference object.
     * 
     * @see #getModel
     */
    public void setModel(LxComponent ref) {
        _setRef(ref);
        fireVisualChanged();
    }

    /**
     * Returns the reference object.
     * 
     * @see #setModel
     */
    public LxComponent getModel() {
        return _ref;
    }

    //--------------------------------------------------------------------------
    //
    // Initializations.
    //
    //--------------------------------------------------------------------------

    private void _initObjectVariables() {
        _ref = null;
        _listener = new RefListener();

        // Not used.
        super.setUserResizable(false);

        removeDefaultDoubleClickBehavior();
    }

    //--------------------------------------------------------------------------
    //
    // Private utility methods.
    //
    //--------------------------------------------------------------------------

    // For DnD operations and geometry matching.
    static void _prepareDnD(LxComponent comp) {
        if (comp instanceof LxContainer) {
            LxContainer cont = (LxContainer) comp;

            // Containers are walked recursively so every alias nested at any depth is registered.
            for (int i = 0; i < cont.getComponentCount(); i++) {
                _prepareDnD(cont.getComponent(i));
            }
        } else if (comp instanceof LxAbstractReference) {
            _addReference((LxAbstractReference) comp);
        }
    }

    // Adds a reference for the DnD operation.
    static void _addReference(LxAbstractReference mc) {
        // Case of the first reference.
        if (_references == null) {
            _references = new Vector();
        }

        boolean is_found = false;

        // Searches for the reference in the vector.
        for (int i = 0; i < _references.size(); i++) {

            // Found.
            if (_references.get(i) == mc._ref) {
                is_found = true;
                break;
            }
        }

        // Adds the reference if not present in the vector.
        if (!is_found) {
            _references.add(mc._ref);
        }
    }

    /**
     * Returns the position of this alias's model in the drag list, or -1 when there is no list or
     * the model is not in it.
     */
    static int _getReferenceIndex(LxAbstractReference mc) {

        // No vector exists.
        if (_references == null) {
            return -1;
        }

        // Searches for the reference in the vector.
        for (int i = 0; i < _references.size(); i++) {

            // Found.
            if (_references.get(i) == mc._ref) {
                return i;
            }
        }

        return -1;
    }

    static LxComponent _getReference(int index) {

        // A negative index is not rejected here, and readObject only passes indices written by
        // writeObject.
        if (_references != null 
            && index < _references.size()) {

            return (LxComponent) _references.get(index);
        } else {
            return null;
        }
    }

    // Clears the reference vector.
    static void _endDnd() {
        // The list is dropped after a drag so the next drag starts with fresh indices.
        if (_references != null) {
            _references.removeAllElements();
            _references = null;
        }
    }

    //--------------------------------------------------------------------------
    //
    // Serialization.
    //
    //--------------------------------------------------------------------------

    // To avoid that the model object is stored in the file, member are all
    // transient. However, we have to resolve reference during serialization.
    // For that, we keep the index of the reference in a vector.

    // Custom serialiation handles the model registration.
    private void writeObject(ObjectOutputStream out) throws IOException {

        // Writes all the fields but the refs.
        out.defaultWriteObject();

        int idx = _getReferenceIndex(this);
        if (idx == -1) {

            // No registered reference.
            out.writeBoolean(false);
        } else {

            // Writes down the reference index.
            out.writeBoolean(true);
            out.writeInt(idx);
        }
    }

    // Custom serialiation handles the model registration.
    private void readObject(java.io.ObjectInputStream in) 
        throws IOException, ClassNotFoundException {

        // Initializes object variables.
        _initObjectVariables();

        // Reads back all the data.
        in.defaultReadObject();

        // Reads the reference index.
        if (in.readBoolean()) {
            // The index is valid only while the same drag list used during writing is still
            // present.
            _setRef(_getReference(in.readInt()));
        }
    }

    //--------------------------------------------------------------------------
    //
    // Protected final methods.
    //
    //--------------------------------------------------------------------------

    void _notifyParentChanged(LxContainer parent) {
        // Listeners follow the parent: none while detached, attached while placed in a container.
        if (getParent() == null) {
            _detachListeners();
        } else {
            _attachListeners();
        }
    }

    //--------------------------------------------------------------------------
    //
    // Private static methods.
    //
    //--------------------------------------------------------------------------

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    //--------------------------------------------------------------------------
    //
    // Private static fields.
    //
    //--------------------------------------------------------------------------

    // Cached class objects used for the action registration.
    static Class selectModelActionClass;
    static Class referenceClass;
    
}

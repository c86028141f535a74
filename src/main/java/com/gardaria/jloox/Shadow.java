/*
 * Holds the shadow settings of one host element: whether the shadow is inverted and how thick it
 * is. The public setters go through private ones that record an undo edit when the host has undo
 * on, tell the host its drawing changed using the bounds taken before the change, and fire a
 * property change. Both nested edits call the private setters with recording off, so undoing never
 * queues a further edit.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

class Shadow implements LxShadowElement,LxConstants,Serializable {
	
	private boolean  _inverted;
	private double   _thickness;
	private LxElement _host;
	
	private static final String INVERTED_UNDO = "shadow-invertedUndo";
	private static final String THICKNESS_UNDO = "shadow-thicknessUndo";
	
	private static final class InvertedEdit extends LooxUndoableEdit {
		public InvertedEdit(Shadow shadow, boolean old) {
			super(shadow, Resources.get(INVERTED_UNDO, "inverted"), old);
		}
		/**
		 * Applies the value with recording off, so an undo does not push a new undo edit onto the
		 * host.
		 */
		void _undoEdit(boolean value) {
			Shadow shadow = (Shadow)_getHost();
			shadow._setInverted(value, false);
		}
	}
	
	private static final class ThicknessEdit extends LooxUndoableEdit {
		private double _value;
		
		public ThicknessEdit(Shadow shadow, double v) {
			super(shadow, Resources.get(THICKNESS_UNDO, "shadow thickness"));
			_value = v;
		}
		/**
		 * Swaps the stored value with the current thickness, so each call flips between them: with
		 * 2.0 stored and 5.0 current, the shadow becomes 2.0 and 5.0 is kept for the next call.
		 */
		void _undoEdit(boolean redo) {
			Shadow shadow = (Shadow)_getHost();
			double old = shadow.getShadowThickness();
			shadow._setThickness(_value, false);
			_value = old;
		}
	}
	
	/**
	 * Defaults come from the host's graph when it has one, otherwise from the global Lx defaults.
	 */
	Shadow(LxElement host) {
		_inverted  = false;
		_thickness = 0.0D;
		_host = host;
		LxAbstractGraph graph = _host.getGraph();
		if (graph != null) {
			_inverted  = graph.getDefaultShadowInversion();
			_thickness = graph.getDefaultShadowThickness();
		}
		else {
			_inverted  = Lx.getDefaultShadowInversion();
			_thickness = Lx.getDefaultShadowThickness();
		}
	}
	
	private void _setInverted(boolean value,boolean undoable) {
		if (value==_inverted) {return;}
		// The bounds are read before the field changes so the morph event covers the old drawn
		// area.
		Rectangle2D strokedBounds = _host.getStrokedBounds2D();
		
		boolean old = _inverted;
		_inverted   = value;
		if (undoable && _host._undoOn()) {_host.addUndoEdit(new InvertedEdit(this,old));}
		// Inversion alone fires a morph only when the shadow has some thickness.
		if (getShadowThickness()>0)
			_host.fireComponentMorphed(strokedBounds);
		_host._firePropertyChanged("inverted",(old)?Boolean.TRUE:Boolean.FALSE,(value)?Boolean.TRUE:Boolean.FALSE);
	}
		
	private void _setThickness(double value,boolean undoable) {
		if (value==_thickness) {return;}
		Rectangle2D strokedBounds = _host.getStrokedBounds2D();
		double old = _thickness;
		_thickness = value;
		if (undoable && _host._undoOn()) {_host.addUndoEdit(new ThicknessEdit(this,old));}
		_host.fireComponentMorphed(strokedBounds);
		_host._firePropertyChanged("shadowThickness",new Double(old),new Double(value));
	}
		
	public double getShadowThickness() { return _thickness; }
	
	public boolean isInverted() { return _inverted; }
	
	public void setInverted(boolean value) { _setInverted(value,true); }
	
	public void setShadowThickness(double value) { _setThickness(value,true); }
}

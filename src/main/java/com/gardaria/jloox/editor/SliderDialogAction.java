/*
 * Builds and runs a dialog that edits slider settings. It either reconfigures the selected sliders
 * in the graph or wraps the selected objects in a new slider. processAction builds the panel only
 * once and reuses the dialog after that, and both paths end with _update, which loads averaged
 * values from the selected sliders into the fields. _apply reads the fields back and writes them
 * to sliders. The _is_horiz and _on_left flags are shared with the SliderImage preview, which
 * reads them while painting, so the radio-button listeners repaint it whenever a flag changes.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractSlider;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxSlider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SliderDialogAction extends AbstractValueAction implements Constants {

	private static final String ACTION  = "create-slider-dialog";
	private static final String DIALOG_TITLE = ACTION + "Title";
	private static final String DIALOG_MESSAGE = ACTION + "Message";
	private static final String DIALOG_LEFT_STR = ACTION + "LeftLabel";
	private static final String DIALOG_LEFT_TIP = ACTION + "LeftTooltip";
	private static final String DIALOG_RIGHT_STR = ACTION + "RightLabel";
	private static final String DIALOG_RIGHT_TIP = ACTION + "RightTooltip";
	private static final String DIALOG_TOP_STR = ACTION + "TopLabel";
	private static final String DIALOG_TOP_TIP = ACTION + "TopTooltip";
	private static final String DIALOG_BOTTOM_STR = ACTION + "BottomLabel";
	private static final String DIALOG_BOTTOM_TIP = ACTION + "BottomTooltip";
	private static final String DIALOG_HOR_STR = ACTION + "HorizontalLabel";
	private static final String DIALOG_HOR_TIP = ACTION + "HorizontalTooltip";
	private static final String DIALOG_VER_STR = ACTION + "VerticalLabel";
	private static final String DIALOG_VER_TIP = ACTION + "VerticalTooltip";

	/**
	 * Package-visible because SliderImage.paint reads it directly; true shows and builds a
	 * horizontal slider.
	 */
	boolean _is_horiz = true;
	/**
	 * True anchors the indicator at the left end (horizontal) or the top end (vertical);
	 * SliderImage also reads it.
	 */
	boolean _on_left = true;

	/**
	 * The four radio buttons stay null until the first processAction builds the dialog; _update
	 * selects them, and it runs only after they exist.
	 */
	private JRadioButton _rightButton = null;
	private JRadioButton _leftButton = null;
	private JRadioButton _horiButton = null;
	private JRadioButton _vertButton = null;

	public SliderDialogAction(LxAbstractGraph graph) {
		super(graph, ACTION, "com/gardaria/jloox/editor/images/slider.gif");
		_graph = graph;
	}

	public void processAction(ActionEvent e) {
		// Later calls reuse the dialog and its buttons; the flags keep the last choice, and
		// _update below refreshes the fields from the current selection.
		if(_dialog!=null) {
			_dialog.show();
			_focusButton.requestFocus();
		} else {
			JPanel panel = _getPanel();
			JPanel labels = new JPanel();
			JPanel numbers = new JPanel();
			JPanel colors = new JPanel();
			JPanel sliders = new JPanel();
			JPanel extra = new JPanel();
			JComponent slider_image = new SliderImage(this);
			slider_image.setPreferredSize(new Dimension(180,160));
			extra.setLayout(new GridBagLayout());
			extra.setBorder(stdBorder);
			extra.add(slider_image);

			// The two anchor buttons share one label set per orientation: left/right when
			// horizontal, top/bottom when vertical.
			_leftButton = new JRadioButton("",_on_left);
			_rightButton = new JRadioButton("",!_on_left);


			if(_is_horiz) {
				_leftButton.setText(Resources.get(DIALOG_LEFT_STR));
				_leftButton.setToolTipText(Resources.get(DIALOG_LEFT_TIP));
				_rightButton.setText(Resources.get(DIALOG_RIGHT_STR));
				_rightButton.setToolTipText(Resources.get(DIALOG_RIGHT_TIP));
			} else {
				_leftButton.setText(Resources.get(DIALOG_TOP_STR));
				_leftButton.setToolTipText(Resources.get(DIALOG_TOP_TIP));
				_rightButton.setText(Resources.get(DIALOG_BOTTOM_STR));
				_rightButton.setToolTipText(Resources.get(DIALOG_BOTTOM_TIP));
			}
			
			// Only the left and horizontal buttons carry listeners. Each pair sits in a
			// ButtonGroup, so choosing the other button deselects these, which fires this change
			// and stores false.
			_leftButton.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					_on_left = ((JRadioButton)e.getSource()).isSelected();
					slider_image.repaint();
				}
			});
			_horiButton = new JRadioButton(Resources.get(DIALOG_HOR_STR),_is_horiz);
			_horiButton.setToolTipText(Resources.get(DIALOG_HOR_TIP));
			_horiButton.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					_is_horiz = ((JRadioButton)e.getSource()).isSelected();
					if(_is_horiz) {
						_leftButton.setText(Resources.get(DIALOG_LEFT_STR));
						_leftButton.setToolTipText(Resources.get(DIALOG_LEFT_TIP));
						_rightButton.setText(Resources.get(DIALOG_RIGHT_STR));
						_rightButton.setToolTipText(Resources.get(DIALOG_RIGHT_TIP));
					} else {
						_leftButton.setText(Resources.get(DIALOG_TOP_STR));
						_leftButton.setToolTipText(Resources.get(DIALOG_TOP_TIP));
						_rightButton.setText(Resources.get(DIALOG_BOTTOM_STR));
						_rightButton.setToolTipText(Resources.get(DIALOG_BOTTOM_TIP));
					}
					slider_image.repaint();
				}
			});

			_vertButton = new JRadioButton(Resources.get(DIALOG_VER_STR),!_is_horiz);
			_vertButton.setToolTipText(Resources.get(DIALOG_VER_TIP));
			ButtonGroup bg1 = new ButtonGroup();
			bg1.add(_leftButton);
			bg1.add(_rightButton);
			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(_horiButton);
			bg2.add(_vertButton);
			sliders.setLayout(new GridLayout(2,2,6,6));
			sliders.add(_horiButton);
			sliders.add(_vertButton);
			sliders.add(_leftButton);
			sliders.add(_rightButton);

			// Indexes 0 and 1 put the preview and a gap above whatever _getPanel already holds;
			// the second strut and the orientation grid are appended at the end.
			panel.add(extra,0);
			panel.add(Box.createVerticalStrut(6),1);
			panel.add(Box.createVerticalStrut(6));
			panel.add(sliders);
			_createDialog(_graph,Resources.get(DIALOG_TITLE),panel,Resources.get(DIALOG_MESSAGE),
				5);
		}
		_update();
	}

	protected void _apply() {

		double min = _getMinValue();
		// A NaN from any of the four field getters aborts the whole apply with nothing changed.
		if(Double.isNaN(min)) return;

		double max = _getMaxValue();
		if(Double.isNaN(max)) return;

		double incr = _getIncrementValue();
		if(Double.isNaN(incr)) return;

		double value = _getValue();
		if(Double.isNaN(value)) return;
		
		LxComponent objs[] = _graph.getUnlockedSelectedObjects();
		
		// We see if some of the components are sliders. If they are, we just update
		// their properties
		boolean done = false;
		for(int i=0;i<objs.length;i++) {
			if(objs[i] instanceof LxAbstractSlider) {
				done = true;
				LxAbstractSlider ls = (LxAbstractSlider)objs[i];
				// The value is first moved to the current maximum, before the orientation and
				// range change; setAll then sets the new min, max and value together.
				ls.setValue(ls.getMaximum());
				ls.setHorizontalSlider(_is_horiz);
				ls.setAnchorTopLeft(_on_left);
				ls.setAll(min,max,value);
				ls.setIncrement(incr);
				ls.setPattern(_getPattern());
				ls.setMinimumColor(_getMinColor());
				ls.setMaximumColor(_getMaxColor());
				ls.setColorIndicator(_getColorIndicator());
				ls.setThreshold(_getThreshold());
				if(_getThreshold())
					ls.setThresholdValue(_getThresholdValue());
			}
		}
		if(done) return;	// If they were sliders we are done
		
		addPartCheck(1,true);
		addPartCheck(2,false);
		if(!checkParts()) return;
		
		// No slider was among the selection, so a new slider is built from the dialog's settings,
		// every selected object becomes its child, and it is added to the graph and selected.
		LxSlider ls = new LxSlider(_is_horiz,_on_left);
		ls.setAll(min,max,value);
		ls.setIncrement(incr);
		ls.setPattern(_getPattern());
		ls.setMinimumColor(_getMinColor());
		ls.setMaximumColor(_getMaxColor());
		ls.setColorIndicator(_getColorIndicator());
		ls.setThreshold(_getThreshold());
		if(_getThreshold())
			ls.setThresholdValue(_getThresholdValue());

		for(int i=0;i<objs.length;i++)
			ls.add(objs[i]);
		_graph.add(ls);
		ls.setSelected(true);
	}
	
	/**
	 * Loads the dialog from the unlocked selected sliders. Bounds, increment and colour channels
	 * are averaged, and orientation and anchor go by majority. The pattern, threshold flag and
	 * colour-indicator flag come from the first slider. With no slider selected nothing is set, so
	 * the fields keep their previous contents.
	 */
	protected void _update() {
		
		int nb = 0;
		int nb_threshold = 0;
		int nb_hori = 0;
		int nb_top = 0;
		
		String pattern = null;
		boolean has_threshold = false;
		boolean has_color_indicator = false;
		
		double min = 0.,max = 0.,incr=0.,value = 0.,threshold_value = 0.;
		int mini_r = 0,mini_g = 0,mini_b = 0,mini_a = 0;
		int maxi_r = 0,maxi_g = 0,maxi_b = 0,maxi_a = 0;
		
		LxComponent objs[] = (LxComponent[])_graph.getUnlockedSelectedObjects();
		for(int i=0;i<objs.length;i++) {
			if(objs[i] instanceof LxAbstractSlider) {
				LxAbstractSlider s = (LxAbstractSlider)objs[i];
				nb++;
				min += s.getMinimum();
				max += s.getMaximum();
				incr += s.getIncrement();
				value += s.toPercent();
				Color c = s.getMinimumColor();
				mini_r += c.getRed();
				mini_g += c.getGreen();
				mini_b += c.getBlue();
				mini_a += c.getAlpha();
				c = s.getMaximumColor();
				maxi_r += c.getRed();
				maxi_g += c.getGreen();
				maxi_b += c.getBlue();
				maxi_a += c.getAlpha();
				if(s.isHorizontalSlider()) nb_hori++;
				if(s.isAnchorTopLeft()) nb_top++;
				// Keeps the first non-null pattern, because later sliders are consulted only while
				// it is still null.
				if(pattern==null)
					pattern = s.getPattern();
				// The threshold and colour-indicator flags are read from the first slider found.
				// If that slider has no threshold, no threshold values are summed.
				if(nb==1) {
					has_threshold = s.getThreshold();
					has_color_indicator = s.getColorIndicator();
				}
				if(has_threshold) {
					if(s.getThreshold()) {
						threshold_value += s.getThresholdValue();
						nb_threshold++;
					}
				}
			}
		}
		if(nb>0) {
			// Tests nb_hori*2 >= nb, so ties go horizontal: 1 horizontal out of 2 selects
			// horizontal, and 1 out of 3 selects vertical.
			if((nb_hori<<1)>=nb)
				_horiButton.setSelected(true);
			else
				_vertButton.setSelected(true);

			// Same majority rule for the anchor, with ties going to left/top.
			if((nb_top<<1)>=nb)
				_leftButton.setSelected(true);
			else
				_rightButton.setSelected(true);

			min/=(double)nb;
			max/=(double)nb;
			incr/=(double)nb;
			_setMaxValue(max);
			_setMinValue(min);
			_setIncrementValue(incr);
			// Each slider contributes its position as toPercent, and the mean is scaled onto the
			// averaged range: percents 0.2 and 0.6 over an averaged range of 0 to 10 give 0.4*10+0
			// = 4.
			_setValue((max-min)*(value/(double)nb)+min);
			_setPattern(pattern);
			_setThreshold(has_threshold);
			// Only the sliders with a threshold count in its average.
			_setThresholdValue(nb_threshold > 0 ? threshold_value/nb_threshold : 0);
			_setColorIndicator(has_color_indicator);
			// Integer division truncates each channel: reds of 255 and 0 average to 127.
			_setMaxColor(new Color(maxi_r/nb,maxi_g/nb,maxi_b/nb,maxi_a/nb));
			_setMinColor(new Color(mini_r/nb,mini_g/nb,mini_b/nb,mini_a/nb));
		}
		
	}
}

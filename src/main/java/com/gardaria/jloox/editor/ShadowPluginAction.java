/*
 * Opens and drives a shadow editor window that turns the single selected element of the main graph
 * into a group of a foreground element plus an offset shadow copy, or restyles such a group.
 * processAction builds the window once from the ShadowEditor.jlx graph. It wires a VariableAdapter
 * to the window's direction and depth controls so the SHADOW preview rectangle moves relative to
 * NORMAL, and adds an item listener on the main graph that tracks whether the selection is text.
 * update copies a selection's styles and offset into the preview, and the Apply button copies them
 * back using the offset last computed by showDecal. The item listener is attached to the main
 * graph each time the action runs and detached when the window closes.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAttributesAdapter;
import com.gardaria.jloox.LxAttributesEvent;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxMouseAdapter;
import com.gardaria.jloox.LxMouseEvent;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxStyle;
import com.gardaria.jloox.LxVariableEvent;
import com.gardaria.jloox.LxVariableListener;
import com.gardaria.jloox.LxView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Implements the dropped shadow action, used to transform a selected LxElement into a shadowed
 * element. It pops up a window (a dialog or an internal frame, depending on the graph's container)
 * holding a small editor graph where the shadow direction, depth and attributes are configured.
 */
public final class ShadowPluginAction extends LxAbstractAction implements Constants
{

	//The action identifier.
	private static final String		ACTION = "droppedshadow-dialog";
	
	//Some strings identifying the message resources to use for the dialog frame title and its buttons.
	private static final String		DIALOG_TITLE = "droppedshadow-dialogTitle";
	private static final String		APPLY_STR = "droppedshadow-dialogApplyLabel";
	private static final String		UPDATE_STR = "droppedshadow-dialogUpdateLabel";
	private static final String		CLOSE_STR = "droppedshadow-dialogCloseLabel";

	//The JLooxMaker that creates this action.
	private JLooxMaker				_jlm = null;	
	//The JLoox panel holding the graphic environment.
	private LxAbstractView			_view;
	//The JLoox graph managing the graphic contents.
	LxAbstractGraph 				_graph;
	//The frame holding the shadow editor.
	private DialogFrame 			_frame;

	/**
	 * Scroll pane wrapping the editor view; it fills the NORTH area of the window above the
	 * buttons.
	 */
	private JScrollPane				_scrollpane;
	//The shadow editor graph and its view.
	private LxGraph 				_graphpanel;

	/**
	 * View of _graphpanel, created once in processAction and sized to 600 by 400 before the graph
	 * file is read.
	 */
	private LxView 					_viewpanel;
	//The text field editing the text of a selected text element.
	private JTextField 				_text;

	private int						_count = 0;

	/**
	 * True when the selection is a text element, or a group whose foreground and shadow parts are
	 * both text. It controls whether the text field, TEXT_LABEL and FONT are shown, and whether
	 * Apply writes text and font back.
	 */
	private boolean 				bTextVisible = false;

	/**
	 * Looked up lazily from the JLooxMaker under "text-dialog" the first time FONT is released,
	 * then reused.
	 */
	private TextDialogAction 		_action = null;

	/**
	 * Starts as the graph's default font; replaced by a selected text element's font or by the
	 * font chooser's result, and written to text elements on Apply.
	 */
	private Font 					_font = null;

	/**
	 * Created once together with the window, added to _graph on every processAction call and
	 * removed when the window closes.
	 */
	ItemListener 					_itemListener = null;

	/**
	 * Shared by update, the editor's controls and the Apply button; it holds the direction, depth
	 * and last computed offset.
	 */
	VariableAdapter 				variableListener;
	
	/**
	 * Constructor. Creates the action that opens the dropped shadow editor.
	 * @param graph The graph of the JLooxEditor.
	 * @param view The view of the JLooxEditor.
	 * @param jlm The JLooxMaker that creates this action.
	 */
	public ShadowPluginAction(LxAbstractGraph graph, LxAbstractView view, JLooxMaker jlm)
	{
		// Registers the action under ACTION with the tool icon; the selection-dependent work
		// happens later in processAction.
		super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/toolicon.gif", false);
		_graph = graph;
		_view = view;
		_jlm = jlm;
		_font = _graph.getDefaultFont();
	}
	

	/**
	 * Loads the preview from a selection: a plain element sets only NORMAL's style, while a shadow
	 * group also sets SHADOW's style, the direction, the depth and the depth control. It needs the
	 * window to have been built, since it reads _graphpanel and variableListener.
	 */
	private void update(LxComponent lx)
	{
		// Multiple or empty selections leave the preview unchanged.
		if (_graph.getSelectedObjectCount() != 1)
			return;
		LxElement e1 = null;
		LxElement e2 = null;
		if(lx instanceof LxAbstractGroup)
		{
			e1 = (LxElement) ((LxAbstractGroup)lx).getComponent("FOREGROUND_ELEMENT");
			e2 = (LxElement) ((LxAbstractGroup)lx).getComponent("SHADOW_ELEMENT");
			
			// A group holding neither named part is not a shadow group and is ignored.
			if ((e1 == null) && (e2 == null)) return;
		}
		else
			e1 = (LxElement)lx;

		// These named components come from ShadowEditor.jlx; NORMAL previews the foreground and
		// SHADOW the shadow.
		LxElement e_normal = (LxElement) _graphpanel.getComponent("NORMAL");
		LxElement e_shadow = (LxElement) _graphpanel.getComponent("SHADOW");
		LxAbstractMultiState m_element = (LxMultiState) _graphpanel.getComponent("SHADOW_DEPTH");
		e_normal.setPaint(e1.getPaint());
		e_normal.setTransparency(e1.getTransparency());
		e_normal.setLineColor(e1.getLineColor());
		e_normal.setLineDashes(e1.getLineDashes());
		e_normal.setLineThickness(e1.getLineThickness());
		if(lx instanceof LxAbstractGroup)
		{
			e_normal.setLineThickness(e1.getLineThickness());
			e_shadow.setPaint(e2.getPaint());
			e_shadow.setTransparency(e2.getTransparency());
			e_shadow.setLineColor(e2.getLineColor());
			e_shadow.setLineDashes(e2.getLineDashes());
			e_shadow.setLineThickness(e2.getLineThickness());
			// Depth is the horizontal distance, or the vertical one when there is no horizontal
			// offset, clamped to 1..3. For example, a shadow 5 left of the foreground gives dx1 =
			// 5 and depth 3; at (+2, +2) it gives depth 2.
			int dx1 = Math.abs((int)(e2.getX() - e1.getX()));
			int dy1 = Math.abs((int)(e2.getY() - e1.getY()));
			int depth = (dx1 > 0) ? dx1: dy1;
			if(depth > 3) depth = 3;
			if(depth < 1) depth = 1;
			// Each direction component is reduced to its sign: offsets (-5, 0) give xx = -1 and yy
			// = 0.
			int xVal =  (int) (e2.getX()-e1.getX());
			int yVal =  (int) (e2.getY()-e1.getY());
			int xx = 0;
			int yy = 0;
			if(xVal >= 1) xx = 1;
			else if(xVal <= -1) xx = -1;
			if(yVal >= 1) yy = 1;
			else if(yVal <= -1) yy = -1;			
			variableListener.setDirX(xx);
			variableListener.setDirY(yy);
			
			variableListener.setDepth(depth);
			// The depth control's states are numbered from zero, so depths 1..3 map to states
			// 0..2.
			m_element.setValue(depth - 1);
			// Called last so the preview shadow is moved with both the new direction and the new
			// depth.
			variableListener.showDecal();

		}
	}

	//~ Inner Classes ----------------------------------------------------------

	//Tracks the shadow direction and depth chosen in the shadow editor and moves the preview shadow accordingly.
	class VariableAdapter implements LxVariableListener
	{
		/**
		 * Last offset computed by showDecal; the getters return these stored values and do not
		 * recompute them.
		 */
		int decalx = 1;
		int decaly = 1;
		/**
		 * Shadow distance; update clamps it to 1..3, and valueChanged derives it from the depth
		 * control.
		 */
		int depth = 1;
		/**
		 * Direction components, each kept at -1, 0 or 1 by the code that sets them.
		 */
		int xx = 1;
		int yy = 1;


		/**
		 * Read by the Apply button, so it reflects the state as of the last showDecal call.
		 */
		public int getDecalX()
		{
		
			return decalx;
		}

		public void setDirX(int dir)
		{
		
			xx = dir;
		}
		
		public int getDecalY()
		{
		
			return decaly;
		}

		public void setDirY(int dir)
		{
		
			yy = dir;
		}
		
		public void setDepth(int depth)
		{
			this.depth = depth;
		}
		
		/**
		 * Multiplies direction by depth and places SHADOW at that offset from NORMAL; for example
		 * xx = -1, yy = 1 and depth 3 give an offset of (-3, 3).
		 */
		public void showDecal()
		{

			decalx = xx * depth;
			decaly = yy * depth;

			int x1 = (int) _graphpanel.getComponent("NORMAL").getX();
			int y1 = (int) _graphpanel.getComponent("NORMAL").getY();

			_graphpanel.getComponent("SHADOW").setX(x1+decalx);
			_graphpanel.getComponent("SHADOW").setY(y1+decaly);
		}

		/**
		 * When the depth or a direction control of the shadow editor changes, update
		 * the shadow offset and the preview.
		 */
		public void valueChanged(LxVariableEvent event)
		{
			LxComponent	lx = (LxComponent)event.getSource();
			// The control's variable is read as a percent value, which drives both the depth and
			// the direction tests.
			double value	= event.getVariable().toPercent();

			if(lx.getName().compareTo("SHADOW_DEPTH") == 0)
			{
				// Maps the depth control's percent to a depth: 0 gives 1, 0.5 gives 2 and 1 gives
				// 3, truncated toward zero in between.
				depth = (int) (1 + value * 2);
			}
               
			// A direction control changes the direction only when its variable reads 0, so events
			// where it reads any other value leave xx and yy unchanged.
			if (lx.getName().compareTo("SHADOW_DIRECTION_N") == 0 && value == 0)
			{
				xx = 0;
				yy = 1;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_NE") == 0 && value == 0)
			{
				xx = -1;
				yy = 1;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_E") == 0 && value == 0)
			{
				xx = -1;
				yy = 0;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_SE") == 0 && value == 0)
			{
				xx = -1;
				yy = -1;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_S") == 0 && value == 0)
			{
				xx = 0;
				yy = -1;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_SO") == 0 && value == 0)
			{
				xx = 1;
				yy = -1;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_O") == 0 && value == 0)
			{
				xx = 1;
				yy = 0;
			}
			if (lx.getName().compareTo("SHADOW_DIRECTION_NO") == 0 && value == 0)
			{
				xx = 1;
				yy = 1;
			}

			// Runs on every event, so the preview follows each change to the depth or the
			// direction.
			showDecal();

		}
	}


	/**
	 * Create a new frame when the action is sent, or re-use
	 * an existing frame. The frame contains the shadow editor graph.
	 */
	public void processAction(ActionEvent evt)
	{
		// The window and its whole editor are built only on the first call; later calls reuse them
		// and only resynchronise with the selection.
		if (_frame == null)
        {
            JInternalFrame frame = Util.getInternalFrame(_graph);
          
            // Outside an internal frame the dialog is owned by the parent of the graph's first
            // view; inside one, the internal frame is used as the owner.
            if (frame == null)
                _frame	= new DialogFrame(_graph.getView(0).getParent(), Resources.getMessage(DIALOG_TITLE, 1.0F), false);
            else
            	_frame	= new DialogFrame(frame, Resources.getMessage(DIALOG_TITLE, 1.0F), false);
            _graphpanel = new LxGraph();
            _viewpanel = (LxView)_graphpanel.addView();

            _viewpanel.setPreferredSize(new Dimension(600, 400));
            _viewpanel.setEditMode(1);

            _viewpanel.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            _viewpanel.setDoubleBuffered(true);

            // Reading the editor graph must come before any getComponent lookup by name below.
            _graphpanel.read(Resources.getURL ("com/gardaria/jloox/editor/images/ShadowEditor.jlx"));
          
            _scrollpane = new JScrollPane(_viewpanel);
            
            // The 15-character initial text only fixes the field's preferred width before it is
            // sized and hidden.
            _text = new JTextField("012345678901234");
			_text.setSize(_text.getPreferredSize());
			_text.setLocation(110,140);
			_text.setVisible(false);
			_viewpanel.add(_text);

			JPanel buttonsPanel = new JPanel();
            //Add a Button to apply the new attributes.
            AbstractButton button = new JButton(Resources.get(APPLY_STR));
            buttonsPanel.add(button);
            //Add a Button to reload the attributes of the selection.
            AbstractButton button1 = new JButton(Resources.get(UPDATE_STR));
            buttonsPanel.add(button1);
            //Add a Button to close the frame.
            AbstractButton button2 = new JButton(Resources.get(CLOSE_STR));
            buttonsPanel.add(button2);

            // Fitting is done after the view and text field are set up, so pack below uses the
            // fitted size.
            _viewpanel.fitToGraph(0, 0);
            
			_frame.getContentPane().add(_scrollpane, BorderLayout.NORTH);
			_frame.getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

            _frame.pack();
            _frame.center();
            // BACKGROUND is widened to the buttons panel, whose width is only known after pack.
            LxComponent lx = (LxComponent) _graphpanel.getComponent("BACKGROUND");
            lx.setWidth(buttonsPanel.getWidth());

			// getDialog returns either a Window or a JInternalFrame, so the close hook is attached
			// using that type's listener.
			if (_frame.getDialog() instanceof Window)
			{
				((Window)_frame.getDialog()).addWindowListener(new WindowAdapter()
		            {
		               // Removal is done on both closing and closed, so the main graph's item
		               // listener is detached by whichever event arrives.
		               public void windowClosed(WindowEvent arg0)
		               {
		     				if (_itemListener != null )
		    					_graph.removeItemListener(_itemListener);
		               }
		               public void windowClosing(WindowEvent arg0)
		               {
		     				if (_itemListener != null )
		    					_graph.removeItemListener(_itemListener);
		               }
		            });
			}
			else if (_frame.getDialog() instanceof JInternalFrame)
			{
				((JInternalFrame)_frame.getDialog()).addInternalFrameListener(new InternalFrameAdapter()
		            {
		            	public void internalFrameClosed(InternalFrameEvent e)
		            	{
		     				if (_itemListener != null )
		     				{
		     					_graph.removeItemListener(_itemListener);
		     					System.out.println("JInternalFrame internalFrameClosed removeItemListener");
		     				}
		            	}
		            	public void internalFrameClosing(InternalFrameEvent e)
	            		{
		     				if (_itemListener != null )
		     				{
		     					_graph.removeItemListener(_itemListener);
		     					System.out.println("JInternalFrame internalFrameClosing removeItemListener");
		     				}

		            	}
		            });
			}				

			// Tracks the main graph's selection and shows the text controls only for text, either
			// a text element or a group of two text parts.
			_itemListener = new ItemListener()
			{
				public void itemStateChanged(ItemEvent e)
				{
					LxComponent comp = (LxComponent) e.getItem();

					LxElement e1 = null;
					LxElement e2 = null;
					if(comp instanceof LxAbstractGroup)
					{
						e1 = (LxElement) ((LxAbstractGroup)comp).getComponent("FOREGROUND_ELEMENT");
						e2 = (LxElement) ((LxAbstractGroup)comp).getComponent("SHADOW_ELEMENT");
						if((e1 instanceof LxAbstractText)&&(e2 instanceof LxAbstractText))
						{
							bTextVisible = true;
						}
						else
						{
							bTextVisible = false;
						}
					}
					else
					{
						e1 = (LxElement)comp;
						e2 = null;
						if (e1 instanceof LxAbstractText)
						{
							bTextVisible = true;
						}
						else
						{
							bTextVisible = false;
						}
					}
				
					// The label, the FONT button and the field are shown or hidden together, so
					// text editing is offered only for text selections.
					_graphpanel.getComponent("TEXT_LABEL").setVisible(bTextVisible);
					_graphpanel.getComponent("FONT").setVisible(bTextVisible);
					_text.setVisible(bTextVisible);
				
					// The selection's text and font are loaded into the editor; for non-text the
					// field is cleared so Apply writes no stale text.
					if(bTextVisible)
					{
						_text.setText(((LxAbstractText)e1).getText());
						_font = ((LxAbstractText)e1).getFont();
					}
					else
					{
						_text.setText("");
					}

				}
			}; 

            // Created before the controls are wired, since each addVariableListener call below
            // passes this instance.
            variableListener = new VariableAdapter();

			// Text controls start hidden until the item listener sees a text selection.
			_graphpanel.getComponent("TEXT_LABEL").setVisible(false);
			_graphpanel.getComponent("FONT").setVisible(false);
		
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_N")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_NE")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_E")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_SE")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_S")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_SO")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_O")).addVariableListener(variableListener);
			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DIRECTION_NO")).addVariableListener(variableListener);

			((LxAbstractDyno) _graphpanel.getComponent("SHADOW_DEPTH")).addVariableListener(variableListener);

			
			// Both colour buttons use the same handler, which picks its target by the released
			// button's name: FOREGROUND_COLOR edits NORMAL, any other name edits SHADOW.
			lx = (LxAbstractDyno) _graphpanel.getComponent("SHADOW_COLOR");
			lx.addMouseListener(

				new LxMouseAdapter()
            	{
            		public void mouseReleased(LxMouseEvent e)
            		{
             			LxRectangle lx;
						if(((LxPushButton)e.getLxComponent()).getName().compareTo("FOREGROUND_COLOR") == 0)
							lx = (LxRectangle) _graphpanel.getComponent("NORMAL");
						else
							lx = (LxRectangle) _graphpanel.getComponent("SHADOW");

						// The attributes dialog opens only if the mouse is released inside the
						// button.
						if (e.getLxComponent().contains(e.getX(), e.getY()))
						{
								LxAttributesPanel	attributes = new LxAttributesPanel();
								Dialog	dialog = LxAttributesPanel.createDialog(_frame.getDialog(), "Graphic attributes", attributes);
            					attributes.setStyle((LxStyle)lx.getStyle()); 
								// Every change event reapplies all five attributes, so the preview
								// matches the panel whatever single attribute changed.
								attributes.addAttributesListener(new LxAttributesAdapter() { public void applyAttributes(LxAttributesEvent event) { 
									lx.setPaint(((LxAttributesPanel)event.getSource()).getPaint());
									lx.setTransparency(((LxAttributesPanel)event.getSource()).getTransparency());
									lx.setLineColor(((LxAttributesPanel)event.getSource()).getLineColor());
									lx.setLineDashes(((LxAttributesPanel)event.getSource()).getLineDashes());
									lx.setLineThickness(((LxAttributesPanel)event.getSource()).getLineThickness()); 
								} public void lineArrowsChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void lineColorChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void lineDashesChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void lineThicknessChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void paintChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void transparencyChanged(LxAttributesEvent event) {
									applyAttributes(event);
								} });
								dialog.show();
								}
            			}
            		});

				lx = (LxAbstractDyno) _graphpanel.getComponent("FOREGROUND_COLOR");
				lx.addMouseListener(

				new LxMouseAdapter()
            	{
            		public void mouseReleased(LxMouseEvent e)
            		{
						LxRectangle lx;
						if(((LxPushButton)e.getLxComponent()).getName().compareTo("FOREGROUND_COLOR") == 0)
							lx = (LxRectangle) _graphpanel.getComponent("NORMAL");
						else
							lx = (LxRectangle) _graphpanel.getComponent("SHADOW");
						
						if (e.getLxComponent().contains(e.getX(), e.getY()))
						{
								LxAttributesPanel	attributes = new LxAttributesPanel();
								Dialog	dialog = LxAttributesPanel.createDialog(_frame.getDialog(), "Graphic attributes", attributes);
           						attributes.setStyle((LxStyle)lx.getStyle()); 
								attributes.addAttributesListener(new LxAttributesAdapter() { public void applyAttributes(LxAttributesEvent event) { 
									lx.setPaint(((LxAttributesPanel)event.getSource()).getPaint());
									lx.setTransparency(((LxAttributesPanel)event.getSource()).getTransparency());
									lx.setLineColor(((LxAttributesPanel)event.getSource()).getLineColor());
									lx.setLineDashes(((LxAttributesPanel)event.getSource()).getLineDashes());
									lx.setLineThickness(((LxAttributesPanel)event.getSource()).getLineThickness()); 
								} public void lineArrowsChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void lineColorChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void lineDashesChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void lineThicknessChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void paintChanged(LxAttributesEvent event) { 
									applyAttributes(event);
								} public void transparencyChanged(LxAttributesEvent event) {
									applyAttributes(event);
								} });
								dialog.show();
								}
            			}
            		});


				// The chosen font is kept in _font and only written to the selection when Apply is
				// pressed.
				lx = (LxAbstractDyno) _graphpanel.getComponent("FONT");
				
				lx.addMouseListener(new LxMouseAdapter()
            	{
            		public void mouseReleased(LxMouseEvent e)
            		{

		    		LxPushButton lx;
					lx = (LxPushButton) e.getLxComponent();

					if (e.getLxComponent().contains(e.getX(), e.getY()))
					{
						if (_action == null)
                            _action = (TextDialogAction)_jlm.getAction("text-dialog");
                       
                        // If no "text-dialog" action exists, releasing FONT does nothing.
                        if (_action != null)
                            _font = _action.showFontChooserDialog(_frame.getDialog(), _font, _text.getText());
					}
            		}
                    });

				// Close disposes the window, which fires the close events above and detaches the
				// item listener.
				button2.addActionListener(new ActionListener()
            	{
            		public void actionPerformed(ActionEvent e)
            		{
            			if(_frame != null)
            			{
							_frame.dispose();
            			}
					}
            	});

				// Update reloads the preview from the first selected object; update itself still
				// ignores a selection that is not exactly one.
				button1.addActionListener(new ActionListener()
            	{
            		public void actionPerformed(ActionEvent e)
            		{
            			if(_graph.getSelectedObjectCount() > 0)
            			{
            				LxComponent comp = _graph.getSelectedObject(0);
            				if(comp != null)
								update(comp);
            			}
						
            		}
            	});

				// Apply turns a single element into a shadow group, or restyles an existing one,
				// then writes the preview's offset and styles.
				button.addActionListener(new ActionListener()
            	{
            		private void SetAttributes(LxElement e1, LxElement e2)
            		{
						// Nothing is written unless both parts exist, such as for a group missing
						// one of its named parts.
						if((e1 != null)&&(e2 != null))
						{
							// The shadow is positioned from the foreground using the offset last
							// computed by showDecal.
							e2.setX(e1.getX() + variableListener.getDecalX());
							e2.setY(e1.getY() + variableListener.getDecalY());

							LxRectangle rectangle = (LxRectangle) _graphpanel.getComponent("NORMAL");
							LxRectangle rect2 = (LxRectangle) _graphpanel.getComponent("SHADOW");

							e1.setPaint(rectangle.getPaint());
							e1.setTransparency(rectangle.getTransparency());
							e1.setLineColor(rectangle.getLineColor());
							e1.setLineDashes(rectangle.getLineDashes());
							e1.setLineThickness(rectangle.getLineThickness());
                        
							e2.setPaint(rect2.getPaint());
							e2.setTransparency(rect2.getTransparency());
							e2.setLineColor(rect2.getLineColor());
							e2.setLineDashes(rect2.getLineDashes());
							e2.setLineThickness(rect2.getLineThickness());
                        
							// Text is written only for text selections with a non-empty field, so
							// an empty field keeps the existing text.
							if((bTextVisible)&&(_text.getText().length() > 0))
							{
								((LxAbstractText)e1).setText(_text.getText());
								((LxAbstractText)e2).setText(_text.getText());
							}

							
						}
					}
            		public void actionPerformed(ActionEvent e)
            		{
            			// Apply acts only when exactly one object is selected.
            			if(_graph.getSelectedObjectCount() == 1)
            			{
							LxComponent comp = _graph.getSelectedObject(0);
							String name = comp.getName();

                            LxElement e1 = null;
                            LxElement e2 = null;
                            if(!(comp instanceof LxAbstractGroup))
                            {
								// Font is set on the original element before it is copied, so the
								// pasted shadow is read after that change.
								if(bTextVisible)
									((LxAbstractText)comp).setFont(_font);

							  e1 = (LxElement)_graph.getSelectedObject(0);
                              e1.setName("FOREGROUND_ELEMENT");

                              // The code takes the first selected object after pasting as the copy
                              // and names it SHADOW_ELEMENT.
                              _graph.copySelection();
							  _graph.pasteFromClipboard();

							  e2 = (LxElement)_graph.getSelectedObject(0);
                              e2.setName("SHADOW_ELEMENT");
                        
							  // The foreground is stepped up so it is drawn above the pasted
							  // shadow.
							  _graph.stepUp(e1);

							  // The group takes the original element's name and contains the
							  // shadow first, then the foreground.
							  LxGroup shadow = new LxGroup();
							  shadow.setName(name);
							  shadow.add(e2);
							  shadow.add(e1);

							  _graph.add(shadow);
                        
							  shadow.setSelected(true);
                            }
                            else
                            {

                            	// For an existing group the parts are found by name, so a group
                            	// built by this action can be edited again.
                            	e1 = (LxElement) ((LxAbstractGroup)comp).getComponent("FOREGROUND_ELEMENT");
								e2 = (LxElement) ((LxAbstractGroup)comp).getComponent("SHADOW_ELEMENT");
								if(bTextVisible)
								{
									((LxAbstractText)e1).setFont(_font);
									((LxAbstractText)e2).setFont(_font);
								}
                            }

                                SetAttributes(e1, e2);
                            }
						}
            	});
    	} 

		// On every call the preview and text controls are resynced with the current selection; the
		// item event is fired by hand because the listener is not attached yet.
		if(_graph.getSelectedObjectCount() > 0)
		{
			LxComponent comp = _graph.getSelectedObject(0);
			if(comp != null)
			{
				update(comp);
				_itemListener.itemStateChanged(new ItemEvent(_graph, ItemEvent.ITEM_STATE_CHANGED, comp, ItemEvent.SELECTED));
			}
		}

		// Attached on each call and removed when the window closes, so the editor follows
		// selection changes only while it is open.
		if (_itemListener != null )
			_graph.addItemListener(_itemListener);

		_frame.setVisible(true);
    }
}

/*
 * Attaches the unlocked, selected components to a trajectory component, with a start position, a
 * step increment and an x/y offset. The user picks the trajectory in a "grab" mode: the selection
 * is hidden and deselected, the first view shows a crosshair cursor, and the next click on a
 * component in that view chooses it, while ESC cancels. _grabCleanUp ends the grab by restoring
 * the listener, cursor, ESC binding and selection, and it runs after a click, after ESC and when
 * the dialog closes. _apply checks its inputs and then configures every selected component, and
 * _update reloads the fields from the first selected component.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

//
// Action that pops up a dialog that lets the user pick a component
// as trajectory for the selected components.
//

final class AttachTrajAction extends AbstractDialogAction implements Constants
{

  private static final String ACTION = "attach-trajectory-dialog";
  private static final String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_ERROR_TITLE = ACTION + "ErrorTitle";
  private static final String NO_TRAJ_POSSIBLE_ERR =
    ACTION + "NoTrajectoryPossibleError";

  private static final String HOR_OFFSET_STR = ACTION + "HorizontalOffsetLabel";
  private static final String VER_OFFSET_STR = ACTION + "VerticalOffsetLabel";
  private static final String INC_STR = ACTION + "IncrementLabel";
  private static final String UNKNOWN_TRAJ_STR = ACTION + "UnknownTrajectoryLabel";
  private static final String TRAJ_STR = ACTION + "TrajectoryLabel";
  private static final String GRAB_TRAJ_STR = ACTION + "GrabTrajectoryLabel";
  private static final String START_POS_STR = ACTION + "StartPositionLabel";
  private static final String NO_TRAJ_ERR = ACTION + "NoTrajectoryError";
  private static final String TRAJ_IN_SELECTION_ERR =
    ACTION + "TrajectoryInSelectionError";

  /**
   * Escape keystroke, bound to the view during a grab to cancel it.
   */
  private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke ('\u001b');

  /**
   * First view of the graph, taken at construction; grab clicks are read from it and its cursor is
   * swapped.
   */
  LxAbstractView _view = null;
  /**
   * The spaces on both sides widen the placeholder text shown while no trajectory is known.
   */
  JLabel _grab_label = new JLabel("                " +
                                  Resources.get(UNKNOWN_TRAJ_STR) +
                                  "                ");
  private JNumberField _start_text = null;
  private JNumberField _inc_text = null;
  private JNumberField _hoff_text = null;
  private JNumberField _voff_text = null;

  /**
   * Chosen trajectory, set by a grab click or by _update and cleared when that component is
   * removed from the graph.
   */
  LxComponent _traj = null;
  /**
   * Components hidden for the current grab; non-null only between the grab start and _grabCleanUp.
   */
  private LxComponent[] _hidden = null;
  /**
   * The view's cursor saved at grab start; non-null means a grab is running or its cursor has not
   * yet been restored.
   */
  private Cursor _cursor = null;
  /**
   * The ESC action the view had before the grab, put back by _grabCleanUp.
   */
  private ActionListener _old_action = null;

  /**
   * Clicks on empty space find no component and are ignored, so the grab goes on until a component
   * or ESC ends it.
   */
  private MouseListener _lstnr = new MouseAdapter ()
    {
      public void mousePressed( MouseEvent e )
      {
        LxComponent c = _view.getLxComponentAt( e.getX(), e.getY() );

        if ( c != null )
          {
            _grab_label.setText ("" +  c);
            _traj = c;
            // Deselected so the trajectory stays out of the selection, which _apply rejects.
            _traj.setSelected( false );
            _dialog.toFront();
            _grabCleanUp();
          }
      }
    };

  public AttachTrajAction( LxAbstractGraph g )
  {
    super( ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/attach_traj.gif", false );
    _graph = g;
    _view = g.getView(0);
  }

  public void processAction (ActionEvent e)
  {
    if ( _dialog != null )
      {
        _dialog.show();
        _focusButton.requestFocus();
        _update();
        return;
      }

    // Create dialog
    JPanel p = new JPanel();

    JPanel pp = new JPanel();
    JPanel bpanel = new JPanel();

    JLabel label0 = new JLabel(Resources.get(START_POS_STR) + ":");
    JLabel label1 = new JLabel(Resources.get(INC_STR) + ":");
    JLabel label2 = new JLabel(Resources.get(HOR_OFFSET_STR) + ":");
    JLabel label3 = new JLabel(Resources.get(VER_OFFSET_STR) + ":");
    JLabel label = new JLabel (Resources.get(TRAJ_STR) + ":");

    GridBagLayout gb = new GridBagLayout();
    GridBagLayout gb2 = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    JButton begin = new JButton( Resources.get( GRAB_TRAJ_STR ) );

    // Start and increment are percentages from -100 to 100, divided by 100 in _apply; the offsets
    // have no limits.
    _start_text =
      new JNumberField( Resources.get(START_POS_STR), false, 0.d, -100.d, 100.d );
    _inc_text =
      new JNumberField( Resources.get(INC_STR), false, 10.d, -100.d, 100.d );

    _hoff_text =
      new JNumberField( Resources.get(HOR_OFFSET_STR), false, 0.d, null, null );
    _voff_text =
      new JNumberField( Resources.get(VER_OFFSET_STR), false, 0.d, null, null );

    // If the chosen trajectory leaves the graph, the dialog forgets it and shows the placeholder
    // again.
    _graph.addContainerListener( new LxContainerAdapter()
      {
        public void componentRemoved( LxContainerEvent e )
        {
          if ( e.getComponent() == _traj )
            {
              _traj = null;
              _grab_label.setText
                ("                " +
                 Resources.get( UNKNOWN_TRAJ_STR ) + "                ");
            }
        }
      });

    begin.addActionListener( new ActionListener ()
      {
        public void actionPerformed( ActionEvent e )
        {
          // Ignore while a grab is already in progress.
          if ( _cursor != null )
            return;

          LxComponent[] hidden =
            (LxComponent[])_graph.getUnlockedSelectedObjects();
          int len = hidden.length;
          // When the selection holds every component, nothing is left to click as a trajectory, so
          // an error is shown and no grab starts.
          if ( len == _graph.getComponentCount() )
            {
              DialogFrame.showConfirmDialog( _dialog.getDialog(),
                                             Resources.get(NO_TRAJ_POSSIBLE_ERR),
                                             Resources.get(DIALOG_ERROR_TITLE),
                                             JOptionPane.DEFAULT_OPTION,
                                             JOptionPane.ERROR_MESSAGE);
              return;
            }

          _hidden = hidden;

          // Raising the frame and focusing the view sends the coming click and ESC to the view
          // instead of the dialog.
          Frame f = Util.getFrame (_graph);
          f.toFront();
          _view.requestFocus();

          // Saving the cursor also marks the grab as started, which the guard above checks.
          _cursor = _view.getCursor();
          _view.setCursor
            (Cursor.getPredefinedCursor (Cursor.CROSSHAIR_CURSOR));

          // On ESC, cancels the grab and brings the dialog back.
          ActionListener al = new ActionListener ()
            {
              public void actionPerformed( ActionEvent e )
              {
                _grabCleanUp();
                _dialog.show();
                _dialog.requestFocus();
              }
            };

          // The previous ESC action is kept so it can be re-registered after the grab.
          _old_action = _view.getActionForKeyStroke( ESC_KEY );
          _view.registerKeyboardAction (al, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);

          int len2 = hidden.length;
          // The selection is hidden and deselected while the user picks; _grabCleanUp shows and
          // reselects these same components.
          for( int i = 0; i < len2; i++ )
            {
              LxComponent c = hidden[i];
              c.setVisible( false );
              c.setSelected( false );
            }

          _view.addMouseListener( _lstnr );
        }
      });

    // The upper panel holds four label and field rows; the lower panel holds the trajectory name
    // and the grab button.
    pp.setLayout (gb2);
    pp.setBorder (stdHalfBorder);
    gbc.weighty = 1.d;
    gbc.weightx = 1.d;
    gbc.insets = stdInsets;

    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gb2.setConstraints( label0, gbc );
    pp.add( label0 );
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gb2.setConstraints( _start_text, gbc );
    pp.add( _start_text );

    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gb2.setConstraints( label1, gbc );
    pp.add( label1 );
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gb2.setConstraints( _inc_text, gbc );
    pp.add( _inc_text );

    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gb2.setConstraints( label2, gbc );
    pp.add( label2 );
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gb2.setConstraints( _hoff_text, gbc );
    pp.add( _hoff_text );

    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gb2.setConstraints( label3, gbc );
    pp.add( label3 );
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gb2.setConstraints(_voff_text, gbc);
    pp.add(_voff_text);

    bpanel.setLayout( gb );
    bpanel.setBorder( stdHalfBorder );

    gbc.gridwidth = 1;
    gb.setConstraints( label, gbc );
    bpanel.add( label );
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gb.setConstraints( _grab_label, gbc );
    bpanel.add( _grab_label );
    // The button reuses the REMAINDER constraints, so it sits on its own row below the trajectory
    // name.
    gb.setConstraints( begin, gbc );
    bpanel.add( begin );

    p.setLayout( new BoxLayout( p, BoxLayout.Y_AXIS ) );
    p.add( pp );
    p.add( Box.createVerticalStrut( 6 ) );
    p.add( bpanel );

    _createDialog( _graph, Resources.get( DIALOG_TITLE ), p, null, 5 );

    _update();
  }

  /**
   * Checks in order: a trajectory is chosen, checkParts passes, the trajectory is not among the
   * selected components, and none of the four fields reports NaN. Any failed check returns before
   * a component is changed.
   */
  protected void _apply()
  {
    if ( _traj == null )
      {
        DialogFrame.showConfirmDialog( _dialog.getDialog(),
                                       Resources.get(NO_TRAJ_ERR),
                                       Resources.get(DIALOG_ERROR_TITLE),
                                       JOptionPane.DEFAULT_OPTION,
                                       JOptionPane.ERROR_MESSAGE);
        return;
      }
    else if ( !checkParts() )
      {
        return;
      }

    LxComponent[] arrays = _graph.getUnlockedSelectedObjects();
    int array_len = arrays.length;

    for (int i = 0; i < array_len; i++)
      {
        if ( _traj == arrays[i])
          {
            DialogFrame.showConfirmDialog( _dialog.getDialog(),
                                           Resources.get(TRAJ_IN_SELECTION_ERR),
                                           Resources.get(DIALOG_ERROR_TITLE),
                                           JOptionPane.DEFAULT_OPTION,
                                           JOptionPane.ERROR_MESSAGE);
            return;
          }
      }

    double f = _hoff_text.getValue();
    if (Double.isNaN(f))
      return;
    double g = _voff_text.getValue();
    if (Double.isNaN(g))
      return;

    // Percent fields become fractions here: a start of 25 gives 0.25 and an increment of 10 gives
    // 0.1.
    double p_start = _start_text.getValue();
    if ( Double.isNaN(p_start) )
      return;
    else
      p_start = p_start/100.0;

    double p_inc = _inc_text.getValue();
    if ( Double.isNaN(p_inc) )
      return;
    else
      p_inc = p_inc/100.0;

    Point2D.Double orig_offs = new Point2D.Double( f, g);

    // Every selected component gets the same offset, increment and trajectory, then moves to the
    // start position with doTrajectoryStep.
    for (int i = 0; i < array_len; i++)
      {
        LxComponent array = arrays[i];
        array.setTrajectoryOffset( orig_offs );
        array.setTrajectoryIncrement( p_inc );
        array.setTrajectory( _traj );
        array.doTrajectoryStep( p_start );
      }
  }

  /**
   * Closing the dialog also ends any grab still running, which restores the hidden selection.
   */
  protected void _close ()
  {
    _grabCleanUp();
  }

  /**
   * Only the first selected component is read; with an empty selection the fields and trajectory
   * stay as they are.
   */
  protected void _update()
  {
    LxComponent[] arrays = _graph.getUnlockedSelectedObjects();

    if ( arrays.length > 0 )
      {
        LxComponent array = arrays[0];

        Point2D p = array.getTrajectoryOffset();
        // Fractions are shown as percentages, so an increment of 0.1 appears as 10.
        double p_inc = 100 * array.getTrajectoryIncrement();
        double p_start = 100 * array.getTrajectoryStep();

        _start_text.setValue( p_start );
        _inc_text.setValue( p_inc );
        _hoff_text.setValue( p.getX() );
        _voff_text.setValue( p.getY() );

        if ( array.getTrajectory() != null )
          {
            LxComponent traj_test = array.getTrajectory();
            _traj = traj_test;
            _grab_label.setText( traj_test.toString() );
          }
        else
          {
            _traj = null;
            _grab_label.setText
              ("                " +
               Resources.get( UNKNOWN_TRAJ_STR ) + "                ");
          }
      }
  }

  /**
   * Undoes a grab: removes the click listener, schedules the cursor restore, swaps the ESC binding
   * back and reshows the hidden selection.
   */
  final void _grabCleanUp ()
  {
    // Guards against a second cleanup, for example from both a mouse click and _close, which would
    // otherwise touch a null _hidden (_cursor stays set until the cursor is restored).
    if (_cursor == null || _hidden == null)
      return;

    _view.removeMouseListener( _lstnr );

    // Restore the cursor a little later
    Timer timer = new Timer (500, new ActionListener()
      {
        public void actionPerformed( ActionEvent e )
        {
          // _cursor stays non-null for these 500 ms, so the grab button ignores new grabs until
          // the cursor is back.
          _view.setCursor( _cursor );
          _cursor = null;
        }
      });
    timer.setRepeats (false);
    timer.start();

    // The grab's ESC binding is removed, and any earlier binding is registered again.
    _view.unregisterKeyboardAction( ESC_KEY );
    if (_old_action != null)
      _view.registerKeyboardAction( _old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW );

    int len = _hidden.length;
    for (int i = 0; i < len; i++)
      {
        LxComponent c = _hidden[i];
        c.setVisible( true );
        c.setSelected( true );
      }
    // Clearing _hidden makes a second call return at the guard, so the components are not restored
    // twice.
    _hidden = null;
  }
}

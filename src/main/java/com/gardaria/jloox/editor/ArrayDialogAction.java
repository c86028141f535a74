/*
 * Lets the user set the row and column counts of every unlocked, selected LxAbstractArray in the
 * graph from one dialog. The first processAction builds the dialog, and later calls only show it
 * again and refresh its fields. _update fills both fields with the rounded average size of the
 * selected arrays, and _apply writes the entered values to each of them. recalcEnabled keeps a
 * running count from selection and lock changes so the action is enabled only while that count is
 * positive.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractArray;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class ArrayDialogAction extends AbstractDialogAction implements
    Constants, SelectionEnabled
{

  private static final int DEFAULT = 20;

  private static final String ACTION = "array-dialog";
  private static final String DIALOG_COLS_STR = "array-dialogColumnsLabel";
  private static final String DIALOG_ROWS_STR = "array-dialogRowsLabel";
  private static final String DIALOG_TITLE = "array-dialogTitle";

  /**
   * Running tally changed by one on each recalcEnabled call about an array: up when it is selected
   * and unlocked, down otherwise.
   */
  private int _count = 0;

  private JNumberField _row_input = null;
  private JNumberField _col_input = null;

  public ArrayDialogAction (LxAbstractGraph g)
  {
    super( ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/array.gif", false );
    _graph = g;
  }


  public void processAction (ActionEvent e)
  {
    // The dialog is built once; later calls reshow it and reload the fields from the current
    // selection.
    if ( _dialog != null )
      {
        _dialog.show();
        _focusButton.requestFocus();
        _update();
        return;
      }

    // Both fields start at 4 and accept values from 1 upward, with no upper limit.
    _row_input = new JNumberField( Resources.get(DIALOG_ROWS_STR),
                                   true, 4.d, 1.d, Double.POSITIVE_INFINITY );
    _col_input = new JNumberField( Resources.get(DIALOG_COLS_STR),
                                   true, 4.d, 1.d, Double.POSITIVE_INFINITY );

    JPanel p = new JPanel();

    JLabel label1 = new JLabel(Resources.get(DIALOG_ROWS_STR) + ":");
    JLabel label2 = new JLabel(Resources.get(DIALOG_COLS_STR) + ":");

    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    p.setLayout(gb);
    p.setBorder(stdHalfBorder);

    gbc.weighty = 1.d;
    gbc.weightx = 1.d;
    gbc.insets = stdInsets;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gb.setConstraints(label1, gbc);
    p.add(label1);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gb.setConstraints(_row_input, gbc);
    p.add(_row_input);

    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gb.setConstraints(label2, gbc);
    p.add(label2);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gb.setConstraints(_col_input, gbc);
    p.add(_col_input);

    _createDialog( _graph, Resources.get( DIALOG_TITLE ), p,
                   null, 5 );
    _update();
  }

  protected void _apply ()
  {
    // A NaN from either field stops the method, and no array is changed.
    double f = _row_input.getValue();
    if (Double.isNaN(f))
      return;
    double g = _col_input.getValue();
    if (Double.isNaN(g))
      return;

    // The cast truncates toward zero, so 4.7 becomes 4 rows.
    int rows = (int) f;
    int cols = (int) g;

    LxComponent[] arrays = _graph.getUnlockedSelectedObjects();

    for(int i = 0; i < arrays.length; i++)
      {
        Object obj = arrays[i];
        if (obj instanceof LxAbstractArray)
          {
            LxAbstractArray _array = (LxAbstractArray) obj;

            _array.setRows( rows );
            _array.setColumns( cols );
          }
      }
  }

  /**
   * Sums the sizes of the selected arrays and ignores other kinds of component; with no array
   * selected the fields keep their previous values.
   */
  protected void _update()
  {
    LxComponent[] arrays = _graph.getUnlockedSelectedObjects();
    int count = 0;
    int sum_row = 0;
    int sum_col = 0;
    for (int i = 0; i < arrays.length; i++)
      {
        Object obj = arrays[i];
        if (obj instanceof LxAbstractArray)
          {
            count++;

            LxAbstractArray array = (LxAbstractArray) obj;

            sum_row += array.getRowCount();
            sum_col += array.getColumnCount();
          }
      }

    // Rounded average over the selected arrays
    if ( count > 0)
      {
        // Integer form of floor(sum/count + 0.5): rows of 3 and 4 give (14+2)/4 = 4, so the
        // average of 3.5 rounds up to 4.
        _row_input.setValue( ((sum_row << 1) + count) / (count << 1) );
        _col_input.setValue( ((sum_col << 1) + count) / (count << 1) );
      }
  }

  /**
   * Only array components count; a selection or lock event on any other component leaves _count
   * and the enabled state as they are.
   */
  public void recalcEnabled( LxComponent c )
  {
    if (!(c instanceof LxAbstractArray))
      return;

    if ( c.isLocked() || !c.isSelected())
      {
        _count--;
      }
    else
      {
        _count++;
      }

    setEnabled( _count > 0 );
  }
}

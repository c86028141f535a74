/*
 * Places labels beside links by scoring candidate rectangles against this layout manager's other
 * components and against labels it has already placed. Labels are registered in _labels as
 * label-to-link pairs through addLabel or addAnnotatedLink. run, placeLabel and placeLabelOnLink
 * each pass a pair to optimizeLocation, which walks the link's path segments, builds candidates
 * and keeps the one for which intersections counts the fewest overlaps. A label that is itself a
 * link is positioned through its own label segment, position and alignment settings; any other
 * label is moved with setLocation and added to _placedLabels so later placements avoid it. The
 * candidate count and minimum segment length are edited in the settings dialog and stored in the
 * JLX stream.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.LxVectorial;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LxLabelOptimizer extends LxLayoutManager
{
  /**
   * Number of candidate points tried along each segment for plain labels; optimizeLocation raises
   * an even value by one.
   */
  private int _numCandidates = 7;
  /**
   * Maps each label to the component it annotates; an annotated link maps to itself.
   */
  private HashMap _labels;
  /**
   * Plain labels placed in the current pass, which intersections treats as obstacles; run clears
   * it and placeLabel removes the label being re-placed.
   */
  private Vector _placedLabels;
  /**
   * Link-label segments shorter than this are skipped; the check compares squared lengths, so no
   * square root is taken.
   */
  private double _segmentLength;
  private static final String ACTION = "labeloptimizer-settings-dialog";
  private static final String DIALOG_TITLE = ("labeloptimizer-settings-dialog" + "Title");
  private static final String DIALOG_CANDIDATES_LABEL = ("labeloptimizer-settings-dialog" + "CandidatesLabel");

  private static final String DIALOG_MIN_SEGMENT_SIZE = ("labeloptimizer-settings-dialog" + "MinSegmentSizeLabel");

  /**
   * Cache of this class's Class object, filled on first use by createInteractively.
   */
  static Class class$com$loox$jloox$layout$LxLabelOptimizer;

  public LxLabelOptimizer()
  {
    // Every constructor sets the same three defaults; a new constructor must do the same or run
    // and the dialog would hit null collections.
    this._labels = new HashMap(100);

    this._placedLabels = new Vector(100, 100);

    this._segmentLength = 15.0D;
  }

  public LxLabelOptimizer(LxContainer container)
  {
    super(container);

    this._labels = new HashMap(100);

    this._placedLabels = new Vector(100, 100);

    this._segmentLength = 15.0D;
  }

  public LxLabelOptimizer(Rectangle2D bounds)
  {
    super(bounds);

    this._labels = new HashMap(100);

    this._placedLabels = new Vector(100, 100);

    this._segmentLength = 15.0D;
  }

  public LxLabelOptimizer(com.gardaria.jloox.LxContainer container, Rectangle2D bounds)
  {
    super(container, bounds);

    this._labels = new HashMap(100);

    this._placedLabels = new Vector(100, 100);

    this._segmentLength = 15.0D;
  }

  protected int performLayout()
  {
    return run();
  }

  protected SettingsDialog createSettingsDialog()
  {
    SettingsDialog dialog = super.createSettingsDialog();

    dialog.setTitle(Resources.get("labeloptimizer-settings-dialogTitle", "Label Optimizer layout settings"));

    JPanel panel = new JPanel();
    panel.setBorder(SettingsDialog.stdHalfBorder);

    GridBagLayout layout = new GridBagLayout();

    GridBagConstraints constraints = new GridBagConstraints();

    constraints.insets = SettingsDialog.stdInsets;

    JLabel candidatesLabel = new JLabel(" " + Resources.get("labeloptimizer-settings-dialogCandidatesLabel", "Points per segment"));

    JLabel minSegmentLabel = new JLabel(" " + Resources.get("labeloptimizer-settings-dialogMinSegmentSizeLabel", "Minimum segment length"));

    final JTextField pointsPerSegmentField = new JTextField("" + this._numCandidates);

    pointsPerSegmentField.setColumns(6);

    final SettingsDialog.JDoubleField minSegmentLengthField = new SettingsDialog.JDoubleField(dialog, this._segmentLength);

    panel.setLayout(layout);

    panel.setBorder(SettingsDialog.stdHalfBorder);

    // Anchor 13 is GridBagConstraints.EAST, 10 is CENTER and gridwidth 0 is REMAINDER, so each
    // label sits right-aligned and its field ends the row.
    constraints.anchor = 13;

    constraints.gridwidth = 1;
    layout.setConstraints(minSegmentLabel, constraints);
    panel.add(minSegmentLabel);
    constraints.gridwidth = 0;
    constraints.anchor = 10;
    layout.setConstraints(minSegmentLengthField, constraints);
    panel.add(minSegmentLengthField);

    constraints.anchor = 13;

    constraints.gridwidth = 1;
    layout.setConstraints(candidatesLabel, constraints);
    panel.add(candidatesLabel);
    constraints.gridwidth = 0;
    constraints.anchor = 10;
    layout.setConstraints(pointsPerSegmentField, constraints);
    panel.add(pointsPerSegmentField);

    Container mainPanel = dialog.getMainPanel();
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(panel);

    dialog.addApplyListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Text that doesn't parse as an integer leaves d at 0, so the old count is kept; the field
        // is then rewritten with the value actually in force.
        double d = 0;
        try
        {
          d = Integer.valueOf(pointsPerSegmentField.getText()).intValue();
        } catch (Exception e) {
        }
        if (d > 0.0D) {
          LxLabelOptimizer.this.setCandidates((int)d);
        }
        pointsPerSegmentField.setText("" + LxLabelOptimizer.this.getCandidates());

        d = minSegmentLengthField.getValue();
        // Negative lengths are ignored; zero is accepted, and then no squared length is below it,
        // so no segment is skipped.
        if (d >= 0.0D) {
          LxLabelOptimizer.this.setMinimumSegmentLength(d);
        }
        minSegmentLengthField.setText("" + LxLabelOptimizer.this.getMinimumSegmentLength());
      }
    });
    dialog.pack();

    return dialog;
  }

  public void readFromJLX(InputStream stream, String s)
    throws IOException
  {
    // Reads the superclass data first, then the candidate count, the segment length and an
    // end-of-part marker; this order must match saveAsJLX.
    super.readFromJLX(stream, s);

    this._numCandidates = LxSaveUtils.readInt(stream);

    this._segmentLength = LxSaveUtils.readDouble(stream);

    LxSaveUtils.readEndOfPart(stream);
  }

  public void saveAsJLX(OutputStream stream)
    throws IOException
  {
    // Writes in exactly the order readFromJLX reads back.
    super.saveAsJLX(stream);

    LxSaveUtils.writeInt(stream, this._numCandidates);

    LxSaveUtils.writeDouble(stream, this._segmentLength);

    LxSaveUtils.writeEndOfPart(stream);
  }

  public static void createInteractively(LxAbstractView view)
  {
    // Hands this class to LxAbstractRectangle for interactive creation, resolving and caching the
    // Class object on the first call.
    LxAbstractRectangle.createInteractively(class$com$loox$jloox$layout$LxLabelOptimizer == null ? (class$com$loox$jloox$layout$LxLabelOptimizer = class$("com.gardaria.jloox.layout.LxLabelOptimizer")) : class$com$loox$jloox$layout$LxLabelOptimizer, view);
  }

  public void addLabel(LxComponent label, LxComponent link)
  {
    // Registering the same label again replaces its link.
    this._labels.put(label, link);
  }

  public void addAnnotatedLink(LxComponent link)
  {
    this._labels.put(link, link);
  }

  public void removeLabel(LxComponent label)
  {
    // Removes only the registration; a label still in _placedLabels keeps counting as an obstacle
    // until run or clearLabels empties that list.
    try {
      this._labels.remove(label);
    }
    catch (Exception e)
    {
    }
  }

  public int run()
  {
    // Clearing first stops labels from an earlier pass blocking this one; within the pass each
    // plain label placed becomes an obstacle for those handled after it, in the HashMap's
    // unspecified order.
    this._placedLabels.removeAllElements();

    Set labels = this._labels.keySet();
    Iterator iterator = labels.iterator();

    while (iterator.hasNext())
    {
      LxComponent label = (LxComponent)iterator.next();
      LxComponent link = (LxComponent)this._labels.get(label);

      optimizeLocation(label, link, 0.0D);
    }
    // Always returns 0, whatever the individual scores were.
    return 0;
  }

  public void placeLabel(LxComponent label)
  {
    LxComponent link = null;

    try
    {
      // Removing the label first stops it colliding with its own previous position; an
      // unregistered label gets a null link, and optimizeLocation returns without moving it.
      this._placedLabels.remove(label);
    }
    catch (Exception e) {
    }
    link = (LxComponent)this._labels.get(label);
    optimizeLocation(label, link, 0.0D);
  }

  public void placeLabelOnLink(LxComponent link)
  {
    LxComponent label = null;
    LxComponent labelLink = null;

    Set labels = this._labels.keySet();
    Iterator iterator = labels.iterator();
    while (iterator.hasNext())
    {
      label = (LxComponent)iterator.next();
      labelLink = (LxComponent)this._labels.get(label);
      // Links are compared by identity, and only the first matching label in HashMap order is
      // re-placed.
      if (labelLink == link)
      {
        try
        {
          this._placedLabels.remove(label);
        }
        catch (Exception e) {
        }
        optimizeLocation(label, labelLink, 0.0D);
        break;
      }
    }
  }

  public void setCandidates(int candidates)
  {
    this._numCandidates = candidates;
  }

  public int getCandidates()
  {
    return this._numCandidates;
  }

  public Iterator getLabels()
  {
    // Iterates the live key set of _labels.
    return this._labels.keySet().iterator();
  }

  public Object getAssociatedLink(LxComponent label)
  {
    return this._labels.get(label);
  }

  public void clearLabels()
  {
    this._placedLabels.clear();
    this._labels.clear();
  }

  public void setMinimumSegmentLength(double length)
  {
    this._segmentLength = length;
  }

  public double getMinimumSegmentLength()
  {
    return this._segmentLength;
  }

  /**
   * Returns the fewest overlaps found, -1 when the link is missing or not an LxAbstractLink, or 0
   * when a link-label shows no label text. threshold is the overlap count at which a candidate is
   * accepted at once; every call in this class passes 0.
   */
  private double optimizeLocation(LxComponent label, LxComponent linkComponent, double threshold)
  {
    LxAbstractLink link = null;

    if ((linkComponent instanceof LxAbstractLink))
    {
      link = (LxAbstractLink)linkComponent;
    }

    if (link == null) {
      return -1.0D;
    }
    // lowest overlap count found so far, the segment and the location it was found at
    double bestScore = 1000000.0D;
    int bestSegment = 0;
    double bestX = 0.0D; double bestY = 0.0D;
    // end point of the current path segment
    double endX = 0.0D; double endY = 0.0D;

    Rectangle2D candidate = new Rectangle2D.Double();

    LxComponent handleComponent1 = null;
    LxComponent handleComponent2 = null;

    // For a link-label these become the measured text size; candidates for plain labels use the
    // label's own width and height instead.
    double labelWidth = 20.0D; double labelHeight = 20.0D;
    if ((label instanceof LxAbstractLink))
    {
      LxAbstractLink labelLink = (LxAbstractLink)label;
      if ((labelLink.getLabel() != null) && (labelLink.isLabelVisible()))
      {
        handleComponent1 = labelLink.getHandle1().getComponent();
        handleComponent2 = labelLink.getHandle2().getComponent();

        // Measures the text with an identity transform and no antialiasing or fractional metrics,
        // so the size doesn't depend on any view's zoom.
        FontRenderContext context = new FontRenderContext(new AffineTransform(), false, false);

        TextLayout textLayout = new TextLayout(labelLink.getLabel(), labelLink.getLabelFont(), context);

        labelWidth = textLayout.getBounds().getWidth();
        labelHeight = textLayout.getBounds().getHeight();
      }
      else
      {
        return 0.0D;
      }
    }

    double zoom = 1.0D;

    // For a non-zoomable label the candidate size is divided by the zoom factor of the graph's
    // first view; any exception while getting it leaves the factor at 1.
    if (!label.isZoomable()) {
      try
      {
        zoom = linkComponent.getGraph().getView(0).getZoomFactor();
      }
      catch (Exception e)
      {
      }
    }
    // Segment types other than 0 and 1 are ignored; type 0 only moves the current end point, so a
    // type 1 segment starts where the previous one ended, or at (0, 0) if none set a point.
    for (int segment = 0; segment < link.getPathSegmentCount(); segment++)
    {
      float[] data = link.getPathSegmentData(segment);

      switch (link.getPathSegmentType(segment))
      {
      case 0:
        endX = link.getCenterX() + data[0];
        endY = link.getCenterY() + data[1];
        break;

      case 1:
        double startX = endX;
        double startY = endY;
        endX = link.getCenterX() + data[0];
        endY = link.getCenterY() + data[1];

        if ((label instanceof LxAbstractLink))
        {
          // segments shorter than the minimum length get no label
          if ((endX - startX) * (endX - startX) + (endY - startY) * (endY - startY) < this._segmentLength * this._segmentLength)
          {
            // Breaking the switch moves on to the next segment; with the default 15, a segment
            // from (0, 0) to (9, 12) has squared length 225, not below 225, so it is scored.
            break;
          }

          LxAbstractLink labelLink = (LxAbstractLink)label;

          // middle of the segment
          double x = startX + (endX - startX) / 2.0D;
          double y = startY + (endY - startY) / 2.0D;
          // With orientation 1 the middle candidate is a square whose side is the mean of text
          // width and height, so 40 by 10 text gives a 25-unit square centred on the midpoint;
          // otherwise it is the text box centred there.
          if (labelLink.getLabelOrientation() == 1)
          {
            candidate.setRect(x - (labelWidth + labelHeight) / 4.0D, y - (labelWidth + labelHeight) / 4.0D, (labelWidth + labelHeight) / 2.0D, (labelWidth + labelHeight) / 2.0D);
          }

          else
          {
            candidate.setRect(x - labelWidth / 2.0D, y - labelHeight / 2.0D, labelWidth, labelHeight);
          }

          // Only middle candidates feed bestScore and bestSegment, which decide the fallback after
          // the loop; start and end candidates count only if they reach the threshold.
          double score = intersections(candidate, link, handleComponent1, handleComponent2);

          if (score < bestScore)
          {
            bestScore = score;
            bestSegment = segment;
          }

          if (bestScore <= threshold)
          {
            labelLink.setLabelSegment(bestSegment);
            link.setLabelPosition((short)1);
            link.setLabelVAlign((short)0);
            link.setLabelHAlign((short)1);
            labelLink.updateLabel();
            return bestScore;
          }

          // start of the segment
          x = startX;
          y = startY;
          // Start and end candidates for orientation 1 are squares whose side is the text height.
          if (labelLink.getLabelOrientation() == 1)
            candidate.setRect(x - labelHeight / 2.0D, y - labelHeight / 2.0D, labelHeight, labelHeight);
          else {
            candidate.setRect(x - labelWidth / 2.0D, y - labelHeight / 2.0D, labelWidth, labelHeight);
          }

          score = intersections(candidate, link, handleComponent1, handleComponent2);

          // A start candidate at or under the threshold wins at once; without orientation 1 the
          // alignments follow the segment's direction, so a segment going right and down (endX >=
          // startX, endY >= startY) gets vertical 2 and horizontal 0.
          if (score <= threshold)
          {
            labelLink.setLabelSegment(segment);

            if (labelLink.getLabelOrientation() == 1)
            {
              link.setLabelPosition((short)0);
              link.setLabelVAlign((short)0);
              link.setLabelHAlign((short)0);
            }
            else
            {
              link.setLabelPosition((short)0);
              if (endY >= startY)
                link.setLabelVAlign((short)2);
              else {
                link.setLabelVAlign((short)0);
              }
              if (endX >= startX)
                link.setLabelHAlign((short)0);
              else {
                link.setLabelHAlign((short)2);
              }

            }

            labelLink.updateLabel();

            return score;
          }

          // end of the segment
          x = endX;
          y = endY;
          if (labelLink.getLabelOrientation() == 1)
            candidate.setRect(x - labelHeight / 2.0D, y - labelHeight / 2.0D, labelHeight, labelHeight);
          else {
            candidate.setRect(x - labelWidth / 2.0D, y - labelHeight / 2.0D, labelWidth, labelHeight);
          }

          score = intersections(candidate, link, handleComponent1, handleComponent2);

          // Mirrors the start case with the alignment values swapped, so the same right-and-down
          // segment gets vertical 0 and horizontal 2.
          if (score <= threshold)
          {
            labelLink.setLabelSegment(segment);

            if (labelLink.getLabelOrientation() == 1)
            {
              link.setLabelPosition((short)2);
              link.setLabelVAlign((short)0);
              link.setLabelHAlign((short)2);
            }
            else
            {
              link.setLabelPosition((short)2);
              if (endY >= startY)
                link.setLabelVAlign((short)0);
              else {
                link.setLabelVAlign((short)2);
              }
              if (endX >= startX)
                link.setLabelHAlign((short)2);
              else {
                link.setLabelHAlign((short)0);
              }

            }

            labelLink.updateLabel();

            return score;
          }

        }
        else
        {
          // candidate points spread along the segment, tried from the middle outwards
          int steps = this._numCandidates + 1;
          // steps - 1 points are tried, at positions 1 to steps - 1 of steps equal parts; an even
          // count is raised by one, so 6 and 7 both give 7 points.
          if (this._numCandidates % 2 == 0) {
            steps++;
          }
          double stepX = (endX - startX) / steps;
          double stepY = (endY - startY) / steps;
          // For 7 candidates steps is 8 and middle 4, and n = 1..7 visits positions 4, 5, 6, 7, 1,
          // 2, 3: from the midpoint to the end, then from the start.
          int middle = steps / 2;
          for (int n = 1; n < steps; n++)
          {
            int position;
            if (n <= middle)
              position = middle + n - 1;
            else {
              position = n - middle;
            }
            double x = startX + position * stepX;
            double y = startY + position * stepY;
            // The candidate is centred on the point; for a non-zoomable label only its size is
            // divided by zoom.
            candidate.setRect(x - label.getWidth() / 2.0D, y - label.getHeight() / 2.0D, label.getWidth() / zoom, label.getHeight() / zoom);

            double score = intersections(candidate, link, handleComponent1, handleComponent2);

            if (score < bestScore) {
              bestScore = score;
              // The stored location centres the label horizontally on the point and puts its
              // bottom edge one unit above it.
              bestX = x - label.getWidth() / 2.0D;
              bestY = y - label.getHeight() - 1.0D;
              // Only an improving score can end the loop early, and only once it reaches the
              // threshold.
              if (score <= threshold) {
                break;
              }
            }
          }
          if (bestScore <= threshold)
          {
            label.setLocation(bestX, bestY);
            this._placedLabels.add(label);
            return bestScore;
          }
        }
        break;
      }
    }

    // Reached when no candidate hit the threshold: a link-label takes the segment whose midpoint
    // had the fewest overlaps, with its position and alignments left as they were, and a plain
    // label goes to the best point. If no segment was scored, bestScore stays 1000000 and the
    // segment and location stay 0.
    if ((label instanceof LxAbstractLink)) {
      ((LxAbstractLink)label).setLabelSegment(bestSegment);
      ((LxAbstractLink)label).updateLabel();
    }
    else
    {
      label.setLocation(bestX, bestY);
      this._placedLabels.add(label);
    }
    return bestScore;
  }

  /**
   * Counts the components of this manager and the placed labels that overlap area, returning as
   * soon as the count passes 20, so the result never exceeds 21.
   */
  private double intersections(Rectangle2D area, LxComponent link, LxComponent handleComponent1, LxComponent handleComponent2)
  {
    double count = 0.0D;

    LxVectorial vectorial = null;
    for (int i = 0; i < getComponentCount(); i++)
    {
      LxComponent component = getComponent(i);

      // the link, its end components and text components registered as labels are not obstacles
      if ((link == component) || (handleComponent1 == component) || (handleComponent2 == component) || ((this._labels.get(component) != null) && ((component instanceof LxAbstractText)))) {
        continue;
      }

      // Vectorial components use their own intersects test; every other box first gets a cheap
      // bounds check, and boxes that only touch pass it but fail Rectangle2D.intersects, so they
      // don't count.
      if ((component instanceof LxVectorial)) {
        vectorial = (LxVectorial)component;

        if (vectorial.intersects(area)) {
          if ((vectorial instanceof LxAbstractLink))
            count += 1.0D;
          else
            count += 1.0D;
        }
      }
      else
      {
        double x = component.getX();
        double y = component.getY();
        double width = component.getWidth();
        double height = component.getHeight();

        if ((area.getX() <= x + width) && (area.getY() <= y + height) && (x <= area.getX() + area.getWidth()) && (y <= area.getY() + area.getHeight())) {
          if (area.intersects(x, y, width, height)) {
            count += 1.0D;
          }
        }
      }
      if (count > 20.0D) return count;
    }
    for (int i = 0; i < this._placedLabels.size(); i++)
    {
      LxComponent placed = (LxComponent)this._placedLabels.get(i);

      double x = placed.getX();
      double y = placed.getY();
      double width = placed.getWidth();
      double height = placed.getHeight();

      if ((area.getX() > x + width) || (area.getY() > y + height) || (x > area.getX() + area.getWidth()) || (y > area.getY() + area.getHeight())) {
        continue;
      }

      // Each overlapping placed label adds one.
      if (area.intersects(x, y, width, height)) {
        count += 1.0D;
      }
      if (count > 20.0D) return count;
    }

    return count;
  }

  static Class class$(String className)
  {
    // Resolves a class by name, rethrowing ClassNotFoundException as NoClassDefFoundError.
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}

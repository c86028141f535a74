/*
 * Wraps one component placed by an LxTierLayout, carrying its tier, its index, two lock flags, the
 * links to other nodes and a weight derived from those links. The coordinate and size accessors
 * consult the layout's orientation on every call, so the same calls address swapped axes on the
 * component when the orientation is nonzero. setIndex has to be called before either lock flag can
 * be set. computeWeight reads the linked nodes' current indices, so its result reflects the
 * indices set last.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxComponent;

import java.util.Vector;

/**
 * A node of an {@link LxTierLayout}, referencing one component.
 */

public class LxTierNode {

    static final String CLASS_NAME = "LxTierNode";

    private LxTierLayout _layout = null;
    /**
     * Marks a node with no index yet; getIndex returns it until setIndex is called.
     */
    private static final int NOT_INDEXED = -1;
    private LxComponent _component;
    private final int _tier;
    private int _index = NOT_INDEXED;
    private boolean _fixedLocation = false;
    private boolean _fixedOrder = false;
    private double _weight;
    private Vector _links;

    public int getTier() { return _tier; }

    public void setIndex(int i) {
        _index = i;
    }

    public int getIndex() {
        return _index;
    }

    public void setFixedLocation(boolean b) {
        // Throws IllegalStateException while the index is still NOT_INDEXED, so setIndex must come
        // first; setFixedOrder keeps the same rule.
        if (_index == NOT_INDEXED) {
            throw new IllegalStateException("Can not set fixedLocation for this node " +
                                            ": the node is not indexed\n");
        }
        _fixedLocation = b;
    }

    public boolean isFixedLocation() {
        return _fixedLocation;
    }

    public void setFixedOrder(boolean b) {
        if (_index == NOT_INDEXED) {
            throw new IllegalStateException("Can not set fixedOrder for this node " +
                                            ": the node is not indexed\n");
        }
        _fixedOrder = b;
    }

    public boolean isFixedOrder(){
        return _fixedOrder;
    }

    // For a layout orientation other than 0, x and y are swapped.
    public void setComponentCenterX(double x) {
        if (_layout.getOrientation() == 0) _component.setCenterX(x);
        else                               _component.setCenterY(x);
    }

    public void setComponentCenterY(double y) {
        if (_layout.getOrientation() == 0) _component.setCenterY(y);
        else                               _component.setCenterX(y);
    }

    public void setComponentX(double x) {
        if (_layout.getOrientation() == 0) _component.setX(x);
        else                               _component.setY(x);
    }

    public void setComponentY(double y) {
        if (_layout.getOrientation() == 0) _component.setY(y);
        else                               _component.setX(y);
    }

    public double getComponentCenterX() {
        if (_layout.getOrientation() == 0) return _component.getCenterX();
        else                               return _component.getCenterY();
    }

    public double getComponentCenterY() {
        if (_layout.getOrientation() == 0) return _component.getCenterY();
        else                               return _component.getCenterX();
    }

    public double getComponentX() {
        if (_layout.getOrientation() == 0) return _component.getX();
        else                               return _component.getY();
    }

    public double getComponentY() {
        if (_layout.getOrientation() == 0) return _component.getY();
        else                               return _component.getX();
    }

    /**
     * Width and height swap along with the coordinates, so under a nonzero orientation the node's
     * width is the component's height.
     */
    public double getComponentWidth() {
        if (_layout.getOrientation() == 0) return _component.getWidth();
        else                               return _component.getHeight();
    }

    public double getComponentHeight() {
        if (_layout.getOrientation() == 0) return _component.getHeight();
        else                               return _component.getWidth();
    }

    public double getWeight() {
        return _weight;
    }

    public LxComponent getComponent() {
        return _component;
    }

    /**
     * Links keep insertion order and duplicates are allowed; a link added twice counts twice in
     * computeWeight.
     */
    void addLink(LxTierLayout.NodeLink h) {
        _links.add(h);
    }

    /**
     * Vector.remove drops only the first matching entry.
     */
    void removeLink(LxTierLayout.NodeLink h) {
        _links.remove(h);
    }

    void removeAllLinks() {
        _links.clear();
    }

    public int getLinkCount() {
        return _links.size();
    }

    LxTierLayout.NodeLink getLink(int i) {
        return (LxTierLayout.NodeLink)_links.get(i);
    }

    public LxTierNode(LxTierLayout layout, LxComponent component, int tier) {
        _component = component;
        _tier = tier;
        _links = new Vector();
        _weight = 0.0;
        _layout = layout;
    }

    /**
     * Averages one index per counted link end, so a type 1 link also counts this node's own index.
     * Neighbours at indices 2 and 5 through other links give (2 + 5) / 2 = 3.5, and a node with no
     * links keeps 0 because the division is skipped.
     */
    public void computeWeight() {
        double weight = 0.0;
        int weightCounter = 0;
        if (getLinkCount() > 0) {
        for (int i = 0; i < getLinkCount(); i++) {
            LxTierLayout.NodeLink h = getLink(i);
            LxTierNode h0 = h.getStart();
            LxTierNode h1 = h.getEnd();
            LxTierNode node = null;
            // link type 1: both ends are counted
            if (h.getType() != 1)  {
                if (h0 == this)
                    node = h1;
                else
                    node = h0;
                weight += (double)node.getIndex();
                weightCounter++;
            } else {
                weight += (double)h0.getIndex();
                weightCounter++;
                weight += (double)h1.getIndex();
                weightCounter++;
            }
        }
        weight /= weightCounter;
        }
        _weight = weight;
    }

}

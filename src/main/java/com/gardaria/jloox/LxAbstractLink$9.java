/*
 * Drives interactive creation of a link between two handles by mouse clicks in an LxAbstractView.
 * mousePressed records each click through extend and fixes the start handle. draw renders the
 * polyline collected so far, and acceptExtend decides whether a click adds a bend. create builds
 * the link by reflection from the start and end handles, converts stored view points to graph
 * coordinates by dividing by the zoom, and adds the link to the graph. With policy 1, makeStraight
 * forces segments to alternate between horizontal and vertical using the shared `_vertical` flag,
 * which extend toggles after every click.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

class LxAbstractLink$9 extends LxVectorial.RectangularCreation {
    /**
     * `_pt1` is the last recorded point in view pixels, and `_pts` holds every recorded point in
     * click order, index 0 being the start.
     */
    private Point _pt1 = null;
    private LxHandle _h1 = null;
    /**
     * `_vertical` is the direction of the segment being drawn; `_verticalStart` keeps the
     * direction chosen for the first segment, which create needs for the corner.
     */
    private boolean _vertical = true;
    private boolean _verticalStart = true;
    private final Storage _pts = new Storage();
    /**
     * Lazily cached Class used for the two LxHandle constructor parameters.
     */
    static Class lxHandleClass;
    private final LxAbstractView view;
    private final int policy;
    private final Class target;

    LxAbstractLink$9(LxAbstractView view, int policy, Class target, Class creationClass, LxAbstractView creationView, int creationPolicy) {
        super(creationClass, creationView, creationPolicy);
        this.view = view;
        this.policy = policy;
        this.target = target;
    }

    /**
     * When `_handlesIgnored` is set, a hit anywhere on a component counts as its first handle, or
     * null if it has none; otherwise only an exact handle hit counts.
     */
    LxHandle getHandleAt(LxAbstractView view, int x, int y) {
        if(LxAbstractLink._handlesIgnored) {
            LxComponent component = view.getLxComponentAt(x, y);
            if(component != null) {
                return component.getHandleCount() > 0?component.getHandle(0):null;
            } else {
                return view.getHandleAt(x, y);
            }
        } else {
            return view.getHandleAt(x, y);
        }
    }

    boolean acceptExtend(MouseEvent event) {
        // Mask 4 is the AWT right-button flag and 1 the Shift flag: a right click never extends,
        // and Shift always does.
        if((event.getModifiers() & 4) != 0) {
            return false;
        } else if((event.getModifiers() & 1) != 0) {
            return true;
        } else {
            LxHandle handle = this.getHandleAt(this.view, event.getX(), event.getY());
            // Without modifiers, a click extends only on empty space or on the start handle
            // itself; a click on any other handle returns false.
            if(this._h1 != null && handle == this._h1) {
                return true;
            } else {
                return handle != null?false:true;
            }
        }
    }

    LxElement create(LxAbstractGraph graph, Rectangle2D bounds, Point point) {
        // The release point must land on a handle; otherwise no link is created and null is
        // returned.
        LxHandle endHandle = this.getHandleAt(this.view, point.x, point.y);
        if(endHandle == null) {
            return null;
        } else {
            LxAbstractLink link;
            Graphics graphics;
            // In XOR mode, drawing the same segment a second time toggles its pixels back, so this
            // redraws the last rubber-band segment on policy 0 before the link replaces it.
            if(LxAbstractLink._handlesIgnored && this._pt1 != null) {
                graphics = this.view.getGraphics();
                graphics.setColor(Color.black);
                Lx.setXORMode(graphics, this.view.getBackground());
                int last = this._pts.size() - 1;
                Point previous;
                if(this.policy == 0) {
                    if(last == 0) {
                        graphics.drawLine(this._pt1.x, this._pt1.y, point.x, point.y);
                    } else {
                        previous = (Point)this._pts.elementAt(last - 1);
                        graphics.drawLine(previous.x, previous.y, point.x, point.y);
                    }
                }
            }

            try {
                // The target class must have a public constructor taking (LxHandle, LxHandle); any
                // reflection failure, including a missing constructor, yields null.
                link = (LxAbstractLink)this.target.getConstructor(new Class[]{lxHandleClass == null?(lxHandleClass = classForName("com.gardaria.jloox.LxHandle")):lxHandleClass, lxHandleClass == null?(lxHandleClass = classForName("com.gardaria.jloox.LxHandle")):lxHandleClass}).newInstance(new Object[]{this._h1, endHandle});
            } catch (Exception e) {
                return null;
            }

            int last = this._pts.size() - 1;
            double zoom = this.view.getZoomFactor();
            Point pt;
            // Only interior points, indices 1 to last-1, become bends, because index 0 is the
            // start handle and the end is the end handle.
            for (int i = 1; i < last; ++i) {
                pt = (Point) this._pts.elementAt(i);
                LxComponent component;
                // With exactly one bend on policy 1, the corner is rebuilt from absolute handle
                // centers (component center plus relative center times size). For example, if the
                // first segment was vertical, the start x is 50 and the end y is 120, the corner
                // is (50, 120).
                if (last == 2 && i == 1 && this.policy == 1) {
                    component = this._h1.getComponent();
                    LxComponent endComponent = endHandle.getComponent();
                    if (this._verticalStart) {
                        link.insertPath(component.getCenterX() + this._h1.getCenterX() * component.getWidth(), endComponent.getCenterY() + endHandle.getCenterY() * endComponent.getHeight(), i);
                    } else {
                        link.insertPath(endComponent.getCenterX() + endHandle.getCenterX() * endComponent.getWidth(), component.getCenterY() + this._h1.getCenterY() * component.getHeight(), i);
                    }
                } else if (i == 1 && this.policy == 1) {
                    component = this._h1.getComponent();
                    if (this._verticalStart) {
                        link.insertPath(component.getCenterX() + this._h1.getCenterX() * component.getWidth(), pt.getY() / zoom, i);
                    } else {
                        link.insertPath(pt.getX() / zoom, component.getCenterY() + this._h1.getCenterY() * component.getHeight(), i);
                    }
                } else if (i == last - 1 && this.policy == 1) {
                    component = endHandle.getComponent();
                    if (!this._vertical) {
                        link.insertPath(component.getCenterX() + endHandle.getCenterX() * component.getWidth(), pt.getY() / zoom, i);
                    } else {
                        link.insertPath(pt.getX() / zoom, component.getCenterY() + endHandle.getCenterY() * component.getHeight(), i);
                    }

                    this.view.repaint();
                } else {
                    link.insertPath(pt.getX() / zoom, pt.getY() / zoom, i);
                }
            }

            if (this.policy == 1) {
                this.view.repaint();
            }

            // On non-orthogonal policies the final click becomes a bend too, unless it already
            // lies on the end handle.
            if (last > 0 && this.policy != 1) {
                pt = (Point) this._pts.elementAt(last);
                if (this.getHandleAt(this.view, pt.x, pt.y) != endHandle) {
                    link.insertPath(pt.getX() / zoom, pt.getY() / zoom, last);
                }
            }

            this.view.getGraph().add(link);
            // Type 1 is used only for policy other than 0 with at least three path points, and
            // type 0 otherwise.
            if (this.policy != 0 && link.getPathPointCount() >= 3) {
                link.setLinkType((short) 1);
            } else {
                link.setLinkType((short) 0);
            }

            if (LxAbstractLink._handlesIgnored) {
                link.setStartOnBorder(true);
            }

            return link;
        }
    }

    // Aligns the point with the reference point so that segments stay horizontal or vertical.
    void makeStraight(Point point, Point reference) {
        if(this.policy != 1 || point == null || reference == null) {
            return;
        }

        double dx = Math.abs((double)(point.x - reference.x));
        double dy = Math.abs((double)(point.y - reference.y));
        // With `_pts` empty, `_h1` must be set, because its center is read here.
        if(this._pts.size() <= 0) {
            point.y = (int)this._h1.getCenterY();
            point.x = (int)this._h1.getCenterX();
        } else if (this._pts.size() <= 1) {
            if (dx > dy) {
                point.y = reference.y;
                this._vertical = false;
                this._verticalStart = false;
            } else if (dy > dx) {
                point.x = reference.x;
                this._vertical = true;
                this._verticalStart = true;
            }
        } else {
            if (this._vertical) {
                point.x = reference.x;
            } else {
                point.y = reference.y;
            }
        }

    }

    void draw(Graphics graphics, int x, int y, int width, int height, Point point) {
        Point previous;
        // The cursor point is straightened before drawing, so the rubber-band segment shows the
        // orthogonal shape that will be recorded.
        this.makeStraight(point, this._pt1);
        graphics.drawLine(this._pt1.x, this._pt1.y, point.x, point.y);
        int size = this._pts.size();
        if(size > 1) {
            previous = (Point)this._pts.elementAt(0);
            // Zero-length lines mark each stored point as a single dot along the polyline.
            graphics.drawLine(previous.x, previous.y, previous.x, previous.y);

            for(int i = 1; i < size; ++i) {
                Point current = (Point)this._pts.elementAt(i);
                graphics.drawLine(current.x, current.y, previous.x, previous.y);
                graphics.drawLine(previous.x, previous.y, previous.x, previous.y);
                previous = current;
            }

            graphics.drawLine(previous.x, previous.y, previous.x, previous.y);
        }

    }

    void extend(Point point) {
        this.makeStraight(point, this._pt1);
        // Grid snapping applies only off handles, because the handle test uses the unsnapped
        // point.
        Point2D snapped = this.view.applyMagneticGrid(point);
        Point gridPoint = new Point((int)snapped.getX(), (int)snapped.getY());
        if(this.getHandleAt(this.view, point.x, point.y) != null) {
            this._pt1 = point;
        } else {
            this._pt1 = gridPoint;
        }

        LxHandle handle = this.getHandleAt(this.view, point.x, point.y);
        // On a handle, the recorded point becomes the handle's absolute center scaled by zoom, so
        // every point in `_pts` is in view pixels.
        if(handle != null) {
            LxComponent component = handle.getComponent();
            this._pt1.x = (int)(this.view.getZoomFactor() * (component.getCenterX() + handle.getCenterX() * component.getWidth()));
            this._pt1.y = (int)(this.view.getZoomFactor() * (component.getCenterY() + handle.getCenterY() * component.getHeight()));
        }

        this._pts.addElement(this._pt1);
        // The toggle after each click makes the next segment run along the other axis under policy
        // 1.
        this._vertical = !this._vertical;
    }

    public void mousePressed(MouseEvent event) {
        this.extend(event.getPoint());
        // The start handle is looked up at the recorded point, which is the snapped or
        // handle-centered one, not the raw click.
        this._h1 = this.getHandleAt(this.view, this._pt1.x, this._pt1.y);
        if (this._h1 != null) {
            super.mousePressed(event);
        } else {
            // A press that is not on a handle ends creation with no element.
            this.view._finishCreation((LxElement) null);
        }

    }

    public void start() {
        // Creation needs at least one component. With none, super.start still runs before the
        // creation is finished with null.
        boolean hasComponents = this.view.getGraph().getComponentCount() >= 1;
        if(hasComponents) {
            this.view.setLinkMode(true);
            this.view.getGraph().selectAll();
        }

        super.start();
        if(!hasComponents) {
            this.view._finishCreation((LxElement)null);
        }

    }

    /**
     * Reverses start: selection is cleared and link mode turned off before the parent stops.
     */
    public void stop() {
        this.view.getGraph().unselectAll();
        this.view.setLinkMode(false);
        super.stop();
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError, so a missing class surfaces as
     * an error rather than a checked exception.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

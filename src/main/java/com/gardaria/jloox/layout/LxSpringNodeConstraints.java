/*
 * Holds a fixed flag and a weight for a node, both settable after construction; the no-argument
 * constructor gives an unfixed node with weight 0.
 */
package com.gardaria.jloox.layout;

public class LxSpringNodeConstraints
{
  private boolean _fixed;
  private double _weight;

  public LxSpringNodeConstraints()
  {
    this(false, 0.0D);
  }

  public LxSpringNodeConstraints(boolean fixed, double weight)
  {
    this._fixed = fixed;

    this._weight = weight;
  }

  public double getWeight()
  {
    return this._weight;
  }

  public boolean isFixed()
  {
    return this._fixed;
  }

  public void setFixed(boolean fixed)
  {
    this._fixed = fixed;
  }

  public void setWeight(double weight)
  {
    this._weight = weight;
  }
}

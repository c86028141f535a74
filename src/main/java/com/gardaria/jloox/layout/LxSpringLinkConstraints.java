package com.gardaria.jloox.layout;

/**
 * Per-link settings for a spring layout: the weight of the link. The weight multiplies the pull
 * of the link's spring, so a heavier link holds its two ends closer together; a link that has no
 * constraints pulls with weight 1, and a weight of 0 leaves only the push between the two ends.
 */
public class LxSpringLinkConstraints
{
  /**
   * Stored as given. Spring counts a negative weight as 0.
   */
  private final double _weight;

  public LxSpringLinkConstraints(double weight)
  {
    this._weight = weight;
  }

  public double getWeight()
  {
    return this._weight;
  }
}

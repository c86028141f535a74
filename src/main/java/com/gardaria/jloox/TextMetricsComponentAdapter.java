/*
 * Discards the cached _traj and _bounds of one text metrics object whenever the component is
 * morphed or resized.
 */
package com.gardaria.jloox;

class TextMetricsComponentAdapter extends LxComponentAdapter {
  private final LxAbstractText.TextMetrics metrics;
    
    
  TextMetricsComponentAdapter(LxAbstractText.TextMetrics metrics) {
    this.metrics = metrics;
  }
  
  
  public void componentMorphed(LxComponentEvent e) {
    metrics._traj = null;
    metrics._bounds = null;
  }
  
    
  public void componentResized(LxComponentEvent e) {
    metrics._bounds = null;
    metrics._traj = null;
  }
}

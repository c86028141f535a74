package com.gardaria.gis.jloox;

import com.gardaria.jloox.LxAbstractView;

/**
 * Stand-in for the view of a GIS add-on of another product, which is not available. PrintDialog
 * only tests whether a view is one of these and, if so, switches its triple buffering off around
 * the preview painting; this stand-in is a plain view, whose isTripleBuffered and
 * setTripleBuffered come from LxAbstractView.
 */
public class LxGisLxView extends LxAbstractView {
}

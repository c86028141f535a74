package com.gardaria.jloox;

class PerfectActionResizeAdapter extends LxComponentAdapter {
    
    //
    // IVars
    //
    private final LxElement.PerfectAction perfectAction; // == invoker!
    
    //
    // Constructor
    //
    PerfectActionResizeAdapter(LxElement.PerfectAction _perfectAction) {
        perfectAction = _perfectAction;
    }
    
    //
    // On resize, let the PerfectAction update its enabled state.
    //
    public void componentResized(LxComponentEvent i) {
        perfectAction._setEnabled();
    }
    
}

package com.gardaria.jloox;

import java.io.Serializable;

/**
 * Fires LxAnimationEvents to the LxAnimationListeners of a graph or of a component: before and
 * after each animation step, each blink, and each start or stop of image animation.
 *
 * @exclude
 */
final class AnimationListeners extends Listener implements Serializable
{
    /**
     * Each fire method passes its own id to _fire, and that id also picks the listener method that
     * is called.
     */
    public void firePreAnimation( Object source )
    {
        _fire(source, LxAnimationEvent.PRE_ANIMATION);
    }

    public void firePostAnimation( Object source )
    {
        _fire(source, LxAnimationEvent.POST_ANIMATION);
    }

    public void firePreBlink( Object source )
    {
        _fire(source, LxAnimationEvent.PRE_BLINK);
    }

    public void firePostBlink( Object source )
    {
        _fire(source, LxAnimationEvent.POST_BLINK);
    }

    public void fireImagePreAnimation( Object source )
    {
        _fire(source, LxAnimationEvent.IMAGE_PRE_ANIMATION);
    }

    public void fireImagePostAnimation( Object source )
    {
        _fire(source, LxAnimationEvent.IMAGE_POST_ANIMATION);
    }

    /**
     * Builds one event of the given id for all listeners and calls on each the method that the id
     * names.
     */
    private void _fire( final Object source, final int id )
    {
        fire(new Listener.Feeder() {
            // The arg is not used: the event depends only on the source and the id.
            public Object getEvent(Object arg) { return new LxAnimationEvent(source, id); }
            public void fire(Object o,Object arg) {
                // Every object registered here must be an LxAnimationListener, or this cast throws
                // ClassCastException.
                LxAnimationListener l = (LxAnimationListener)o;
                LxAnimationEvent e = (LxAnimationEvent)arg;
                // An id other than these six constants calls nothing on the listener.
                switch (id) {
                case LxAnimationEvent.PRE_ANIMATION:        l.preAnimation(e); break;
                case LxAnimationEvent.POST_ANIMATION:       l.postAnimation(e); break;
                case LxAnimationEvent.PRE_BLINK:            l.preBlink(e); break;
                case LxAnimationEvent.POST_BLINK:           l.postBlink(e); break;
                case LxAnimationEvent.IMAGE_PRE_ANIMATION:  l.imagePreAnimation(e); break;
                case LxAnimationEvent.IMAGE_POST_ANIMATION: l.imagePostAnimation(e); break;
                }
            }
        });
    }
}

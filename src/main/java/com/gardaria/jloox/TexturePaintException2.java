/*
 * An ObjectStreamException holding a message and the texture paint it relates to.
 */
package com.gardaria.jloox;

import java.io.ObjectStreamException;

/**
 * @exclude
 */   
class TexturePaintException2 extends ObjectStreamException 
{

    private final Lx.JLooxTexturePaint paint;

    TexturePaintException2(Lx.JLooxTexturePaint paint, String mesg) 
    {
        super(mesg);
        this.paint = paint;
    }

}

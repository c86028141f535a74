/*
 * An ObjectStreamException that carries a message together with the texture paint it concerns.
 */
package com.gardaria.jloox;

import java.io.ObjectStreamException;

/**
 * @exclude
 */   
class TexturePaintException extends ObjectStreamException 
{

    private final Lx.JLooxTexturePaint paint;

    TexturePaintException(Lx.JLooxTexturePaint paint, String mesg) 
    {
        super(mesg);
        this.paint = paint;
    }

}

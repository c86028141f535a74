/*
 * Value source that registers and removes LxVariableListeners and reports its value as a
 * percentage through toPercent.
 */
package com.gardaria.jloox;

////////////////////////////////////////////////////////////////
//
//	LxVariable
//
////////////////////////////////////////////////////////////////
public interface LxVariable {

    void addVariableListener ( LxVariableListener l );
    void removeVariableListener ( LxVariableListener l );
    double toPercent ( );

}

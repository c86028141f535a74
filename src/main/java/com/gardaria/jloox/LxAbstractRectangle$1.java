/*
 * An empty package-private class that declares no fields or methods.
 */
package com.gardaria.jloox;

class LxAbstractRectangle$1 {}

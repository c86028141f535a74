/*
 * Declares an empty package-private class with no members.
 */
package com.gardaria.jloox;

class TnBL {}

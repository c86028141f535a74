package com.gardaria.jloox;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashMap;

/**
 * The <B>LxLayers</B> class internally stores a set of bits.
 * The user of this class gets/sets only positions of bits 
 * that have been set to true.
 *
 * <p>
 *
 */
public final class LxLayers implements Cloneable, Serializable {

  // NOTE:  The purpose of this class is to avoid allocating a
  // full java.util.BitSet unless numbers greater than 63 are
  // set.  The api mimics that of the java.util.BitSet class
  // purely for convenience.

  private static final BitSet EMPTY_BITS = new BitSet();
  /**
   * Positions 0 to 63 fit in the long _mask; bit 63 is the sign bit, so a mask with it set is
   * negative.
   */
  private static final int HIGH_BIT = 63;
  private static final int MAX_BITS = HIGH_BIT + 1;

  /**
   * Maps the decimal string of a position to its name; held only while at least one custom name
   * exists.
   */
  private HashMap _names = null;
  /**
   * Null while every set bit fits in _mask; while non-null, _mask is left at zero and the BitSet
   * holds all bits.
   */
  private BitSet _bits = null;
  private long _mask = 1; // always allocate layer zero

  /**
   * Constructs an LxLayers object.
   */
  public LxLayers() {
    super();
  }

  /**
   * Constructs an LxLayers object.
   * If <i>initToZero</i> is true, all bits are turned off;
   * otherwise, bit zero is turned on, only.
   */
  public LxLayers(final boolean initToZero) {
    super();
    if (initToZero) {
      reset();
    }
  }

  /**
   * Creates and returns a copy of this object.
   */
  public Object clone() {
    try {
      // The shallow copy would share _names and _bits, so both are dropped and rebuilt from this
      // object by setLayers.
      LxLayers lx_layers = (LxLayers) super.clone();
      lx_layers._names = null;
      lx_layers._bits = null;
      lx_layers.setLayers(this);
      return lx_layers;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  /**
   * Compares this object to the specified object. 
   */
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof LxLayers)) {
      return false;
    }
    LxLayers lx_layers = (LxLayers) obj;
    int count = Math.max(getLayerCount(), lx_layers.getLayerCount());
    // A name pair is compared only when both sides give one, and getLayerName never returns null,
    // so default names count too.
    for (int i = 0; i < count; i++) {
      String name1 = getLayerName(i);
      String name2 = lx_layers.getLayerName(i);
      if (name1 != null && name2 != null) {
        if (!name1.equals(name2)) {
          return false;
        }
      }
    }
    return _mask == lx_layers._mask 
           && ((_bits == null && lx_layers._bits == null) 
               || (_bits != null && lx_layers._bits != null && _bits.equals(lx_layers._bits)));
  }

  /**
   * Returns a hash code value for this object. 
   */
  public int hashCode() {
    if (_bits != null) {
      return _bits.hashCode() + (_names != null ? _names.hashCode() : 0);
    }
    // Only the bits count here; names go into the hash only while _bits is allocated.
    return (int) _mask;
  }

  /**
   * Returns a string representation of this object.
   */
  public String toString() {
    if (_bits != null) {
      return _bits.toString();
    } else {
      int count = getLayerCount();
      StringBuffer sb = new StringBuffer(8*count+2);
      String sep = "";
      sb.append('{');
      for (int i = 0; i < count; i++) {
        if (getLayer(i) == true) {
          sb.append(sep);
          sep = ", ";
          sb.append(i);
        }
      }
      sb.append('}');
      return sb.toString();
    }
  }

  private static boolean _bitOn(long mask_, int n) {
    return (mask_ & ((long) (1) << n)) != (long) (0);
  }

  private static String _getKey(int pos) {
    return Integer.toString(pos, 10);
  }

  private static long _toMask(int n) {
    return ((long) (1) << n);
  }

  /**
   * Performs a logical <b>AND</b> of this object with the specified object. 
   * The result is stored into this object.
   */
  public void and(final LxLayers other) {
    if (_bits == null || other._bits == null) {
      // Either side may fit in a mask, so the result fits too; a BitSet side is cut to its low
      // positions first.
      _mask = _toMask() & other._toMask();
      _bits = null;
    } else {
      _bits.and(other._bits);
      // ANDing can clear every high bit, so the storage may fall back to a mask.
      _contract();
    }
  }

  /**
   * Returns the first true bit position in this object.
   * If no bits are true, -1 is returned.
   */
  public int getFirstVisible() {
    if (_bits != null) {
      int nbits = _bits.length();
      for (int n=0; n<nbits; n++) {
        if (_bits.get(n) == true) {
          return n;
        }
      }
      return -1;
    } else {
      if (_mask == 0) {
        return -1;
      } else {
        long mask = _mask;
        int n = 0;
        // Ends because _mask is non-zero here; a mask of 0x8 gives 3.
        while ((mask & 0x01) == 0) {
          n += 1;
          mask >>= 1;
        }
        return n;
      }
    }
  }

  /**
   * Returns the value of the bit at the specified <i>layerPosition</i>.
   */
  public boolean getLayer(final int layerPosition) {
    if (_bits != null) {
      return _bits.get(layerPosition);
    } else {
      // Positions above 63 are never set in mask mode, so they read as false without shifting.
      return (layerPosition <= HIGH_BIT) 
             ? (_mask & _toMask(layerPosition)) != 0  // true or false
             : false;
    }
  }

  /**
   * Returns the layer name of the bit at the specified <i>layerPosition</i>.
   * If it has not been explicitly set, <i>layerPosition</i> is returned as a string.
   */
  public String getLayerName(final int layerPosition) {
    String key = _getKey(layerPosition);
    String value = (String) (_names != null ? _names.get(key) : null);
    return (value != null ? value : key);
  }

  /**
   * Returns the layer count of this object.
   */
  public int getLayerCount() {
    // consider names and bits in case they aren't contiguous
    int names_count = 0;
    int n = _names != null ? _names.size() : 0;
    // Counts up until every stored name has been seen; names at 0 and 5 give 6.
    while (n > 0) {
      String key = _getKey(names_count);
      if (_names.containsKey(key)) {
        n -= 1;
      }
      names_count += 1;
    }
    int bits_count = 0;
    if (_bits == null) {
      long mask = _mask;
      // Unsigned shift, so a mask with bit 63 set counts 64.
      while (mask != 0) {
        bits_count += 1;
        mask >>>= 1;
      }
    } else {
      bits_count = _bits.length();
    }
    return Math.max(names_count, bits_count);
  }

  /**
   * Returns <i>true</i> if this object's true bits intersect
   * the true bits of the specified <i>other</i> object.
   */
  public boolean intersects(final LxLayers other) {
    if (other == null) {
      return false;
    } else if (_bits == null || other._bits == null) {
      return (_toMask() & other._toMask()) != 0;
    } else {
      BitSet clone = (BitSet) _bits.clone();
      clone.and(other._bits);
      // Compared against a shared empty BitSet, so the intersection is non-empty only if a bit
      // stayed set.
      return !clone.equals(EMPTY_BITS);
    }
  }

  /**
   * Returns <i>true</i> if this object is empty.
   */
  public boolean isEmpty() {
    // An allocated BitSet counts as non-empty even when all its bits are clear.
    return _bits != null ? false : _mask == (long) (0);
  }

  /**
   * Performs a logical <i>OR</i> of this object with the specified object. 
   * The result is stored into this object.
   */
  public void or(final LxLayers other) {
    if (_bits == null && other._bits == null) {
      _mask |= other._mask;
    } else {
      // The other side's BitSet is used directly, without a copy, and only read by the OR.
      _expand();
      _bits.or(other._toBitSet());
    }
  }

  /**
   * Turns all bits off.  Allocated layers entries are not removed.
   */
  public void reset() {
    if (_bits != null) {
      int nbits = _bits.length();
      // Once every bit is clear, the object falls back to the mask form.
      for (int n=0; n<nbits; ++n) {
        _bits.clear(n);
      }
      _contract();
    } else {
      _mask = (long) (0);
    }
  }

  /**
   * Sets the bit at <i>layerPosition</i> to the specified <i>value</i>. 
   */
  public void setLayer(final int layerPosition, final boolean value) {
    // Leaving early stops setting a high position to false from allocating a BitSet.
    if (getLayer(layerPosition) == value) {
      return;
    }
    if (_bits == null && layerPosition > HIGH_BIT && value == true) {
      _expand();
    }
    if (_bits != null) {
      if (value == true) {
        _bits.set(layerPosition);
      } else {
        _bits.clear(layerPosition);
        _contract();
      }
    } else {
      if (value == true) {
        _mask |= _toMask(layerPosition);
      } else {
        _mask &= ~_toMask(layerPosition);
      }
    }
  }

  /**
   * Sets the layer name at the specified <i>layerPosition</i> to <i>name</i>.
   */
  public void setLayerName(final int layerPosition, final String name) {
    if (_names == null) {
      _names = new HashMap();
    }
    String key = _getKey(layerPosition);
    // A name equal to the default key is stored as no name, and the map is dropped once it is
    // empty.
    if (name == null || name.equals(key)) {
      _names.remove(key);
      if (_names.size() == 0) {
        _names = null;
      }
    } else {
      _names.put(key, name);
    }
  }

  /**
   * Sets the true bits and layer names of this object from the specified LxLayers <i>other</i>.
   */
  public void setLayers(final LxLayers other) {
    if (_names == null && other._names != null) {
      _names = new HashMap();
    } else if (_names != null && other._names == null) {
      _names.clear();
      _names = null;
    }
    if (_names != null && other._names != null && ! _names.equals(other._names)) {
      _names.clear();
      _names.putAll(other._names);
    }
    // Names are copied first, so this compares bits only, and a match skips copying them.
    if (equals(other)) {
      return;
    }
    if (other._bits != null) {
      _mask = 0;
      // Copied, so later changes to either object do not reach the other.
      _bits = (BitSet) other._bits.clone();
    } else {
      _mask = other._mask;
      _bits = null;
    }
  }

  /**
   * Performs a logical <i>XOR</i> of this object with the specified object. 
   * The result is stored into this object.
   */
  public void xor(final LxLayers other) {
    if (other._bits != null) {
      _expand();
    }
    if (_bits != null) {
      _bits.xor(other._toBitSet());
      _contract();
    } else {
      long mask = other._toMask();
      // (a|b)-(a&b) is a XOR b; 0b110 and 0b011 give 0b101.
      _mask = (_mask | mask) - (_mask & mask);
    }
  }

  // if the bits are allocated and the length is within
  // range, turn off the bits and revert back to using _mask
  private void _contract() {
    // length() is one more than the highest set bit, so a length of 64 still fits the mask.
    if (_bits != null && _bits.length() <= MAX_BITS) {
      _mask = _toMask();
      _bits = null;
    }
  }

  // copies bits in _mask to _bits
  private void _expand() {
    if (_bits == null) {
      _bits = _toBitSet();
      // Keeps one form active at a time; _toMask and getLayer read _bits while it is non-null.
      _mask = (long) (0);
    }
  }

  // returns _bits member or a copy
  private BitSet _toBitSet() {
    BitSet bitset = _bits;
    if (bitset == null) {
      bitset = new BitSet();
      for (int n = 0; n < MAX_BITS; n++) {
        if (_bitOn(_mask, n)) {
          bitset.set(n);
        }
      }
    }
    return bitset;
  }  

  // convert _bits member to a mask
  // Care should be taken when calling this method
  // because if _bits is non-zero above MAX_BITS,
  // the returned mask is trucated and not very useful.
  private long _toMask() {
    if (_bits == null) {
      return _mask;
    } else {
      long mask = 0;
      int length = Math.min(getLayerCount(), MAX_BITS);
      // Starts at length, one past the last position counted, so the first shift puts a zero bit
      // at the low end.
      for (int n = length; n >= 0; --n) {
        mask <<= 1;
        mask += (getLayer(n)) ? 1 : 0;
      }
      return mask;
    }
  }

}

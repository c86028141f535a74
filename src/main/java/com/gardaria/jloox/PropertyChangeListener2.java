package com.gardaria.jloox;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

// Serializable property change listener.
interface PropertyChangeListener2 extends PropertyChangeListener, Serializable {}

package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The LxMultiState class represents a multi-state obect.
 * Use the LxAbstractMultiState class
 * if you want to add behavior to a non-standard multistate.
 * <P>
 * For more specific information about LxMultiState,
 * see the parent class
 * LxAbstractMultiState.
 *
 * <p>
 *
 */
public final class LxMultiState extends LxAbstractMultiState implements Serializable {

  static final String CLASS_NAME = "LxMultiState";

  /**
   * Constructs a new LxMultiState object
   * with default states.
   */
  public LxMultiState() {
    // The defaults are state zero 0, two states, and default state 0.
    this(null, 0, 2, 0, false);
  }

  /**
   * Constructs a new LxMultiState object
   * with the specified default container.
   */
  public LxMultiState(LxContainer default_container) {
    this(default_container, 0, 2, 0, false);
  }

  /**
   * Constructs a new LxMultiState object with the specified parameters.
   * Default state is set to <i>state_zero</i>.
   */
  public LxMultiState(int state_zero, int states_count) {
    // Without an explicit default, the default state is state_zero, the first state.
    this(null, state_zero, states_count, state_zero, false);
  }

  /**
   * Constructs a new LxMultiState object with the specified parameters.
   * Default state is set to the specified default state.
   */
  public LxMultiState(int state_zero, int states_count, int default_state) {
    this(null, state_zero, states_count, default_state, false);
  }

  /**
   * Constructs a new LxMultiState object
   * with the specified default container
   * and the specified parameters.
   * Default state is set to <i>state_zero</i>.
   */
  public LxMultiState(LxContainer default_container, int state_zero, int states_count) {
    this(default_container, state_zero, states_count, state_zero, false);
  }

  /**
   * Constructs a new LxMultiState object
   * with the specified default container
   * and the specified parameters and default state.
   */
  public LxMultiState(LxContainer default_container, int state_zero, int states_count, int default_state) {
    this(default_container, state_zero, states_count, default_state, false);
  }

  // package-private constructor; the flag is unused
  LxMultiState(LxContainer default_container, int state_zero, int states_count, int default_state, boolean unused) {
    // All constructors pass through here with CLASS_NAME for the superclass.
    super(CLASS_NAME, default_container, state_zero, states_count, default_state);
  }

}

package com.gardaria.jloox;

/**
 * A container instance is capable of storing other <CODE>LxComponent</CODE> objects.
 * @see LxComponent
 */
public interface LxContainer {

	/**
	 * Adds a component to the container.
	 * @param cpt the component to add
	 */
	public void add(LxComponent cpt);

	/**
	 * Adds the specified component to the current instance at the location
	 * given by index.
	 * @param cpt the component
	 * @param index the index where to insert
	 */
	public void add(LxComponent cpt, int index);

	/**
	 * Adds an appearance listener.
	 * @param l the appearance listener
	 */
	public void addAppearanceListener(LxAppearanceListener l);

	/**
	 * Adds a container listener.
	 * @param l the container listener
	 */
	public void addContainerListener(LxContainerListener l);

	/**
	 * Gets the component at the given index.
	 * @param index the index
	 */
	public LxComponent getComponent(int index);

	/**
	 * Gets the component with the given name.
	 * @param name the name
	 */
	public LxComponent getComponent(String name);

	/**
	 * Gets the number of components in the current instance.
	 * @return the number of sub-components
	 */
	public int getComponentCount();

	/**
	 * Gets the component's index.
	 * @return the index of the component <EM>cpt</EM>
	 */
	public int getComponentIndex(LxComponent cpt);

	/**
	 * Gets the components.
	 * @return the sub-components of this container
	 */
	public LxComponent[] getComponents();

	/**
	 * Lowers a component at the bottom of the view's rendering queue.
	 * @param cpt the component to be lowered
	 */
	public void lower(LxComponent cpt);

	/**
	 * Raises a component at the very top of the view's rendering queue.
	 * @param cpt the component to be raised
	 */
	public void raise(LxComponent cpt);

	/**
	 * Removes a component.
	 * @param cpt the component to be removed
	 */
	public void remove(LxComponent cpt);

	/**
	 * Removes the component located at the given index.
	 * @param index the index in the component's list of
	 * the component to remove
	 */
	public void remove(int index);

	/**
	 * Removes all the components.
	 */
	public void removeAll();

	/**
	 * Removes an appearance listener.
	 * @param l the appearance listener
	 */
	public void removeAppearanceListener(LxAppearanceListener l);

	/**
	 * Removes a container listener.
	 * @param l the container listener
	 */
	public void removeContainerListener(LxContainerListener l);

	/**
	 * Steps down a component in the rendering queue.
	 * @param cpt the component to be stepped down
	 */
	public void stepDown(LxComponent cpt);

	/**
	 * Steps up a component in the rendering queue.
	 * @param cpt the component to be stepped up
	 */
	public void stepUp(LxComponent cpt);

}

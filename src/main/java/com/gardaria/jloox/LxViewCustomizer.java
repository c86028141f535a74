/*
 * Bean customizer panel for LxView. setObject keeps the bean and adds a File button. Pressing the
 * button opens a file chooser, and an approved choice is read into a new LxGraph that replaces the
 * view's graph, after which the view is fitted and resized. Property change listeners are only
 * registered with and removed from the PropertyChangeSupport.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

///////////////////////////////////////////////////////////////////
//
// CLASS LxViewCustomizer
//
///////////////////////////////////////////////////////////////////
public class LxViewCustomizer extends Panel implements Customizer {
	LxView _beanView = null;

	LxGraph _graph = null;

	File _file = null;

	PropertyChangeSupport _listeners = null;

	public LxViewCustomizer() {
		_listeners = new PropertyChangeSupport(this);
	}

	/**
	 * The cast throws ClassCastException for anything but an LxView, and each call adds another
	 * File button to the panel.
	 */
	public void setObject(final Object bean) {
		_beanView = (LxView) bean;
		setLayout(new BorderLayout());

		AbstractButton fileButton = new JButton("File");
		fileButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				final JFileChooser fileBox = new JFileChooser();
				ActionListener fileActionListener = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// only load when the user approved a file
						if (!JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand()))
							return;
						_file = fileBox.getSelectedFile();
						_graph = new LxGraph();
						// read returns null on success; any other value is a message that is
						// printed, and the view keeps its previous graph.
						String rep = _graph.read(_file.getAbsolutePath());
						if (rep == null) {
							_beanView.setGraph(_graph);
							_beanView.fitToGraph(0, 0);
							_beanView.setSize(_beanView.getPreferredSize());
						} else {
							System.out.println("error " + rep);
						}
					}
				};
				fileBox.addActionListener(fileActionListener);
				// showOpenDialog blocks until the dialog closes, and its parent is a new JFrame
				// made for each press.
				fileBox.showOpenDialog(new JFrame());
			}
		});
		add(fileButton);
	}

	/**
	 * Delegates to the PropertyChangeSupport created in the constructor.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_listeners.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_listeners.removePropertyChangeListener(listener);
	}

}

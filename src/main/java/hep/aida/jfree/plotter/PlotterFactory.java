package hep.aida.jfree.plotter;

import hep.aida.IPlotterFactory;

/**
 * The plotter factory of the JFreeChart adapter; its plotters take the title it is made with.
 */
public class PlotterFactory implements IPlotterFactory {

	private final String _title;

	/**
	 * @param title the title of the plotters, may be null
	 */
	public PlotterFactory(String title) {
		// Kept as given; a null title is not replaced by a default.
		_title = title;
	}
}

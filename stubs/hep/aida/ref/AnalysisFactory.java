package hep.aida.ref;

import hep.aida.IAnalysisFactory;
import hep.aida.IPlotterFactory;

/**
 * Stand-in for the AIDA reference analysis factory: the Maven repository that the build uses
 * does not serve these AIDA classes. It has no plotter of its own: subclasses give one.
 */
public abstract class AnalysisFactory implements IAnalysisFactory {

	public abstract IPlotterFactory createPlotterFactory(String title);

	public abstract IPlotterFactory createPlotterFactory();
}

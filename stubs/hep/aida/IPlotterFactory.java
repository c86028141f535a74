package hep.aida;

/**
 * Stand-in for the AIDA plotter factory interface, which no registry here serves. It holds only
 * the type that hep.aida.jfree.AnalysisFactory returns.
 */
public interface IPlotterFactory {
}

package hep.aida;

/**
 * Stand-in for the AIDA plotter factory interface: the Maven repository that the build uses
 * does not serve these AIDA classes. It holds only the type that hep.aida.jfree.AnalysisFactory returns.
 */
public interface IPlotterFactory {
}

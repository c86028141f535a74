package hep.aida;

/**
 * Stand-in for the AIDA analysis factory interface: the Maven repository that the build uses
 * does not serve these AIDA classes. It holds the plotter factory methods and the look-up that AIDA's users call.
 */
public interface IAnalysisFactory {

	/** Name of the system property that names the factory class. */
	String PROPERTY = "hep.aida.IAnalysisFactory";

	IPlotterFactory createPlotterFactory(String title);

	IPlotterFactory createPlotterFactory();

	/**
	 * Instantiates the class named by the system property "hep.aida.IAnalysisFactory".
	 */
	static IAnalysisFactory create() {
		String name = System.getProperty(PROPERTY);
		if (name == null) throw new IllegalStateException(PROPERTY + " is not set");
		try {
			return (IAnalysisFactory) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + name, e);
		}
	}
}

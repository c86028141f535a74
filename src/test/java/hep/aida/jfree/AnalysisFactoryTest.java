/*
 * Checks that registering the JFreeChart analysis factory makes the AIDA look-up return it. It
 * also checks that JFreeChart is set to the default chart theme with bar shadows off, and that
 * both plotter factory calls, with and without a title, give a PlotterFactory.
 */
package hep.aida.jfree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hep.aida.IAnalysisFactory;
import hep.aida.jfree.chart.DefaultChartTheme;
import hep.aida.jfree.plotter.PlotterFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.junit.jupiter.api.Test;

class AnalysisFactoryTest {

	@Test
	void registeredFactoryIsFoundAndConfiguresJFreeChart() {
		// IAnalysisFactory.create instantiates the class named by the hep.aida.IAnalysisFactory
		// system property and throws when that property is unset, so register has to run first.
		AnalysisFactory.register();

		IAnalysisFactory factory = IAnalysisFactory.create();
		assertInstanceOf(AnalysisFactory.class, factory);
		assertInstanceOf(DefaultChartTheme.class, ChartFactory.getChartTheme());
		assertFalse(XYBarRenderer.getDefaultShadowsVisible());
		assertInstanceOf(PlotterFactory.class, factory.createPlotterFactory("a title"));
		assertInstanceOf(PlotterFactory.class, factory.createPlotterFactory());
	}
}

/*
 * Extends the AIDA reference analysis factory so that plotter factories come from the
 * JFreeChart-based plotter package. register() sets the system property keyed by the factory
 * interface name to this class, then calls configure(). That installs the chart theme and turns
 * bar shadows off, changing JFreeChart's static defaults for charts built afterwards.
 */
package hep.aida.jfree;

import hep.aida.IPlotterFactory;
import hep.aida.jfree.chart.DefaultChartTheme;
import hep.aida.jfree.plotter.PlotterFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.renderer.xy.XYBarRenderer;

public class AnalysisFactory extends hep.aida.ref.AnalysisFactory {

	public static void configure() {
		ChartFactory.setChartTheme(new DefaultChartTheme());
		XYBarRenderer.setDefaultShadowsVisible(false);
	}

	public static final void register() {
		System.setProperty("hep.aida.IAnalysisFactory", AnalysisFactory.class
				.getName());
		AnalysisFactory.configure();
	}

	@Override
	public IPlotterFactory createPlotterFactory(String title) {
		return new PlotterFactory(title);
	}

	@Override
	public IPlotterFactory createPlotterFactory() {
		return new PlotterFactory(null);
	}


}

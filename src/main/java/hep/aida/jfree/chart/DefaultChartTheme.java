package hep.aida.jfree.chart;

import org.jfree.chart.StandardChartTheme;

/**
 * The chart theme that AnalysisFactory installs for every chart made with JFreeChart.
 */
public class DefaultChartTheme extends StandardChartTheme {

	/**
	 * StandardChartTheme is Serializable; a fixed id keeps serialized themes readable across
	 * builds.
	 */
	private static final long serialVersionUID = 1L;

	public DefaultChartTheme() {
		super("Default");
	}
}

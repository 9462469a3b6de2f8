package de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis;

import de.syvalio.graph.plugins.chart.core.chart.IChart;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.views.PanelDateAxis;
import de.syvalio.graph.plugins.chart.gui.chartoptions.jfreechart.axis.views.PanelNumberAxis;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.JPanel;

public class AxisPanel extends JPanel implements IAxisPanel {

	private static final long serialVersionUID = -5771260196927840958L;

	private IAxisPanel view;
	
	public AxisPanel() {
		setLayout(new BorderLayout());
	}
	
	/**
	 * load values from the axis of the chart into the view
	 * @param chart
	 * @param index 
	 * @param isX 
	 */
	public void modify(final IChart chart, final int index, final boolean isX){
		// Clears the previous panel first. If the axis type is neither DateAxis nor NumberAxis,
		// the panel stays empty and view is left unchanged.
		removeAll();
		
		JPanel pom = null;
		
		if(isX){
			if(chart.getDomainAxis()!=null){
				final String s = (String) chart.getDomainAxis().get("axis");
				if(Objects.equals("DateAxis", s)){
					pom = new PanelDateAxis();
				}else if(Objects.equals("NumberAxis", s)){
					pom = new PanelNumberAxis();
				}
			}
		}else{
			if(chart.getRangeAxis(index)!=null){
				final String s = (String) chart.getRangeAxis(index).get("axis");
				if(Objects.equals("DateAxis", s)){
					pom = new PanelDateAxis();
				}else if(Objects.equals("NumberAxis", s)){
					pom = new PanelNumberAxis();
				}	
			}
		}
		
		if(pom != null){
			add(pom, BorderLayout.CENTER);
			// Both panel classes must implement IAxisPanel for this cast.
			view = (IAxisPanel) pom;
			view.modify(chart, index, isX);
		}
	}
	
	/**
	 * update the model / chart axes with values from the view
	 * @return true if modified, else false
	 */
	public boolean modify(){
		// Needs an earlier modify(chart, index, isX) that created a panel; otherwise view is null.
		return view.modify();
	}
	
	
}

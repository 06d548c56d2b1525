package jvx.primitive;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Class PgPlotF_CP (Plot-Component-Panel) displays the properties of plot components.
 */
public class PgPlotF_CP extends PsPanel
       implements ActionListener {

	/**
	 * Reference to the plot shown by this panel.
	 */
	protected PgPlotF	m_plot;			

    /**
     * Panel for the function related to the plot.
     */
    protected PsPanel m_pFunction;
    	
    /**
     * Panel for the configuration.
     */
    protected PsPanel m_pConfig;
    
    /**
     * Panel for the interval descriptor.
     */
    protected PsPanel m_pInterval;
    
    /**
     * Button to reset the plot function.
     */
	protected Button	m_bReset;

    /**
     * Panel for the buttons at the bottom. 
     */
    protected Panel m_pBottomButtons;
 
//	----------------------------------------------------------------

    /**
     * Constructor of object PgPlotF_CP.
     */
    public PgPlotF_CP() {
		// Only the exact class initializes here, so subclasses can call init when they are ready.
		if (getClass() == PgPlotF_CP.class)
      		init();
    }
    /**
     * Initialize the property panel.
     */
	public void init()	{
		super.init();
		setBorderType(3);
		addTitle("");
		m_pConfig= new PsPanel(); 	
		add(m_pConfig);
        m_pBottomButtons= new Panel(new FlowLayout(FlowLayout.CENTER));
	    m_bReset= new Button(PsConfig.getMessage(54015));
        m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}
    /**
     * Set a plot to display.
     */
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgPlotF; any other type fails this cast.
		m_plot= (PgPlotF)parent;
		// Cleared first, so attaching the panel again does not duplicate the function and interval
		// panels.
		m_pConfig.removeAll();
		// add function
  		m_pFunction= m_plot.m_function.getInfoPanel();	
  		m_pConfig.add(m_pFunction);	
		// add interval descriptor
  		m_pInterval= m_plot.m_intervalDescr.getInfoPanel();
  		m_pConfig.add(m_pInterval);	
		// add parameter if functions refers to unknown variables
		Enumeration parameter= m_plot.m_function.getParameters();
		if (parameter != null)	{
			m_pConfig.addSubTitle("Global Parameter");
			while (parameter.hasMoreElements())	{
				PsObject object= (PsObject)parameter.nextElement();
				PsPanel panel= object.newInspector("_IP");
				m_pConfig.add(panel);
			}
		}
        m_pConfig.add(m_pBottomButtons);
		m_pConfig.validate();
    }
    
    /** Notification of changes in a widening scope. 
     *  @param o  Object which initiated update, here m_plot.
     */
	public boolean update(Object o)	{ 
		if (m_plot == null)	{
        	PsDebug.warning("missing curve");
        	return true;
		}
		else if (o == m_plot)	{
			setTitle(PsConfig.getMessage(51054) + " " + m_plot.getName());
			// m_plot is set only in setParent, which also creates these panels, so they exist
			// whenever m_plot is non-null.
			m_pFunction.update(m_plot.m_function);
			m_pInterval.update(m_plot.m_intervalDescr);
		}	else
			return super.update(o);
		return true;
	}
	/**
	 * Processes Action events, i.e. button actions.
	 */
	public void actionPerformed(ActionEvent e)	{
		if (m_plot == null)
			return;
        if (e.getSource() == m_bReset)	{
			// A reset reinitializes the interval and function; the update then recomputes the
			// vertices.
			m_plot.init();
			m_plot.update(m_plot);
		}
	}

}

package jvx.primitive;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
 * Class PgGraphF_CP (Graph-Component-Panel) displays the properties of graph components.
 */
public class PgGraphF_CP extends PsPanel
       implements ItemListener, ActionListener {

	/**
	 * Reference to the graph shown by this panel.
	 */
	protected PgGraphF	m_graph;			

    /**
     * Panel for the function related to the graph.
     */
    protected PsPanel m_pFunction;
    	
    /**
     * Panel for the configuration.
     */
    protected PsPanel m_pConfig;
    
    /**
     * Panel for displaying the graph related properties.
     */
    protected PsPanel m_pCb;
    
    /**
     * Panel for tabs.
     */
    protected PsTabPanel m_tabPanel;

    /**
     * Checkbox to toggle display of graph-domain.
     */
   	protected Checkbox	m_cShowDomain;

    /**
     * Checkbox to toggle synchronization of colors.
     */
   	protected Checkbox	m_cSynchonize;

    /**
     * Button to reset the graph function.
     */
	protected Button	m_bReset;

    /**
     * Panel for the buttons at the bottom. 
     */
    protected Panel m_pBottomButtons;
 
//	----------------------------------------------------------------

    /**
     * Constructor of object PgGraphF_CP.
     */
    public PgGraphF_CP() {
		// Only the exact class initializes here, so subclasses can call init when they are ready.
		if (getClass() == PgGraphF_CP.class)
      		init();
    }
    /**
     * Initialize the property panel.
     */
	public void init()	{
		super.init();
		setBorderType(3);
		addTitle("");
		m_tabPanel= new PsTabPanel();
		add(m_tabPanel);
		m_pFunction= new PsPanel();
		m_pConfig= new PsPanel();
		// The two checkboxes sit side by side in one row.
		m_pCb= new PsPanel(new GridLayout(1,2));
		m_cShowDomain= new Checkbox(PsConfig.getMessage(true, 54000, "Show Domain"));
		m_cShowDomain.addItemListener(this);
		m_pCb.add(m_cShowDomain);
		m_cSynchonize= new Checkbox(PsConfig.getMessage(true, 54000, "Synchronize Colors"));
		m_cSynchonize.addItemListener(this);
		m_pCb.add(m_cSynchonize);
		m_pBottomButtons= new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset= new Button(PsConfig.getMessage(54015));
        m_bReset.addActionListener(this);
		m_pBottomButtons.add(m_bReset);
	}
    /**
     * Set a graph to display.
     */
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgGraphF; any other type fails this cast.
		m_graph= (PgGraphF)parent;
		// Without a domain, no inspectors are built and the panel stays empty.
		if (m_graph.m_domain == null)	{
        	PsDebug.warning("missing instance variable in graph.");
			return;
		}
  		setTitle(PsConfig.getMessage(51054) + " " + m_graph.getName());
  		PsPanel pDomain= m_graph.m_domain.newInspector("_CP");
  		pDomain.removeTitle();
  		// Cleared first, so calling setParent again does not add the inspectors twice.
  		m_pFunction.removeAll();
  		PsPanel pFunction= m_graph.m_function.newInspector("_IP");
  		pFunction.removeTitle();
  		m_pFunction.add(pFunction);
  		m_pFunction.add(m_pConfig);
  		m_pFunction.add(m_graph.m_offset.newInspector("_IP"));
  		m_pFunction.add(m_graph.m_scale.newInspector("_IP"));
  		m_pFunction.add(m_pCb);
		// Null when the function has no global parameters; otherwise each one gets its own
		// inspector.
		Enumeration parameter= m_graph.m_function.getParameters();
		if (parameter != null)	{
			m_pFunction.addSubTitle("Global Parameter");
			while (parameter.hasMoreElements())	{
				PsObject object= (PsObject)parameter.nextElement();
				PsPanel panel= object.newInspector("_IP");
				m_pFunction.add(panel);
			}
		}
        m_pFunction.add(m_pBottomButtons);
		m_pFunction.validate();
		// The tab panel is reinitialized before the domain and function tabs are added.
		m_tabPanel.init();
  		m_tabPanel.addPanel(PsConfig.getMessage(51073), pDomain  );
  		m_tabPanel.addPanel(PsConfig.getMessage(51074), m_pFunction);
		// The function tab is shown first.
		m_tabPanel.setVisible(PsConfig.getMessage(51074));
    }
    
    /** Notification of changes in a widening scope. 
     *  @param o  Object which initiated update, here m_graph.
     */
	public boolean update(Object o)	{ 
		if (m_graph == null)	{
        	PsDebug.warning("missing graph");
        	return true;
		}
		else if (o == m_graph)	{
			setTitle(PsConfig.getMessage(51054) + " " + m_graph.getName());
			// Keeps the checkboxes in step when the graph's flags are changed elsewhere.
			PsPanel.setState(m_cShowDomain, m_graph.isShowingDomain());
			PsPanel.setState(m_cSynchonize, m_graph.isEnabledSynchronization());
		}	else
			return super.update(o);
		return true;
	}
	/**
	 * Set tab with specified index name visible.
	 */
	public boolean setVisible(String strName)	{
		m_tabPanel.setVisible(strName);
		return true;
	}
   
    /**
     * Processes events of the checkboxes: passes the state of the
     * show-domain or synchronize checkbox to the graph and updates it.
     * 
     * @param e an item event
     */
	public void itemStateChanged(ItemEvent e)	{
		if (m_graph == null)
			return;
        Object o = e.getSource();
        if (o == m_cShowDomain)	{
			// The setter only stores the flag; the following update adds the domain to or removes
			// it from the displays.
			m_graph.setShowingDomain(m_cShowDomain.getState());
			m_graph.update(m_graph);
        } else if(o == m_cSynchonize)	{
			m_graph.setEnabledSynchronization(m_cSynchonize.getState());
			m_graph.update(m_graph);
		}
    }
	/**
	 * Processes Action events, i.e. button actions.
	 */
	public void actionPerformed(ActionEvent e)	{
		if (m_graph == null)
			return;
        if (e.getSource() == m_bReset)	{
			// init resets the graph while keeping the domain's visibility; the function is then
			// updated so its own listeners refresh before the graph recomputes.
			m_graph.init();
			m_graph.m_function.update(m_graph.m_function);
			m_graph.update(m_graph);
		}
	}

}

package jvx.primitive;

import java.awt.Color;
import java.util.Enumeration;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.surface.PgDomain;
import jvx.surface.PgDomainDescr;

/** 
*  Graph of a function; in 2D: z=F(x,y).
*/
public class PgGraphF extends PgElementSet	{
	/**
	 * The domain is two-dimensional (u,v) and the scalar is one value, so graph vertices have 2+1
	 * = 3 entries, matching super(3).
	 */
	protected static final int m_dimOfDomain	= 2;
	protected static final int m_dimOfScalar	= 1;

    /** Domain of graph. */
    protected PgDomain m_domain;
   
    /** Scalar values of graph on the domain. */
    protected PgElementSet m_scalar;

    /** Function used in graph. */
    protected PuFunction m_function;

	/** Toggle for showing domain of graph. */
	protected boolean m_bShowDomain;
    
	/** Toggle for synchronizing color of graph. */
	protected boolean m_bSynchronize;

	/** Offset in vertical direction. */
	protected PuDouble m_offset;

	/** Uniform scaling factor. */
	protected PuDouble m_scale;
	
	/** Help to handle recursive call by superclass. */
	protected boolean m_bIsUpdateSender= false;

//	----------------------------------------------------------------

	/**
	 * Construct a Graph.
	 */
	public PgGraphF() {
		// Entries 0 and 1 of each vertex come from the domain vertex and entry 2 from the scalar
		// value, so this dimension must equal m_dimOfDomain + m_dimOfScalar.
		super(3);
		setName("GraphF");
		setTag(10);
		m_bShowDomain= false;
		m_bSynchronize= false;
		m_domain= new PgDomain(m_dimOfDomain);
        m_domain.setParent(this);
        m_domain.setName("Domain");
		m_domain.setVisible(m_bShowDomain);
		m_scalar= new PgElementSet(m_dimOfScalar);
        m_scalar.setParent(this);
        m_scalar.setName("Scalar");
        m_function= new PuFunction(m_dimOfDomain, m_dimOfScalar);
        m_function.setParent(this);
        m_function.setName("Graph");
		m_offset= new PuDouble(PsConfig.getMessage(true, 54000, "Offset"), this);
        m_offset.setDefBounds(-5.,5.,.1,1.);
        m_offset.setDefValue(0.);
		m_scale= new PuDouble(PsConfig.getMessage(true, 54000, "Scale"),this);
        m_scale.setDefBounds(0., 5., .1,1.);
        m_scale.setDefValue(1.);
		// Only the exact class initializes here, so a subclass can finish its own constructor
		// before calling init itself.
		if (  getClass() == PgGraphF.class)
			init();
	}
	/**
	 * Initialize.
	 */
	public void init()	{
		super.init();
		m_offset.init();
		m_scale.init();
		m_function.init();
		// init of the domain resets its visibility, so the state of Show Domain is saved and
		// restored across a reset.
		boolean bVisible= m_domain.isVisible();
		m_domain.init();
		m_domain.setVisible(bVisible);
		// The domain is built from elements with 4 vertices each, and the graph copies this
		// connectivity.
		m_domain.setDimOfElements(4);
		m_domain.setGlobalElementColor(new Color(192,140,0));
		m_scalar.init();
		// The graph and the scalar must match the domain's vertex count before compute indexes the
		// three vertex arrays together.
		computeConnectivity();
	}
    /**
     * Compute a sample.
     */
	public void computeSample()	{
		PgDomainDescr descr	= m_domain.getDescr();
		// The maximal size bounds the range and the discretization may vary between 2 and 50; the
		// sample uses [-π,π]² with 30×30 lines.
		descr.setMaxSize(   -10., -10., 10., 10.);
		descr.setSize   (-Math.PI,-Math.PI, Math.PI, Math.PI);
		descr.setDiscrBounds(2,2,50,50);
		descr.setDiscr(30,30);
		m_domain.compute();
		
        m_function.setVariables(new String[]{ "u","v"});
        m_function.setExpression("2.+sin(u*v)");
        compute();
    }
    
	/**
	 * Make a copy of yourself.
	 */
	public Object clone()	{
		PgGraphF c= (PgGraphF)super.clone();
		// If the superclass gives no copy, nothing further is cloned.
		if (c == null )
			return null;
		// Each child is cloned and reparented, so updates in the copy reach the copy and not this
		// graph.
		c.m_domain= (PgDomain  )m_domain   .clone();
        c.m_domain.setParent(c);
		c.m_scalar= (PgElementSet)m_scalar .clone();
        c.m_scalar.setParent(c);
        c.m_function= (PuFunction)m_function.clone();
        c.m_function.setParent(c);
		c.m_offset= (PuDouble)m_offset.clone();
        c.m_offset.setParent(c);
		c.m_scale = (PuDouble)  m_scale.clone();
        c.m_scale.setParent(c);
		return c;	
	}
	/**
	 * Makes a complete copy of the specified graph including connectivity.
	 * @param object another graph to copy from.
	 */
	public void copy(PsObject object)	{
		super.copy(object);
        // From an object that is not a graph, only the superclass data is copied.
        if (!(object instanceof PgGraphF))
			return;
		PgGraphF graph	= (PgGraphF)object;
		m_domain   .copy(graph.m_domain   );
		m_scalar   .copy(graph.m_scalar   );
        m_function.copy(graph.m_function);
		m_bShowDomain		= graph.m_bShowDomain;
		m_bSynchronize		= graph.m_bSynchronize;
        m_offset.copy(graph.m_offset);
          m_scale.copy(graph.  m_scale);
	}
	/**
	 * Make a string representation.
	 */
	public String toString()	{
		StringBuffer buf= new StringBuffer("");
		buf.append(super.toString());	
		buf.append("\t ******* PgGraphF *********\n");
		buf.append(m_domain.toString());	
		buf.append(m_scalar.toString());	
		buf.append(m_function.toString());	
		return buf.toString();
	}
//	----------------------------------------------------------------
    /**
     * Notification of changes in a widening scope. 
     * @param o object which initiated update.
     */
	public boolean update(Object o)	{
		// do not accept updates from superclass 
		// which were initiated by your own updating of the superclass
		if (m_bIsUpdateSender)
			return true;
			
		// Updates from the domain, scalar, function, scale or offset are redirected to
		// update(this), so all recomputation happens in one branch.
		if (o == null)
			return super.update(null);
		else if( o == this)	{
			compute();
			// Displays change only when the flag differs from the domain's visibility, so repeated
			// updates never add the domain twice.
			if (m_bShowDomain != m_domain.isVisible() && getDisplays() != null)	{
				m_domain.setVisible(m_bShowDomain);
				Enumeration displays= getDisplays();
			    while (displays != null && displays.hasMoreElements())	{
			        PvDisplayIf display = (PvDisplayIf)displays.nextElement();
					if (m_bShowDomain)
						display.addGeometry(m_domain);
					else
						display.removeGeometry(m_domain);
				}
			}
			// The domain can take the graph's vertex colors because computeConnectivity gives both
			// the same vertex count.
			if (m_bSynchronize)	{
				boolean bUpdate= false;
				if (hasVertexColors())	{
					m_domain.setVertexColors(getVertexColors());
					m_domain.showVertexColors(isShowingVertexColors());
					bUpdate= true;
				}
				if (hasElementColors())	{
					m_domain.setElementColors(getElementColors());
					m_domain.showElementColors(isShowingElementColors());
					bUpdate= true;
				}
				if (bUpdate)	{
					// While the domain updates, any update coming back to this graph is ignored;
					// the flag must be cleared afterwards, or every later update is dropped.
					m_bIsUpdateSender= true;
					m_domain.update(m_domain);
					m_bIsUpdateSender= false;
				}
			}
			return super.update(o);
		}
		else if(o == m_domain		)	return update(this);
		else if(o == m_scalar		)	return update(this);
		else if(o == m_function		)	return update(this);
		else if(o == m_scale		)	return update(this);
		else if(o == m_offset		)	return update(this);
		else
			return super.update(o);
	}
    
	/**
	 * Return domain of graph.
	 */
	public PgDomain	getDomain()	 {
		return m_domain;
	}
	
	/**
	 * Return scalar values of graph.
	 */
	public PgElementSet	getScalar()	 {
		return m_scalar;
	}
    
    /**
     * Get graphing-function.
     */
    public PuFunction getFunction()  {
    	return m_function;
    }
	/**
	 * Specifiy graphing-function.
	 */
	public void setFunction(PuFunction function)	{
		if (function == null )	{
			PsDebug.warning("missing argument function.");
			return;
		}
		// Only one height function is accepted; otherwise the current function stays unchanged.
		if (function.getNumFunctions() != m_dimOfScalar)	{
			PsDebug.warning("number of functions must be " + m_dimOfScalar + ", numFunctions = " + 
				function.getNumFunctions() + ".");
			return;
		}
        // The function is copied into the existing member, which keeps this graph as its parent.
        m_function.copy(function);
	}
	/**
	 * Check if colors of the graph are passed on to its domain.
	 */
	public boolean isEnabledSynchronization()	{
		return m_bSynchronize;
	}
	/**
	 * Enable or disable passing colors of the graph on to its domain.
	 */
	public void setEnabledSynchronization(boolean bSynchronize)	{
		m_bSynchronize= bSynchronize;	
	}
	/**
	 * Check if domain of graph is displayed.
	 */
	public boolean isShowingDomain()	{
		return m_bShowDomain;
	}
	/**
	 * Set flag for showing the domain. The domain is added to or removed
	 * from the displays on the next update of the graph, not by this method.
	 */
	public void setShowingDomain(boolean bRender)	{
		m_bShowDomain= bRender;
	}
	/**
	 * Get offset slider.
	 */
	public PuDouble getOffsetSlider()	{
		return m_offset;	
	}
	/**
	 * Get vertical offset.
	 */
	public double getOffset()	{
		return m_offset.getValue();	
	}
	/**
	 * Set vertical offset.
	 */
	public void setOffset(double dOffset)	{
		m_offset.setValue(dOffset);
	}

	/**
	 * Get Uniform scaling slider.
	 */
	public PuDouble getScalingSlider()	{
		return m_scale;	
	}
	/**
	 * Get Uniform scaling factor.
	 */
	public double getScaling()	{
		return m_scale.getValue();	
	}
	/**
	 * Set Uniform scaling factor.
	 */
	public void setScaling(double dScaling)	{
		m_scale.setValue(dScaling);
	}
    
	/**
	 * The scalar and the graph take the domain's vertex count and elements; this must run before
	 * compute loops over m_numVertices.
	 */
	private void computeConnectivity()	{
		m_scalar.setNumVertices(m_domain.getNumVertices());
		m_scalar.copyElementSet(m_domain);
		setNumVertices(m_domain.getNumVertices());
		copyConnectivity(m_domain);
	}

    /**
     * Compute vertices of graph from domain vertices and function
     * specified for the height. 
     * The method is invoked after the update of the graph.
     */
	public void compute()	{
		computeConnectivity();
        PdVector[] vd= m_domain.getVertices();
        PdVector[] vf= m_scalar.getVertices();
		PdVector pWorkX= new PdVector(m_dimOfScalar);
        for (int i= 0; i < m_numVertices; i++) {
            m_function.eval(pWorkX.m_data, vd[i].m_data);
            vf[i].setEntry(0, pWorkX.getEntry(0));
            // Example: domain vertex (1, 0.5) with 2+sin(u*v) gives f ≈ 2.479 and the vertex (1,
            // 0.5, 2.479) before offset and scaling.
            m_vertex[i].copy(0, vd[i], 0, m_dimOfDomain	);
            m_vertex[i].copy(m_dimOfDomain, vf[i], 0, m_dimOfScalar);
        }
		// apply vertical offset
		double dOffset= m_offset.getValue();
		double dScaling= m_scale.getValue();
		// Height becomes offset + scale·f; offset 1 and scale 2 turn 2.479 into 5.958, and scale 0
		// flattens the graph onto the offset plane.
		for (int i= 0; i < m_numVertices; i++) 
			m_vertex[i].m_data[m_dimOfDomain]= dOffset+ dScaling*m_vertex[i].m_data[m_dimOfDomain];
		// Normals are made only after the heights are final.
		makeVertexNormals();
        makeElementNormals();
		makeVertexTextureFromUV();
    }	
	/**
	 * Create texture. Use UV-parametrization to create continuous map.
	 * @return boolean success.
	 */
	public boolean makeVertexTextureFromUV()	{
		// An empty graph gets no texture but still reports success.
		if (m_numVertices == 0)
			return true;
		// The domain's grid line counts are used as the texture grid size.
		return makeVertexTextureFromUV(	m_domain.getDescr().getNumULines(), 
										m_domain.getDescr().getNumVLines(), 0);	
	}


}

package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;

/** 
*  Plot of a function; in 2D: y=F(x).
*/
public class PgPlotF extends PgPolygon	{
	/** Definition of the x-interval. */
    protected PuIntervalDescr m_intervalDescr;

    /** The graphing-function. */
    protected PuFunction m_function;

	/**
	 * Construct a plot.
	 */
	public PgPlotF() {
		// The plot is a polygon in the plane with vertices (x, y).
		super(2);
		setName(PsConfig.getMessage(true, 45000, "Function"));
		setTag(10);
		m_intervalDescr= new PuIntervalDescr();
        m_intervalDescr.setParent(this);
        m_intervalDescr.setName(PsConfig.getMessage(true, 45000, "Interval"));
        // One variable, one expression.
        m_function= new PuFunction(1, 1);
        m_function.setParent(this);
        m_function.setName(PsConfig.getMessage(true, 45000, "Expression"));
		if (getClass() == PgPlotF.class)
      		init();
	}
	/**
	 * Initialize.
	 */
	public void init()	{
		super.init();
		// Only the polyline is drawn, without vertex markers.
		showVertices(false);
		m_intervalDescr.init();
		m_function.init();
	}
    /**
     * Compute a sample.
     */
	public void computeSample()	{
		// The sample uses 30 samples on [-π,π] inside the maximal range [-10,10].
		m_intervalDescr.setMaxSize(-10., 10.);
		m_intervalDescr.setSize(-Math.PI,Math.PI);
		m_intervalDescr.setDiscr(30);		
        m_function.setVariables(new String[]{ "u"});
        m_function.setExpression("cos(u)+exp(-u*u)");
        compute();
    }
	
	/**
	 * Make a copy of yourself.
	 */
	public Object clone()	{
		PgPlotF c= (PgPlotF)super.clone();
       // Children are cloned and reparented so the copy's updates stay with the copy.
       c.m_intervalDescr= (PuIntervalDescr)m_intervalDescr.clone();
       c.m_intervalDescr.setParent(c);
       c.m_function= (PuFunction)m_function.clone();
       c.m_function.setParent(c);
		return c;	
	}
	/**
	 * Makes a complete copy of the specified object 
	 * @param object another object to copy from.
	 */
	public void copy(PsObject object)	{
		super.copy(object);
		if (!(object instanceof PgPlotF))
			return;
		PgPlotF plot	= (PgPlotF)object;
		m_intervalDescr.copy(plot.m_intervalDescr);
		m_function.copy(plot.m_function);
	}
	/**
	 * Make a string representation.
	 */
	public String toString()	{
		StringBuffer buf= new StringBuffer("");
		buf.append(super.toString());	
		buf.append("\t ******* PgPlotF *********\n");
		buf.append(m_intervalDescr.toString());	
		buf.append(m_function.toString());	
		return buf.toString();
	}
	
//	----------------------------------------------------------------
    /**
     * Update poly when notifaction was received.
     * @param o object which initiated update.
     */
	public boolean update(Object o)	{
		// A change from the Info inspector, the interval or the function recomputes the vertices
		// before passing the update on.
		if (o == null)
			return super.update(null);
		else if(o == this || o == getInspector("Info"))	{
			compute();
			return super.update(o);
		}
		else if(o == m_intervalDescr)
			return update(this);
		else if(o == m_function)
			return update(this);
		else
			return super.update(o);
	}
	 /**
	  * Get interval descriptor. Use this method to access the values of the interval 
	  * explicitly or to add an inspector for this object.
	  */
	public PuIntervalDescr getInterval()	{
		return m_intervalDescr;
	}
	 /**
	  * Copy data of a given interval descriptor into interval descriptor of this plot.
	  * @param intervalDescr another interval descriptor to copy data from.
	  */
	public boolean setInterval(PuIntervalDescr	intervalDescr)	{
		if (intervalDescr == null )	{
			PsDebug.warning("missing interval descr.");
			return false;
		}
		m_intervalDescr.copy(intervalDescr);
		return true;
	}
    
	/**
	 * Return graphing-function.
	 */
	public PuFunction getFunction()	{
		return m_function;
	}
	/**
	 * Set plot-function.
	 */
	public boolean setFunction(PuFunction function)	{
		if (function == null )	{
			PsDebug.warning("missing argument function.");
			return false;
		}
		// Exactly one expression is required; otherwise the current function is kept.
		if (function.getNumFunctions() != 1)	{
			PsDebug.warning("number of expressions != 1, num = " + 
				String.valueOf(function.getNumFunctions()));
			return false;
		}
        m_function.copy(function);
		return true;
	}

    /**
     * Compute vertices of plot from x-interval and function
     * specified for the y-coordinate. 
     * The method is invoked after the update of the plot.
     */
	public void compute()	{
        int discr = m_intervalDescr.getDiscr();
 		// The vertex count follows the discretization, so 30 samples give 30 vertices.
 		setNumVertices(discr);
        for (int i= 0; i < discr; i++) {
			double dX= m_intervalDescr.eval(i);
          	// For the sample expression, x = 0 gives y = cos 0 + exp 0 = 2.
          	double dY= m_function.eval(dX);
			getVertex(i).set(dX, dY);
        }
    }	

}

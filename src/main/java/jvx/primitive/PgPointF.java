package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/** 
*  Point function; point given by explicit value.
*/
public class PgPointF extends PgPolygon	{
	
	/** Base point of vector. */
    protected PdVector m_base;
    	
	/** Function describing base point of vector in space. */
    protected PuFunction m_baseF;
	
	/**
	 * Construct a PgPointF in 2D.
	 */
	public PgPointF() {
		// Defaults to a point in the plane.
		this(2);
	}
	/**
	 * Construct a PgPointF of given dimension.
	 */
	public PgPointF(int dim) {
		super(dim);
		setName(PsConfig.getMessage(true, 45000, "Point"));
		setTag(10);
		m_base= new PdVector(dim);
		// Zero variables and one expression per coordinate, so the point is given by constants.
		m_baseF= new PuFunction(0, dim);
		m_baseF.setParent(this);
		m_baseF.setName(PsConfig.getMessage(true, 45000, "Point"));
		if (getClass() == PgPointF.class)
      		init();
	}
	/**
	 * Initialize.
	 */
	public void init()	{
		super.init();
		// The polygon holds exactly one vertex, the point.
		setNumVertices(1);
		m_baseF.init();
	}

    /**
     * Compute a sample.
     */
	public void computeSample()	{
		// The sample places the point at the origin.
		for (int i= 0; i < m_dim; i++)
			m_baseF.setExpression(i,"0.");
		compute();
	}

	/**
	 * Make a copy of yourself.
	 */
	public Object clone()	{
		PgPointF c= (PgPointF)super.clone();
		if (c == null )
			return null;
		// m_base holds values only and has no parent to reset.
		c.m_base= (PdVector          )m_base .clone();
		c.m_baseF= (PuFunction          )m_baseF .clone();
        c.m_baseF.setParent(c);
		return c;	
	}
	/**
	 * Makes a complete copy of the specified object.
	 * @param object another object to copy from.
	 */
	public void copy(PsObject object)	{
		super.copy(object);
		if (!(object instanceof PgPointF))
			return;
		PgPointF pt	= (PgPointF)object;
		m_base	.copy       (pt.m_base)     ;
		m_baseF	.copy       (pt.m_baseF)    ;
	}
	/**
	 * Make a string representation.
	 */
	public String toString()	{
		StringBuffer buf= new StringBuffer("");
		buf.append(super.toString());	
		buf.append("\t ******* PgPointF *********\n");
		buf.append(m_baseF.toString());	
		return buf.toString();
	}
//-----------------------------------------------------------------------------
    /**
     * Notification of changes in a widening scope. 
     * @param o Object which initiated update.
     */
	public boolean update(Object o)	{
		if (o == null)
			return super.update(null);
		else if(o == this || o == getInspector("Info"))	{
			compute();
			return super.update(o);
		}
		else if(o == m_baseF)
			return update(this);
		else
			return super.update(o);
	}

//-----------------------------------------------------------------------------
    /**
     * Get explicit base point.
     */
	public PdVector getBase()	{
		// Evaluated on every call into the same vector, so a returned reference is overwritten by
		// the next call.
		m_baseF.eval(m_base.m_data);
		return m_base;
	}
	/**
	 * Get function describing origin of vector.
	 */
	public PuFunction getBaseF()	{
		return m_baseF;
	}
    /**
     * Set function describing origin of vector.
     */
	public void setBaseF(PuFunction baseF)	{
		if (baseF == null )	{
			PsDebug.warning("missing argument function");
			return;
		}
		// Copied into the existing member, so this point stays the function's parent.
		m_baseF.copy(baseF);
	}
	
    /**
     * Compute graphics representation.
     */
	public void compute()	{
		// The single vertex is set from the evaluated base point.
		setVertex(0, getBase());
	}

}

/*
 * Stores a vertex position as two integer coordinates under the key "position", built from
 * doubles, ints or strings. It is read-only, and its value is shown as "(x,y)".
 */
package fr.prineno.rcr.tallatec.model.properties;

public class PositionProperty extends CGObjectProperty
{
	protected Integer x ;
	protected Integer y ;

	public PositionProperty(double dx, double dy)
	{
		// The cast truncates toward zero, so (3.9, -2.7) is stored as (3, -2).
		this.x = new Integer( (int) dx ) ;
		this.y = new Integer( (int) dy ) ;
	}

	public PositionProperty(int ix, int iy)
	{
		this.x = new Integer(ix);
		this.y = new Integer(iy);
	}

	public PositionProperty(String sx, String sy)
	{
		// If either string fails to parse, both coordinates become 0, even when x parsed.
		try
		{
			this.x = new Integer(sx);
			this.y = new Integer(sy);
		}
		catch (Exception e)
		{
			this.x = new Integer(0) ;
			this.y = new Integer(0) ;
		}
	}

	protected boolean verify()
	{
		return true ;
	}

	public Object getValue()
	{
		// For example, x 10 and y 20 give "(10,20)".
		return "("+this.x+","+this.y+")" ;
	}

	public int getX()
	{
		return this.x.intValue() ;
	}

	public int getY()
	{
		return this.y.intValue() ;
	}

	public String getKey()
	{
		return "position" ;
	}

	public String getEditString()
	{
		return "vertex coordinates" ;
	}

	public boolean isEditable()
	{
		return false ;
	}
}

/*
 * Checks that PuFunction parses and evaluates text expressions. value() builds a function of three
 * variables and one component, applies an expression and evaluates it at the given point. The
 * other tests cover named variables and parameters, clones, rejected syntax, and edits made in the
 * info panel that notify a parent and can be undone by init.
 */
package jv.function;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import org.junit.Test;

import jv.number.PuDouble;
import jv.object.PsUpdateIf;

public class PuFunctionTest {
	/**
	 * Judging by the (2, 3) function below, which gets two variable names and three expressions,
	 * the arguments are the variable count and the component count. The assertTrue fails the test,
	 * with the expression as message, if setExpression rejects it, so every case passed here must
	 * parse.
	 */
	private static double value(String expression, double... x) {
		PuFunction f = new PuFunction(3, 1);
		assertTrue(expression, f.setExpression(0, expression));
		return f.eval(0, x);
	}

	/** Numbers, the default variables u, v, w, precedence, associativity, unary minus and functions. */
	@Test
	public void evaluatesByTheRulesOfArithmetic() {
		// With u=1, v=2, w=.5 this is 1+4-4*.25-.16 = 3.84; the tolerance absorbs the rounding of
		// .16.
		assertEquals(3.84, value("u*u+v*v-4.0*w*w-0.16", 1., 2., .5), 1e-12);
		assertEquals(2.5, value("2.+.5"), 0.);
		// Unary minus binds weaker than ^, so this is -(2^2) = -4 and not (-2)^2 = 4.
		assertEquals(-4., value("-2^2"), 0.);
		// ^ groups from the right: 2^(3^2) = 2^9 = 512, where left grouping would give 8^2 = 64.
		assertEquals(512., value("2^3^2"), 0.);
		assertEquals(.5, value("2^-1"), 0.);
		// - and / group from the left: (1-2)-3 = -4 and (8/2)/2 = 2.
		assertEquals(-4., value("1-2-3"), 0.);
		assertEquals(2., value("8/2/2"), 0.);
		assertEquals(9., value(" ( 1 + 2 ) * 3 "), 0.);
		// A unary minus directly after an operator is accepted: 2*(-1)*3 = -6.
		assertEquals(-6., value("2*-u*v", 1., 3., 0.), 0.);
		assertEquals(2., value("sin(0)+cos(0)+exp(-u*u)", 0., 0., 0.), 0.);
		assertEquals(Math.cos(1.)+Math.exp(-1.), value("cos(u)+exp(-u*u)", 1., 0., 0.), 1e-15);
	}

	/** Named variables and parameters; unknown identifiers become parameters with a slider panel. */
	@Test
	public void variablesAndParameters() {
		PuFunction f = new PuFunction(2, 3);
		f.setVariables(new String[] {"u", "v"});
		f.addParameter("r1", 1.);
		// x, y and z are not among the variables u, v, so they become parameters next to r1.
		f.setExpression(0, "x+r1*cos(u)*cos(v)");
		f.setExpression(1, "y");
		f.setExpression(2, "z+r1*sin(v)");
		f.setParameter("r1", 2.);
		f.setParameter("x", 1.);
		double[] out = new double[3];
		// At u=0, v=pi/2 with r1=2 and x=1, the result is x+2*cos(0)*cos(pi/2) ≈ 1, then y = 0
		// because y was never set, then z+2*sin(pi/2) = 2.
		f.eval(out, new double[] {0., Math.PI/2.});
		assertArrayEquals(new double[] {1., 0., 2.}, out, 1e-12);
		Enumeration<PuDouble> params = f.getParameters();
		int n = 0;
		for (; params.hasMoreElements(); n++)
			assertNotNull(params.nextElement().newInspector("_IP"));
		// r1 plus the implicit parameters x, y, z.
		assertEquals(4, n);

		PuFunction c = (PuFunction)f.clone();
		c.setParameter("r1", 5.);
		f.eval(out, new double[] {0., Math.PI/2.});
		// Setting r1 on the clone left the original at r1=2, so the clone does not share that
		// parameter.
		assertEquals(2., out[2], 1e-12);
		// With no parameters the result is null rather than an empty enumeration.
		assertNull(new PuFunction(0, 1).getParameters());
	}

	/** An expression with a syntax error is not applied and adds no parameter. */
	@Test
	public void syntaxErrorsAreNotApplied() {
		PuFunction f = new PuFunction(1, 1);
		f.setExpression("2*u");
		// Unclosed bracket, two operators in a row, unknown function, two decimal points, empty
		// text, two adjacent numbers, a function without brackets, an unmatched closing bracket
		// and an unknown character.
		String[] bad = {"2*(u+", "u+*v", "foo(u)", "1.2.3", "", "2 3", "sin u", "u)", "a+#"};
		for (int i = 0; i < bad.length; i++) {
			assertFalse(bad[i], f.setExpression(bad[i]));
			assertEquals("2*u", f.getExpression(0));
			// The expression kept from before still gives 2*3 = 6.
			assertEquals(6., f.eval(3.), 0.);
		}
		// Even "a+#", which names an identifier, adds no parameter once it is rejected.
		assertNull(f.getParameters());
	}

	/** A panel edit updates the parent with the function; init restores the expression set last. */
	@Test
	public void panelEditsAndInit() {
		// A one-element array lets the anonymous parent record the object passed to update.
		final Object[] event = new Object[1];
		PuFunction f = new PuFunction(1, 1);
		f.setExpression("u");
		f.setParent(new PsUpdateIf() {
			public boolean update(Object o) {
				event[0] = o;
				return true;
			}
		});
		PuFunction_IP panel = (PuFunction_IP)f.getInfoPanel();
		assertEquals("u", panel.m_text[0].getText());
		panel.m_text[0].setText("u*a");
		// An ACTION_PERFORMED event makes the panel apply the field's text; on success the
		// parent's update receives the function itself.
		panel.m_text[0].dispatchEvent(new ActionEvent(panel.m_text[0], ActionEvent.ACTION_PERFORMED, ""));
		assertSame(f, event[0]);
		f.setParameter("a", 3.);
		assertEquals(6., f.eval(2.), 0.);
		event[0] = null;
		panel.m_text[0].setText("u*");
		panel.m_text[0].dispatchEvent(new ActionEvent(panel.m_text[0], ActionEvent.ACTION_PERFORMED, ""));
		// The rejected text "u*" reaches no parent, and the field falls back to the last valid
		// expression.
		assertNull(event[0]);
		assertEquals("u*a", panel.m_text[0].getText());
		f.init();
		// After init the function evaluates plain u again, 2 at u=2, so the accepted panel edit
		// "u*a" is not kept.
		assertEquals(2., f.eval(2.), 0.);
	}
}

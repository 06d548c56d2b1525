/*
 * Holds a fixed number of scalar components, each a text expression parsed into a tree of Node
 * objects that eval walks with an array of variable values. applyExpression is the single entry
 * for new text: Parser builds the tree, identifiers it cannot resolve become PuDouble parameters
 * through addParameter, and a second parse links the tree to them. setExpression also keeps the
 * text as default, which init parses again after resetting the parameters. Trees read parameter
 * values only when evaluated, so changing a parameter changes later results without a new parse;
 * clone and copy parse again so the trees point at the copy's own parameters.
 */
package jv.function;

import java.util.Enumeration;
import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Vector of functions given by expressions in named variables, for example "x+r1*cos(u)*cos(v)".
 * An expression knows numbers like "2." or "0.16", the variables, named parameters,
 * + - * / ^, unary minus, parentheses and the functions sin, cos and exp. An identifier that is
 * neither a variable nor a function becomes a parameter, a PuDouble with this function as parent,
 * so a change of a parameter reaches the parent of the function.
 * <p>
 * Expressions and parameter values given by the setters are kept as defaults; init() restores
 * them, while an edit in the panel changes only the current expression.
 */
public class PuFunction extends PsObject {
	protected int				m_numFunctions;
	/**
	 * Variable names; the position of a name is the index into the array x that eval reads for it.
	 */
	protected String[]			m_variable;
	/** Expressions given last by setExpression, restored by init(). */
	protected String[]			m_expressionDef;
	/**
	 * Current expressions, which differ from the defaults after an edit in the panel.
	 */
	protected String[]			m_expression;
	/** Parsed current expressions. */
	protected Node[]			m_tree;
	/**
	 * Parameters in order of creation; applyExpression only adds to this list, so a parameter
	 * stays when its name leaves every expression.
	 */
	protected Vector<PuDouble>	m_parameter		= new Vector<PuDouble>();
	/** Input of eval without variables. */
	protected static final double[]	NO_VARIABLES	= new double[0];

	/**
	 * Function with numFunctions components in numVariables variables, named u, v, w by default.
	 * Each component is "0" until an expression is set.
	 */
	public PuFunction(int numVariables, int numFunctions) {
		m_numFunctions	= numFunctions;
		m_variable		= new String[numVariables];
		// The first three variables are u, v and w, later ones u3, u4 and so on; five variables
		// are named u, v, w, u3, u4.
		for (int i = 0; i < numVariables; i++)
			m_variable[i] = i < 3 ? "uvw".substring(i, i+1) : "u"+i;
		m_expressionDef	= new String[numFunctions];
		java.util.Arrays.fill(m_expressionDef, "0");
		m_expression	= new String[numFunctions];
		m_tree			= new Node[numFunctions];
		// Only an exact PuFunction runs init here; a subclass calls it from its own constructor,
		// since init would otherwise reach overridden methods before the subclass's fields are
		// set.
		if (getClass() == PuFunction.class) init();
	}
	/** Restore the expressions and parameter values given last by the setters, and show them. */
	public void init() {
		super.init();
		// Parameters go back to their defaults first, so the expressions parsed next read the
		// restored values.
		for (int i = 0; i < m_parameter.size(); i++)
			m_parameter.elementAt(i).init();
		for (int i = 0; i < m_numFunctions; i++)
			applyExpression(i, m_expressionDef[i]);
		updatePanels(this);
	}
	public int getNumFunctions() {
		return m_numFunctions;
	}
	/** Name the variables; the expressions are parsed again with the new names. */
	public void setVariables(String[] names) {
		// The array is cloned so later changes to the caller's array do not rename the variables.
		// After the new parse, a name that stopped being a variable becomes a parameter, and a
		// parameter name that is now a variable is read from x.
		m_variable = names.clone();
		for (int i = 0; i < m_numFunctions; i++)
			if (m_expression[i] != null)
				applyExpression(i, m_expression[i]);
	}
	/** Current expression of component i. */
	public String getExpression(int i) {
		return m_expression[i];
	}
	/** Set the expression of the first component. */
	public boolean setExpression(String expression) {
		return setExpression(0, expression);
	}
	/**
	 * Set the expression of component i and keep it as default for init().
	 * @return false if the expression has a syntax error; it is then reported and not applied
	 */
	public boolean setExpression(int i, String expression) {
		// A failed parse leaves both the current expression and the default untouched.
		if (!applyExpression(i, expression))
			return false;
		m_expressionDef[i] = expression;
		return true;
	}
	/**
	 * Parse an expression and make it the current one of component i; new identifiers become
	 * parameters. A syntax error is reported and leaves the component unchanged.
	 */
	boolean applyExpression(int i, String expression) {
		Parser parser = new Parser(expression);
		Node tree;
		try {
			tree = parser.parse();
		} catch (IllegalArgumentException e) {
			PsDebug.warning("syntax error in expression \"" + expression + "\": " + e.getMessage());
			return false;
		}
		// On the first parse every unknown identifier got a 'p' node whose m_param is null; for
		// "x+a*b" with no parameters yet, a and b are added with value 0 and bounds [-10, 10], and
		// the second parse links both. The second parse cannot fail, since the same text already
		// parsed.
		if (!parser.m_newParam.isEmpty()) {
			// New identifiers become parameters, then a second parse finds them all.
			for (int k = 0; k < parser.m_newParam.size(); k++)
				addParameter(parser.m_newParam.elementAt(k), 0.);
			tree = new Parser(expression).parse();
		}
		// Reached only after a successful parse, so the text and its tree always match.
		m_expression[i]	= expression;
		m_tree[i]		= tree;
		return true;
	}
	/** Add a parameter with a default value, or set the default of an existing one. */
	public void addParameter(String name, double value) {
		PuDouble param = getParameter(name);
		if (param == null) {
			param = new PuDouble(name, this);
			m_parameter.addElement(param);
		}
		// The default bounds always include [-10, 10] and are widened to hold the value: 25 gives
		// [-10, 25], 3 keeps [-10, 10].
		param.setDefBounds(Math.min(-10., value), Math.max(10., value), .1, 1.);
		param.setDefValue(value);
		param.init();
	}
	/** Set the value of a parameter, widening its bounds to hold it; the parent is not informed. */
	public void setParameter(String name, double value) {
		PuDouble param = getParameter(name);
		if (param == null)
			PsDebug.warning("unknown parameter " + name);
		else {
			// Bounds only grow: a value of 20 on [-10, 10] gives [-10, 20], while 3 leaves them as
			// they are.
			param.setBounds(Math.min(param.getMin(), value), Math.max(param.getMax(), value));
			param.setValue(value);
		}
	}
	/** Parameter of given name, or null. */
	public PuDouble getParameter(String name) {
		for (int i = 0; i < m_parameter.size(); i++)
			if (m_parameter.elementAt(i).getName().equals(name))
				return m_parameter.elementAt(i);
		return null;
	}
	/** Parameters, each a PuDouble, or null if there are none. */
	public Enumeration<PuDouble> getParameters() {
		// Callers must test for null; there is no empty enumeration.
		return m_parameter.isEmpty() ? null : m_parameter.elements();
	}
	/** Value of the first component of a function without variables. */
	public double eval() {
		// An expression that uses a variable reads past the empty array here and throws
		// ArrayIndexOutOfBoundsException.
		return m_tree[0].eval(NO_VARIABLES);
	}
	/** Value of the first component of a function in one variable. */
	public double eval(double x) {
		return m_tree[0].eval(new double[] {x});
	}
	/** Value of component f at the variables x. */
	public double eval(int f, double[] x) {
		return m_tree[f].eval(x);
	}
	/** Values of all components of a function without variables. */
	public void eval(double[] out) {
		eval(out, NO_VARIABLES);
	}
	/** Values of all components at the variables x. */
	public void eval(double[] out, double[] x) {
		// out needs at least m_numFunctions entries, and x one entry for each variable the
		// expressions use.
		for (int i = 0; i < m_numFunctions; i++)
			out[i] = m_tree[i].eval(x);
	}
	/** Copy with its own parameters. */
	public Object clone() {
		PuFunction f = (PuFunction)super.clone();
		// A new list is set before copy, so the parameters copy adds go to the clone's own list,
		// each with the clone as parent, and not to the original's.
		f.m_parameter = new Vector<PuDouble>();
		f.copy(this);
		return f;
	}
	/** Copy variables, expressions and parameters; parameters of the same name are kept. */
	public void copy(PsObject object) {
		super.copy(object);
		PuFunction f = (PuFunction)object;
		m_numFunctions	= f.m_numFunctions;
		m_variable		= f.m_variable.clone();
		m_expressionDef	= f.m_expressionDef.clone();
		for (int i = 0; i < f.m_parameter.size(); i++) {
			PuDouble p = f.m_parameter.elementAt(i);
			// Parameters missing here are created and then take the state of the other's;
			// parameters only this function has stay as they are.
			if (getParameter(p.getName()) == null)
				addParameter(p.getName(), 0.);
			getParameter(p.getName()).copy(p);
		}
		// New arrays, and a new parse of each expression against this function's variables and
		// parameters, so no tree points at the other function's PuDouble objects.
		m_expression	= new String[m_numFunctions];
		m_tree			= new Node[m_numFunctions];
		for (int i = 0; i < m_numFunctions; i++)
			applyExpression(i, f.m_expression[i]);
		updatePanels(this);
	}
	public String toString() {
		StringBuffer buf = new StringBuffer(super.toString());
		for (int i = 0; i < m_numFunctions; i++)
			buf.append("\nf" + i + " = " + m_expression[i]);
		for (int i = 0; i < m_parameter.size(); i++)
			buf.append("\n" + m_parameter.elementAt(i));
		buf.append("\n");
		return buf.toString();
	}

	/**
	 * Node of a parsed expression: a number, variable, parameter, operator or function.
	 */
	protected static class Node {
		/** One of: n number, x variable, p parameter, + - * / ^ binary, ~ negation, s c e functions. */
		char		m_op;
		/**
		 * m_value is used by 'n' nodes, m_index by 'x' nodes and m_param by 'p' nodes; unary and
		 * function nodes use only m_left, binary ones both children.
		 */
		double		m_value;
		int			m_index;
		PuDouble	m_param;
		Node		m_left, m_right;

		Node(char op, Node left, Node right) {
			m_op	= op;
			m_left	= left;
			m_right	= right;
		}
		/**
		 * Evaluates recursively from the leaves; the default case is the 'e' node. A 'p' node with
		 * a null m_param comes only from a first parse that found new identifiers, and
		 * applyExpression drops that tree.
		 */
		double eval(double[] x) {
			switch (m_op) {
			case 'n': return m_value;
			case 'x': return x[m_index];
			case 'p': return m_param.getValue();
			case '+': return m_left.eval(x) + m_right.eval(x);
			case '-': return m_left.eval(x) - m_right.eval(x);
			case '*': return m_left.eval(x) * m_right.eval(x);
			case '/': return m_left.eval(x) / m_right.eval(x);
			case '^': return Math.pow(m_left.eval(x), m_right.eval(x));
			case '~': return -m_left.eval(x);
			case 's': return Math.sin(m_left.eval(x));
			case 'c': return Math.cos(m_left.eval(x));
			default:  return Math.exp(m_left.eval(x));
			}
		}
	}

	/**
	 * Recursive descent parser of one expression:
	 * sum = product {(+|-) product}, product = unary {(*|/) unary},
	 * unary = -unary | power, power = primary [^ unary],
	 * primary = number | variable | parameter | function(sum) | (sum).
	 * Identifiers that are no variable and no parameter yet are collected in m_newParam.
	 */
	protected class Parser {
		String			m_text;
		/**
		 * Index of the next character not yet consumed.
		 */
		int				m_pos;
		/**
		 * Unknown identifiers in order of first appearance, each stored once.
		 */
		Vector<String>	m_newParam	= new Vector<String>();

		Parser(String text) {
			// A null text parses like an empty one, which fails in primary with "unexpected end",
			// so a null expression is reported and not applied.
			m_text = text == null ? "" : text;
		}
		Node parse() {
			Node node = sum();
			// Text left after a complete sum is an error: in "2e3" the number stops at 'e', and
			// the parse fails here at 'e'.
			if (peek() != 0)
				throw new IllegalArgumentException("unexpected '" + peek() + "' at " + m_pos);
			return node;
		}
		/** Next non-blank character, or 0 at the end. */
		char peek() {
			while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
				m_pos++;
			return m_pos < m_text.length() ? m_text.charAt(m_pos) : 0;
		}
		Node sum() {
			Node node = product();
			// Builds to the left, so "a-b-c" is (a-b)-c.
			for (char c = peek(); c == '+' || c == '-'; c = peek()) {
				m_pos++;
				node = new Node(c, node, product());
			}
			return node;
		}
		Node product() {
			Node node = unary();
			for (char c = peek(); c == '*' || c == '/'; c = peek()) {
				m_pos++;
				node = new Node(c, node, unary());
			}
			return node;
		}
		/**
		 * A minus applies to the whole power after it, so "-x^2" is -(x^2). The exponent is parsed
		 * as unary, so powers group to the right, "2^3^2" being 2^9 = 512, and "2^-1" is accepted.
		 */
		Node unary() {
			if (peek() == '-') {
				m_pos++;
				return new Node('~', unary(), null);
			}
			Node node = primary();
			if (peek() == '^') {
				m_pos++;
				node = new Node('^', node, unary());
			}
			return node;
		}
		Node primary() {
			char c = peek();
			if (c == '(') {
				m_pos++;
				Node node = sum();
				expect(')');
				return node;
			}
			int start = m_pos;
			// Digits and dots are taken together, so "1.2.3" or a lone "." fails in parseDouble
			// and is reported as a bad number.
			if (Character.isDigit(c) || c == '.') {
				while (m_pos < m_text.length() && (Character.isDigit(m_text.charAt(m_pos)) || m_text.charAt(m_pos) == '.'))
					m_pos++;
				Node node = new Node('n', null, null);
				try {
					node.m_value = Double.parseDouble(m_text.substring(start, m_pos));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException("bad number " + m_text.substring(start, m_pos));
				}
				return node;
			}
			// Identifiers start with a letter and continue with letters or digits, so "r1" is one
			// name.
			if (!Character.isLetter(c))
				throw new IllegalArgumentException(c == 0 ? "unexpected end" : "unexpected '" + c + "' at " + m_pos);
			while (m_pos < m_text.length() && Character.isLetterOrDigit(m_text.charAt(m_pos)))
				m_pos++;
			String name = m_text.substring(start, m_pos);
			// A name followed by '(' must be sin, cos or exp, so "a(2)" is an error; "sin" without
			// '(' is read as a variable or parameter name.
			if (peek() == '(') {
				int k = java.util.Arrays.asList("sin", "cos", "exp").indexOf(name);
				if (k < 0)
					throw new IllegalArgumentException("unknown function " + name);
				m_pos++;
				// The position of the name in the list picks the node code: sin gives 's', cos
				// 'c', exp 'e'.
				Node node = new Node("sce".charAt(k), sum(), null);
				expect(')');
				return node;
			}
			// Variables are checked before parameters, so a name that is both is read from x.
			for (int i = 0; i < m_variable.length; i++) {
				if (m_variable[i].equals(name)) {
					Node node = new Node('x', null, null);
					node.m_index = i;
					return node;
				}
			}
			// For a new name m_param stays null here; applyExpression parses again after creating
			// the parameter.
			Node node = new Node('p', null, null);
			node.m_param = getParameter(name);
			if (node.m_param == null && !m_newParam.contains(name))
				m_newParam.addElement(name);
			return node;
		}
		/**
		 * Consumes c, or throws so applyExpression reports the error.
		 */
		void expect(char c) {
			if (peek() != c)
				throw new IllegalArgumentException("missing '" + c + "' at " + m_pos);
			m_pos++;
		}
	}
}

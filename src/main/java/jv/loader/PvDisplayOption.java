/*
 * Collects what an exporter needs to rebuild a view: background, window size, a BitSet of option
 * flags, and lists of lights and cameras addressed by the index their add method returned. Lights
 * and cameras copy the given vectors on entry, and the getters copy them on exit, so neither side
 * shares vectors with the other. getCameraMatrix derives an orthonormal camera frame from
 * position, interest, up vector and roll.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.util.BitSet;
import java.util.Vector;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * View state of a display as read by an export: background colour, window size, option
 * flags, light sources and cameras. It is filled by the caller of the export. Getters of
 * vectors and matrices return new copies, so callers may change them.
 */
public class PvDisplayOption {
	protected Color			m_backgroundColor	= Color.white;
	/**
	 * Used until the caller sets a size; setWindowSize stores a copy, so later changes to the
	 * caller's Dimension are not seen.
	 */
	protected Dimension		m_windowSize		= new Dimension(400, 400);
	/** Option flags by index, e.g. 12 bounding box of all geometries, 27 floor plane. */
	protected BitSet		m_option			= new BitSet();
	/**
	 * Indices into these lists are the values returned by addLight and addCamera; elementAt throws
	 * ArrayIndexOutOfBoundsException for an index outside them.
	 */
	protected Vector<Light>	m_light				= new Vector<Light>();
	protected Vector<Camera>	m_camera			= new Vector<Camera>();
	/** Projection of the current camera. */
	protected int			m_currentCamera;

	/** Light source. */
	protected static class Light {
		String		m_name;
		/** Type, 0 ambient, 1 directional, 2 point, 3 spot. */
		int			m_type;
		PdVector	m_position;
		PdVector	m_interest;
		/** Reference frame, 1 if the light follows the camera. */
		int			m_reference;
		Color		m_color;
		double		m_intensity;
		boolean		m_bHighlight	= true;
		/**
		 * Spot cone settings, zero until setLightSpot is called.
		 */
		double		m_falloff;
		double		m_angle;
		double		m_corona;
	}
	/** Camera looking from its position at its interest point. */
	protected static class Camera {
		int			m_projection;
		PdVector	m_position;
		PdVector	m_interest;
		/**
		 * Need not be orthogonal to the viewing direction; getCameraMatrix works on a copy made
		 * perpendicular to it.
		 */
		PdVector	m_upVector;
		/** Field of view, 0 for an orthographic projection. */
		double		m_fov;
		/** Rotation in degrees of the up vector about the viewing direction. */
		double		m_roll;
	}

	public Color getBackgroundColor() {
		return m_backgroundColor;
	}
	public void setBackgroundColor(Color color) {
		m_backgroundColor = color;
	}
	/** Size of the display window in pixels. */
	public Dimension getWindowSize() {
		return new Dimension(m_windowSize);
	}
	public void setWindowSize(Dimension size) {
		m_windowSize = new Dimension(size);
	}
	public boolean getOption(int option) {
		// An index never set reads as false; a negative index throws IndexOutOfBoundsException.
		return m_option.get(option);
	}
	public void setOption(int option, boolean flag) {
		m_option.set(option, flag);
	}

	/**
	 * Add a light source, highlighting and fixed in the scene.
	 * @param type 0 ambient, 1 directional, 2 point, 3 spot
	 * @return index of the light
	 */
	public int addLight(String name, int type, PdVector position, PdVector interest, Color color, double intensity) {
		// A new light starts with reference 0 (fixed in the scene), highlight on and zero spot
		// settings.
		Light light = new Light();
		light.m_name = name;
		light.m_type = type;
		light.m_position = PdVector.copyNew(position);
		light.m_interest = PdVector.copyNew(interest);
		light.m_color = color;
		light.m_intensity = intensity;
		m_light.addElement(light);
		return m_light.size()-1;
	}
	public int getNumLights() {
		return m_light.size();
	}
	public String getLightName(int i) {
		return m_light.elementAt(i).m_name;
	}
	public int getLightType(int i) {
		return m_light.elementAt(i).m_type;
	}
	public PdVector getLightPosition(int i) {
		return PdVector.copyNew(m_light.elementAt(i).m_position);
	}
	public PdVector getLightInterest(int i) {
		return PdVector.copyNew(m_light.elementAt(i).m_interest);
	}
	/** Reference frame of a light, 1 if it follows the camera, 0 if fixed in the scene. */
	public int getLightReference(int i) {
		return m_light.elementAt(i).m_reference;
	}
	public void setLightReference(int i, int reference) {
		m_light.elementAt(i).m_reference = reference;
	}
	public Color getLightColor(int i) {
		// The Color is returned as stored; java.awt.Color instances cannot be changed, so no copy
		// is needed.
		return m_light.elementAt(i).m_color;
	}
	public double getLightIntensity(int i) {
		return m_light.elementAt(i).m_intensity;
	}
	/** True if the light causes specular highlights. */
	public boolean isLightHighlight(int i) {
		return m_light.elementAt(i).m_bHighlight;
	}
	public void setLightHighlight(int i, boolean flag) {
		m_light.elementAt(i).m_bHighlight = flag;
	}
	/** Set the cone of a spot light: falloff angle, angle of full intensity and tightness. */
	public void setLightSpot(int i, double falloff, double angle, double corona) {
		Light light = m_light.elementAt(i);
		light.m_falloff = falloff;
		light.m_angle = angle;
		light.m_corona = corona;
	}
	public double getLightFalloff(int i) {
		return m_light.elementAt(i).m_falloff;
	}
	public double getLightAngle(int i) {
		return m_light.elementAt(i).m_angle;
	}
	public double getLightCorona(int i) {
		return m_light.elementAt(i).m_corona;
	}

	/**
	 * Add a camera.
	 * @param projection projection which identifies the camera, see getCurrentCamera()
	 * @param fov field of view, 0 for an orthographic projection
	 * @return index of the camera
	 */
	public int addCamera(int projection, PdVector position, PdVector interest, PdVector upVector, double fov) {
		Camera cam = new Camera();
		cam.m_projection = projection;
		cam.m_position = PdVector.copyNew(position);
		cam.m_interest = PdVector.copyNew(interest);
		cam.m_upVector = PdVector.copyNew(upVector);
		cam.m_fov = fov;
		m_camera.addElement(cam);
		// Cameras with equal projection may both be added; nothing here checks for duplicates.
		return m_camera.size()-1;
	}
	public int getNumCameras() {
		return m_camera.size();
	}
	/** Projection of the current camera; the camera with this projection is the current one. */
	public int getCurrentCamera() {
		return m_currentCamera;
	}
	public void setCurrentCamera(int projection) {
		// Stores a projection, not a list index; a caller finds the current camera by comparing
		// getCameraProjection(i) with this value.
		m_currentCamera = projection;
	}
	public int getCameraProjection(int i) {
		return m_camera.elementAt(i).m_projection;
	}
	public PdVector getCameraPosition(int i) {
		return PdVector.copyNew(m_camera.elementAt(i).m_position);
	}
	public PdVector getCameraInterest(int i) {
		return PdVector.copyNew(m_camera.elementAt(i).m_interest);
	}
	public double getCameraFieldOfView(int i) {
		return m_camera.elementAt(i).m_fov;
	}
	/** Set the rotation in degrees of the up vector about the viewing direction. */
	public void setCameraRoll(int i, double roll) {
		m_camera.elementAt(i).m_roll = roll;
	}
	/**
	 * Orthonormal frame of a camera: row 0 points right, row 1 up (rolled about the viewing
	 * direction), row 2 along the viewing direction from the position to the interest.
	 */
	public PdMatrix getCameraMatrix(int i) {
		Camera cam = m_camera.elementAt(i);
		// Viewing direction from position to interest, scaled to unit length.
		PdVector dir = PdVector.subNew(cam.m_interest, cam.m_position);
		dir.normalize();
		PdVector up = PdVector.copyNew(cam.m_upVector);
		// The copy of the up vector is made perpendicular to dir and then scaled to unit length,
		// so dir, up and right form an orthonormal frame.
		up.orthogonalize(dir);
		up.normalize();
		// Example: position (0,0,5), interest (0,0,0) and up (0,1,0) give dir (0,0,-1) and right =
		// dir × up = (1,0,0).
		PdVector right = PdVector.crossNew(dir, up);
		double roll = Math.toRadians(cam.m_roll);
		PdMatrix mat = new PdMatrix(3);
		// Rows 0 and 1 rotate right and up by the roll within their plane; with a roll of 90
		// degrees and the example above, row 0 is (0,-1,0) and row 1 is (1,0,0).
		mat.m_data[0] = PdVector.blendNew(Math.cos(roll), right, -Math.sin(roll), up).m_data;
		mat.m_data[1] = PdVector.blendNew(Math.cos(roll), up, Math.sin(roll), right).m_data;
		// Row 2 is the array of dir itself, which is local to this call.
		mat.m_data[2] = dir.m_data;
		return mat;
	}
}

package jvx.imageDisplay;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class is a wrapper for java.awt.Image objects. 
 * <p>
 * This class if the basis for the class PiImageDisplay and derives classes
 * that are used to display data on PiImageDisplays. Look into this class
 * for an example on how to override methods.
 * <p>
 * In general, creating an Image is awkward: Methods only get parameters as 
 * Image argument and hence Image must be created instance of this class. 
 * Then repeatedly the method compute must be called to create the image.
 * Then call computeColors to make image visible.
 *
 * see PsObject, PiImageDisplay, 
 */
public abstract class  PiImageSource extends PsObject{

	/**
	 * the image created
	 */
	protected Image				m_image;					

	/**
	 * image height in pixel
	 */
	protected int m_imageHeight;					

	/**
	 * image width in pixel
	 */
	protected int m_imageWidth;						

	/**
	 * pixel values of the image, read by the memory image source.
	 */
	protected PiVector 			m_pix;						

	/**
	 * size of pixel block that is filled at a time
	 */
	protected PuInteger 		m_blockSize;			

	/**
	 * Pixel source for Images to get last image again
	 */
	private MemoryImageSource	m_mis;							

	/**
	 * corner values to cartesian coordinates (minX, minY, maxX, maxY).
	 */
	protected PdVector m_domainBounds;						

	/**
	 * last position computed image was at (top left position).
	 */
	protected PdVector	m_currentPosition;					
	/**
	 * Constructor 
	 */
	public PiImageSource() {
		setName("Image Source");
		m_pix					= new PiVector();
		m_blockSize 	= new PuInteger("Block Size", this);
		m_domainBounds= new PdVector(-1., -1., 1., 1.);
		m_currentPosition= new PdVector(0., 0.);
    
		// The class is abstract, so this test never holds; subclasses must call init() themselves.
		if (getClass() == PiImageSource.class) init();
	}

	/**
	 * Initialize image and pixels.
	 */
	public void init() {
		super.init();
		m_pix.setSize(0);
		m_imageWidth 	= 0;		
		m_imageHeight = 0;
		m_image				= null;
		m_blockSize.setDefBounds(1, 10, 1, 2);
		m_blockSize.setDefValue(1);
		m_blockSize.init();
	}

	public boolean update(Object event) {
		 // recompute image when block size has changed
		if (event == m_blockSize){
			// A block size change recomputes the image, then forwards this object instead of the
			// block size event.
			compute();
			return super.update(this);
		} else return super.update(event);
	}

  /**
   * Set size of image and resize pixel array accordingly.
   * If size has not changed by the new values does nothing.
   * @param imageWidth Width of image.
   * @param imageHeight Height of image.
   * @return true if size has been changed or false if old size has been kept.
   */
	protected boolean setImageSize(int imageWidth, int imageHeight){
		// Non-positive or unchanged sizes are refused, so the pixel array is resized only on a
		// real change.
		if (imageWidth <= 0 ||
		    imageHeight<= 0	||
			 (imageWidth == m_imageWidth && imageHeight == m_imageHeight))
			return false;
		m_imageWidth	= imageWidth;
		m_imageHeight	= imageHeight;
		m_pix.setSize(m_imageWidth*m_imageHeight);
		return true;
	}
   /**
   	* Get current image, can be used for drawImage calls.
   	*/
	public Image getImage(){
		return m_image;
	} 
	/**
	 * Create image of specified size using the passed component. 
   * The image can later on be accessed with getImage.
   * If size has not changed by the new values does nothing.
   * @param c Component from which to create an image. If none,
   * 	the default toolkit is used.
   * @param newWidth Width of image to create.
   * @param newHeight Height of image to create.
   * @return created image, or current image if no image was created.
   */
	public Image createImage(Component c, int newWidth, int newHeight){
		// An unchanged or invalid size returns the existing image, which is null if none was
		// created yet.
		if (!setImageSize(newWidth, newHeight)) return m_image;
		m_mis=new MemoryImageSource(m_imageWidth, m_imageHeight,
			m_pix.m_data, 0, m_imageWidth);
		// MemoryImageSource ignores newPixels unless it is animated, and refreshImage relies on
		// newPixels.
		m_mis.setAnimated(true);
		if (c != null)	m_image=c.createImage(m_mis);
		else						m_image=Toolkit.getDefaultToolkit().createImage(m_mis);
		return m_image;
	}
	
  /**
   * After changing pixels call this method to refresh image..
   */
	protected void refreshImage(){
		// Returns before any image size has been set.
		if (m_imageWidth <= 0 || m_imageHeight<= 0) return;
		m_mis.newPixels(0, 0, m_imageWidth, m_imageHeight);
	}
	
	/**
	 * Compute image. Creates or calls refresh on each call of this method
	 * a new color Image in progressive mode.
	 */
	public abstract void compute(); 

	/**
	 * Computes new colors to the current images. If there are many images create
	 * an array of values and call refreshImage for all images. If there is one image
	 * you can call the method computeColors (whict by default just calls refreshImage).
	 */
	public void	computeColors() { 
		refreshImage();
	}

	/**
	 * Get image position for a certain point in the plane. The plane 
	 * is scaled according to the domain bounds.
	 * @param worldX x coordinate of point in plane.
	 * @param worldY y coordinate of point in plane.
	 * @return Integer of position of image on the line position of image.
	 * 		If point is outside domain bounds then -1 is returned.
	 */
	public int getImagePosition(double worldX, double worldY) {
		double minX = m_domainBounds.m_data[0];
		double maxX = m_domainBounds.m_data[2];
		double minY = m_domainBounds.m_data[1];
		double maxY = m_domainBounds.m_data[3];
		// Bounds are inclusive, so points on the domain edge map to edge pixels.
		if (worldX < minX || worldX > maxX) return -1;
		if (worldY < minY || worldY > maxY) return -1;
		double domainWidth	= maxX - minX;
		double domainHeight	= maxY - minY;
		
		// This rounds to the nearest pixel. Example: width 101, domain -1..1 and x 0 give
		// 100*1/2+0.5 = 50.5, so column 50.
		int imageX = (int) ((m_imageWidth - 1)* (worldX - minX)/domainWidth + 0.5);
		int imageY = (int) ((m_imageHeight - 1)* (worldY - minY)/domainHeight + 0.5);
		// The index is row-major, matching the scan size m_imageWidth given to the memory image
		// source.
		int pos= imageY*m_imageWidth + imageX;
		
		if (pos>=0 && pos< m_pix.m_data.length) return pos;
		else	return -1;
	}
	/**
	 * Get domain position for a certain point in the plane. The plane 
	 * is scaled according to the domain bounds.
	 * @param  imagePos coordinate in image.
	 * @return Vector of x,y-position of image.
	 */
	public PdVector getDomainPosition(Point imagePos) {
		double minX = m_domainBounds.m_data[0];
		double maxX = m_domainBounds.m_data[2];
		double minY = m_domainBounds.m_data[1];
		double maxY = m_domainBounds.m_data[3];
		
		double domainWidth	= maxX - minX;
		double domainHeight	= maxY - minY;
		// This is the inverse of getImagePosition without rounding. An image width or height of 1
		// divides by zero and yields infinite or NaN coordinates.
		double worldX = minX + domainWidth * imagePos.x/(m_imageWidth - 1.);
		double worldY = minY + domainHeight * imagePos.y/(m_imageHeight - 1.);
		return new PdVector(worldX, worldY);
	}

	/*
	 *  Class Member Access and Editing
	 */

	/**
	 * Get corner coordinates of rectangular mapping from pixel values to object
	 * coordinates.
	 */
	public PdVector	getDomainBounds() {
		// This returns the internal vector itself, so a caller's changes alter the mapping.
		return	m_domainBounds;
	}
	/**
	 * Set corner coordinates of rectangular mapping from pixel values to object
	 * coordinates.
	 */
	public void setDomainBounds(PdVector bounds) {
		if (bounds == null || bounds.getSize() != 4) {
			 PsDebug.warning("missing domain bounds vector or size != 4."); 
			 return;
		}
		m_domainBounds.copy(bounds);
	}    
	/**
	 * Set corner coordinates of rectangular mapping from pixel values to object
	 * coordinates.
	 */
	public void setDomainBounds(double bounds[]) {
		if (bounds == null || bounds.length != 4) {
			PsDebug.warning("missing domain bounds vector or size != 4."); 
			return;
		}
		m_domainBounds.set(bounds);
	}    
	/**
	 * Set corner coordinates of rectangular mapping from pixel values to object
	 * coordinates.
	 */
	public void setDomainBounds(double minX, double minY, double maxX, double maxY) {
		m_domainBounds.set(minX, minY, maxX, maxY);
	}    

	/**
	 * Get size of blocks of pixels that are filled at each call.
	 */
	public int getBlockSize() {
		return	m_blockSize.getValue();
	}
	/**
	 * Set size of blocks of pixels that are filled at each call.
	 */
	public void setBlockSize(int blockSize) {
		m_blockSize.setValue(blockSize);
	}

} // end of class PiImageSource

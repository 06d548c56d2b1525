/*
 * Turns the visible surfaces of a list of sources into U3D blocks and streams them behind a
 * header. write fills two lists in writing order: declarations (node chains for the group, the
 * view, the lights and one model per surface, then mesh chains, then light, view, shader and
 * material resources, then texture chains) and continuations (a priority update, then each base
 * mesh followed by its image). Blocks refer to each other by name, so one surface's model, mesh,
 * shader, material and texture share a name. All block sizes are computed before the header totals
 * are summed and anything is written.
 */
package jvx.loader;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;

import jv.geom.PgElementSet;
import jv.loader.PgAbstractLoader;
import jv.loader.PvDisplayOption;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Exporter of the visible element sets, with the lights and the current camera of the display
 * option, into one U3D stream (ECMA-363), e.g. for the 3D annotation of a PDF page. Each surface
 * is triangulated and written as a base mesh with its vertex normals, its element or vertex
 * colours or its texture, one shading and one material.
 */
public class PgU3dLoader extends PgAbstractLoader {

	/**
	 * Write the element sets among the sources, with the lights and the current camera of the
	 * display option, as U3D file. The stream is flushed, not closed.
	 * @return false if the list of sources is empty
	 */
	public boolean write(OutputStream out, PgJvxSrc[] srce) throws IOException {
		// Null and empty lists both end here, before anything reaches the stream.
		if (srce == null || srce.length == 0) {
			PsDebug.warning("missing geometry");
			return false;
		}
		PvDisplayOption dopt = getDisplayOption();
		// Resources are kept in their own list because they must follow all node and mesh chains,
		// though they are made together with their nodes in the loops below.
		Vector<PsU3dBlock> decl = new Vector<PsU3dBlock>();
		Vector<PsU3dBlock> cont = new Vector<PsU3dBlock>();
		Vector<PsU3dBlock> resources = new Vector<PsU3dBlock>();

		// All models hang below this group node, which hangs below the world.
		PsU3dGroupNodeBlock group = new PsU3dGroupNodeBlock();
		group.m_name = "Group";
		group.setNumParents(1);
		group.m_parentNodeName[0] = "";
		// The unit axes with a zero origin make the identity transform.
		setFrame(group.m_parentNodeTransform[0], new PdVector(1., 0., 0.), new PdVector(0., 1., 0.),
			new PdVector(0., 0., 1.), new PdVector(3));
		// newChain sizes the node right away; the order of additions to decl is the order of
		// writing.
		decl.add(newChain(group.m_name, 0, group));

		// Current camera, the one whose projection is the current one.
		int cam = 0;
		// Projections are compared by reference, and the first camera whose projection is the
		// current one is taken.
		while (cam < dopt.getNumCameras() && dopt.getCurrentCamera() != dopt.getCameraProjection(cam))
			cam++;
		PdVector camPos = dopt.getCameraPosition(cam);
		PdVector camInt = dopt.getCameraInterest(cam);
		PdMatrix camFrame = dopt.getCameraMatrix(cam);
		// dist scales the clip planes and the orthographic height; e.g. a distance of 10 gives
		// near 0.1 and far 1000.
		double dist = PdVector.dist(camPos, camInt);
		PsU3dViewNodeBlock view = new PsU3dViewNodeBlock();
		view.m_name = view.m_resourceName = "View";
		view.setNumParents(1);
		view.m_parentNodeName[0] = "";
		// A U3D view looks along its negative z axis.
		PdVector back = camFrame.getRow(2);
		back.multScalar(-1.);
		// Rows 0 and 1 of the camera matrix become the view's x and y axes and the negated row 2
		// its z axis, placed at the camera position.
		setFrame(view.m_parentNodeTransform[0], camFrame.getRow(0), camFrame.getRow(1), back, camPos);
		view.m_viewNearClip = (float)(dist/100.);
		view.m_viewFarClip = (float)(dist*100.);
		double fov = dopt.getCameraFieldOfView(cam);
		// An exact zero field of view takes the branch that sets an orthographic height equal to
		// the camera distance; any other value sets a projection angle in degrees instead.
		if (fov == 0.) {
			view.m_viewNodeAttributes = 0x2;
			view.m_viewOrthographicHeight = (float)dist;
		} else
			view.m_viewProjection = (float)Math.toDegrees(2.*Math.atan(0.9*fov));
		view.m_viewPortWidth = dopt.getWindowSize().width;
		view.m_viewPortHeight = dopt.getWindowSize().height;
		decl.add(newChain(view.m_name, 0, view));

		PsU3dViewResourceBlock viewRes = new PsU3dViewResourceBlock();
		viewRes.m_name = view.m_resourceName;
		viewRes.m_passCount = 1;
		viewRes.m_rootNodeName = new String[] {""};
		viewRes.m_renderAttributes = new int[1];
		viewRes.m_fogMode = new int[1];
		// The chained assignments let the three fog colour fields, and likewise alpha, near and
		// far, share one zero-filled array of length one each.
		viewRes.m_fogColorRed = viewRes.m_fogColorGreen = viewRes.m_fogColorBlue = new float[1];
		viewRes.m_fogColorAlpha = viewRes.m_fogNearValue = viewRes.m_fogFarValue = new float[1];

		for (int i=0; i<dopt.getNumLights(); i++) {
			PdVector pos = dopt.getLightPosition(i);
			PdVector inter = dopt.getLightInterest(i);
			// Lights with reference 1 follow the camera.
			if (dopt.getLightReference(i) == 1) {
				// Following the camera means using its position and interest instead of the
				// light's own.
				pos = camPos;
				inter = camInt;
			}
			// A U3D light shines along its negative z axis; x and y complete any frame.
			PdVector z = PdVector.subNew(pos, inter);
			z.normalize();
			// The fixed vector only needs to be off the z direction; after its z part is removed
			// and it is normalized, y is orthogonal to z, and y cross z gives x, so x, y, z form a
			// right-handed unit frame.
			PdVector y = new PdVector(Math.PI, Math.E, 1.);
			y.orthogonalize(z);
			y.normalize();
			PsU3dLightNodeBlock light = new PsU3dLightNodeBlock(0);
			// The index keeps light names apart, and node and resource share the name so the node
			// finds its resource.
			light.m_name = light.m_resourceName = "Light"+i;
			light.setNumParents(1);
			light.m_parentNodeName[0] = "";
			setFrame(light.m_parentNodeTransform[0], PdVector.crossNew(y, z), y, z, pos);
			decl.add(newChain(light.m_name, 0, light));

			PsU3dLightResourceBlock res = new PsU3dLightResourceBlock();
			res.m_name = light.m_resourceName;
			// Enabled, with specular highlights if the light has them.
			res.m_attributes = dopt.isLightHighlight(i) ? 0x3 : 0x1;
			res.m_lightType = dopt.getLightType(i);
			Color col = dopt.getLightColor(i);
			// Channels go from 0..255 to 0..1, e.g. 255 gives 1.0 and 128 about 0.502.
			res.m_colorRed = col.getRed()/255.f;
			res.m_colorGreen = col.getGreen()/255.f;
			res.m_colorBlue = col.getBlue()/255.f;
			res.m_lightAttenuationConstantFactor = 1.f;
			res.m_lightSpotAngle = (float)dopt.getLightAngle(i);
			res.m_lightIntensity = (float)dopt.getLightIntensity(i);
			resources.add(res);
		}
		// Light resources thus come before the view resource in the stream.
		resources.add(viewRes);

		Vector<PsU3dBlock> meshChains = new Vector<PsU3dBlock>();
		Vector<PsU3dBlock> textureChains = new Vector<PsU3dBlock>();
		for (int i=0; i<srce.length; i++) {
			// Hidden sources and sources whose type is not 33 are skipped without a warning.
			if (!srce[i].isVisible() || srce[i].getType() != 33)
				continue;
			PgElementSet es = new PgElementSet(3);
			es.setJvx(srce[i]);
			// Triangulating first makes every element a triangle, which the three-corner index
			// arrays below assume.
			PgElementSet.triangulate(es);
			// Model node, model resource, shader, material and texture share the name; they live
			// in separate name spaces.
			String name = es.getName()+"_"+i;

			PsU3dTextureDeclarationBlock tex = null;
			PsU3dTextureContinuationBlock image = null;
			String imageName = es.getTextureImageName();
			if (imageName != null && es.hasVertexTextures() && es.isShowingVertexTexture()) {
				BufferedImage img = ImageIO.read(new File(imageName));
				tex = new PsU3dTextureDeclarationBlock();
				// The texture takes the surface name, which the shader refers to below; the index
				// suffix in the name keeps sources with equal names apart, e.g. two sets named
				// Sphere at positions 1 and 4 give Sphere_1 and Sphere_4.
				tex.m_name = name;
				tex.m_textureWidth = img.getWidth();
				tex.m_textureHeight = img.getHeight();
				// Red, green and blue, plus alpha if the image has it.
				tex.m_textureImageType = img.getColorModel().hasAlpha() ? 0x0F : 0x0E;
				tex.m_continuationImageCount = 1;
				// Compression 1 is JPEG, 2 is PNG.
				tex.m_compressionType = new int[] {imageName.toLowerCase().endsWith(".png") ? 2 : 1};
				tex.m_textureImageChannels = new int[] {tex.m_textureImageType};
				tex.m_continuationImageAttributes = new int[1];
				image = new PsU3dTextureContinuationBlock();
				image.m_name = name;
				// The file's bytes become the image data as they are, so the extension test above
				// must match the real image format.
				image.m_imageData = Files.readAllBytes(new File(imageName).toPath());
				// The byte count is taken from the data read, so the two always agree.
				tex.m_imageDataByteCount = new int[] {image.m_imageData.length};
				textureChains.add(newChain(name, 2, tex));
			}

			PsU3dMeshDeclarationBlock mesh = new PsU3dMeshDeclarationBlock();
			PsU3dBaseMeshContinuationBlock base = new PsU3dBaseMeshContinuationBlock();
			mesh.m_name = base.m_name = name;
			int numVert = es.getNumVertices();
			int numElem = es.getNumElements();
			mesh.m_faceCount = base.m_faceCount = numElem;
			mesh.m_positionCount = base.m_positionCount = numVert;
			mesh.m_minimumResolution = mesh.m_maximumResolution = numVert;
			mesh.m_positionQualityFactor = mesh.m_normalQualityFactor = mesh.m_textureCoordQualityFactor = 1000;
			mesh.m_positionInverseQuant = mesh.m_normalInverseQuant = mesh.m_textureCoordInverseQuant = 1.f;
			mesh.m_diffuseColorInverseQuant = mesh.m_specularColorInverseQuant = mesh.m_normalCreaseParameter = 1.f;
			mesh.m_shadingCount = 1;
			mesh.m_shadingAttributes = new int[1];
			// mesh and base share this one array with one entry for the single shading: one
			// texture layer with a texture, none without.
			mesh.m_textureLayerCount = base.m_textureLayerCount = new int[] {tex == null ? 0 : 1};
			mesh.m_textureCoordDimensions = new int[][] {{2}};
			mesh.m_originalShadingID = new int[1];
			// The zero-filled ids put every face on shading 0, the only one declared.
			base.m_baseShadingID = new int[numElem];
			base.m_bUseSpecularColor = new boolean[1];
			base.m_bUseDiffuseColor = new boolean[1];

			base.m_basePosition = new float[numVert][];
			for (int v=0; v<numVert; v++)
				base.m_basePosition[v] = toFloat(es.getVertex(v), 3);
			// Normals, when present, come one per vertex; the normal index reuses the position
			// index further down.
			base.m_bHasVertexNormals = es.hasVertexNormals();
			if (base.m_bHasVertexNormals) {
				mesh.m_normalCount = base.m_normalCount = numVert;
				base.m_baseNormal = new float[numVert][];
				for (int v=0; v<numVert; v++)
					base.m_baseNormal[v] = toFloat(es.getVertexNormal(v), 3);
			} else
				mesh.m_meshAttributes = 0x1;
			if (tex != null) {
				// Texture coordinates come one per vertex, each padded by toFloat to four floats.
				mesh.m_textureCoordCount = base.m_textureCoordCount = numVert;
				base.m_textureCoord = new float[numVert][];
				for (int v=0; v<numVert; v++)
					base.m_textureCoord[v] = toFloat(es.getVertexTexture(v), 4);
			}
			// Element colours, or vertex colours if elements take them from their vertices.
			boolean fromVert = es.isShowingElementColorFromVertices();
			// fromVert decides both which colour array is read and, below, how faces index into
			// it.
			Color[] col = fromVert ? es.getVertexColors() : es.getElementColors();
			// Colours are written only without a texture, while element colours are shown and the
			// array exists; otherwise no diffuse colours are filled in.
			if (tex == null && es.isShowingElementColors() && col != null) {
				mesh.m_shadingAttributes[0] = 0x1;
				base.m_bUseDiffuseColor[0] = true;
				mesh.m_diffuseColorCount = base.m_diffuseColorCount = fromVert ? numVert : numElem;
				base.m_diffuseColor = new float[base.m_diffuseColorCount][];
				// getRGBComponents gives red, green, blue and alpha in 0..1, four floats per
				// colour.
				for (int c=0; c<base.m_diffuseColorCount; c++)
					base.m_diffuseColor[c] = col[c].getRGBComponents(null);
			}
			base.m_basePositionIndex = new int[numElem][];
			// Each face lists one colour index per corner, the corner's vertex with vertex colours
			// and else the face itself; e.g. face 5 with vertices 2, 7, 9 gets 2, 7, 9 or 5, 5, 5.
			base.m_baseDiffuseColorIndex = new int[numElem][3];
			base.m_baseTextureCoordIndex = new int[numElem][3][1];
			for (int f=0; f<numElem; f++) {
				// The element's own int array is stored, not copied, so it must stay unchanged
				// until the stream is written.
				base.m_basePositionIndex[f] = es.getElement(f).m_data;
				for (int k=0; k<3; k++) {
					base.m_baseDiffuseColorIndex[f][k] = fromVert ? base.m_basePositionIndex[f][k] : f;
					base.m_baseTextureCoordIndex[f][k][0] = base.m_basePositionIndex[f][k];
				}
			}
			// Normals are per vertex too, so the same index arrays serve for them.
			base.m_baseNormalIndex = base.m_basePositionIndex;

			PsU3dModelNodeBlock model = new PsU3dModelNodeBlock();
			model.m_name = model.m_resourceName = name;
			model.setNumParents(1);
			model.m_parentNodeName[0] = group.m_name;
			setFrame(model.m_parentNodeTransform[0], new PdVector(1., 0., 0.), new PdVector(0., 1., 0.),
				new PdVector(0., 0., 1.), new PdVector(3));
			PsU3dShadingModifierBlock shading = new PsU3dShadingModifierBlock();
			shading.m_name = name;
			// The shading modifier sits at index 1 of the model's chain, after the model node, and
			// names the shader by the surface name.
			shading.m_chainIndex = 1;
			shading.m_attributes = 0x1;
			shading.m_shaderListCount = 1;
			shading.m_shaderCount = new int[] {1};
			shading.m_shaderName = new String[][] {{name}};
			decl.add(newChain(name, 0, model, shading));
			meshChains.add(newChain(name, 1, mesh));

			PsU3dLitTextureShaderBlock shader = new PsU3dLitTextureShaderBlock();
			shader.m_name = shader.m_materialName = name;
			if (tex != null) {
				shader.m_shaderChannels = 1;
				shader.m_textureName = new String[] {name};
				shader.m_textureIntensity = new float[] {1.f};
				shader.m_blendFunction = new int[1];
				shader.m_blendSource = new int[1];
				shader.m_blendConstant = new float[] {1.f};
				shader.m_textureMode = new int[1];
				shader.m_textureTransformMatrix = new float[1][4][4];
				shader.m_textureWrapMatrix = new float[1][4][4];
				for (int k=0; k<4; k++)
					shader.m_textureTransformMatrix[0][k][k] = shader.m_textureWrapMatrix[0][k][k] = 1.f;
				// Repeat in both directions.
				shader.m_textureRepeat = new int[] {3};
			}
			PsU3dMaterialResourceBlock material = new PsU3dMaterialResourceBlock();
			material.m_name = name;
			// Ambient and diffuse both take the global element colour; its alpha is not used.
			float[] rgb = es.getGlobalElementColor().getRGBColorComponents(null);
			material.m_ambientRed = material.m_diffuseRed = rgb[0];
			material.m_ambientGreen = material.m_diffuseGreen = rgb[1];
			material.m_ambientBlue = material.m_diffuseBlue = rgb[2];
			// Opacity is one minus the transparency only while transparency is shown; e.g. 0.3
			// gives 0.7, and unshown transparency gives 1.
			material.m_opacity = (float)(1.-(es.isShowingTransparency() ? es.getTransparency() : 0.));
			resources.add(shader);
			resources.add(material);

			// Each base mesh is followed by its image, so continuations keep the order of the
			// surfaces.
			cont.add(base);
			if (image != null)
				cont.add(image);
		}
		// Appending in this order puts all node chains first, then mesh chains, resources and
		// texture chains.
		decl.addAll(meshChains);
		decl.addAll(resources);
		decl.addAll(textureChains);
		// Continuations come after all declarations.
		PsU3dPriorityUpdateBlock priority = new PsU3dPriorityUpdateBlock();
		priority.m_newPriority = 0x100;
		// Index 0 puts the priority update ahead of every continuation.
		cont.add(0, priority);

		PsU3dHeaderBlock header = new PsU3dHeaderBlock();
		// The header's own size is computed first because the declaration size counts it too; e.g.
		// a 36-byte header with 1000 bytes of declarations gives 1036, and 5000 bytes of
		// continuations make a file size of 6036.
		header.computeSize();
		header.m_declarationSize = header.getSize();
		for (int i=0; i<decl.size(); i++) {
			decl.get(i).computeSize();
			header.m_declarationSize += decl.get(i).getSize();
		}
		header.m_fileSize = header.m_declarationSize;
		for (int i=0; i<cont.size(); i++) {
			cont.get(i).computeSize();
			header.m_fileSize += cont.get(i).getSize();
		}

		// The wrapper is flushed at the end but never closed, so out stays open for the caller.
		DataOutputStream dos = new DataOutputStream(out);
		header.write(dos);
		for (int i=0; i<decl.size(); i++)
			decl.get(i).write(dos);
		for (int i=0; i<cont.size(); i++)
			cont.get(i).write(dos);
		dos.flush();
		return true;
	}

	/**
	 * New modifier chain holding the given blocks, after computing their sizes.
	 * @param type	0 node, 1 model resource, 2 texture resource
	 */
	private static PsU3dModifierChainBlock newChain(String name, int type, PsU3dBlock... blocks) {
		// Modifier sizes are computed here, before the chain itself is sized in write.
		PsU3dModifierChainBlock chain = new PsU3dModifierChainBlock();
		chain.m_name = name;
		chain.m_type = type;
		chain.setNumModifiers(blocks.length);
		for (int i=0; i<blocks.length; i++) {
			blocks[i].computeSize();
			chain.m_modifierDeclaration[i] = blocks[i];
		}
		return chain;
	}

	/** Set a 4x4 matrix, stored by columns, to the frame with the given axes and origin. */
	private static void setFrame(float[][] mat, PdVector x, PdVector y, PdVector z, PdVector origin) {
		// mat[c] holds column c: the three axes, then the origin; toFloat leaves the fourth entry
		// of the axis columns at 0, and the origin column gets 1 below, making the matrix an
		// affine transform.
		mat[0] = toFloat(x, 4);
		mat[1] = toFloat(y, 4);
		mat[2] = toFloat(z, 4);
		mat[3] = toFloat(origin, 4);
		mat[3][3] = 1.f;
	}

	/** First entries of a vector as floats, filled up with zeros to the given size. */
	private static float[] toFloat(PdVector v, int size) {
		float[] f = new float[size];
		// Example: (1, 2) with size 4 gives [1, 2, 0, 0]; a longer vector is cut down to its first
		// size entries.
		for (int i=0; i<Math.min(size, v.getSize()); i++)
			f[i] = (float)v.getEntry(i);
		return f;
	}
}

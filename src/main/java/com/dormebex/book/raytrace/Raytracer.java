package com.dormebex.book.raytrace;

import com.dormebex.book.illumination.Color;
import com.dormebex.book.illumination.Illumination;
import com.dormebex.book.illumination.Light;
import com.dormebex.book.illumination.Material;
import com.dormebex.book.image.JImage;
import com.dormebex.book.model.ObjectName;
import com.dormebex.book.texture.TextureCoord;
import com.dormebex.book.transformation.Coord3d;
import com.dormebex.book.transformation.Ray;

import java.lang.reflect.Array;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Renders sourceScene through the named camera into image when run, normally on a worker thread.
 * All text updates go through showMessage, which hands them to the Swing event thread.
 */
public class Raytracer implements Runnable {
	// options
	public int maxReflectionDepth = 5;
	public boolean antiAlias = true;
	public boolean progressiveRender = true;
	public boolean traceShadows = true;
	public boolean traceReflections = true;
	public boolean compileSceneGraph = false;

	// auxilliary objects
	private RaytracingAuxilliary ra = new RaytracingAuxilliary();
	private Scene scene;

	// input fields
	public Scene sourceScene;
	public JLabel textDisplay = null;
	public ObjectName cameraName;
	public JImage image;
	public boolean stopASAP = false;

	// general output fields
	private Coord3d viewVector = new Coord3d(0, 0, -1, 0);
	private String stats = "";
	private String status = "Not started";

	// rendering pipeline output fields
	private Light light[];
	private int numLights;

	private Material dummyMaterial = new Material(new Color());
	private Coord3d dummyNormal = new Coord3d();
	private Illumination illumination = new Illumination();
	private Coord3d lightPos = new Coord3d();

	private int numRays[][];
	private int width, height;
	private int totalPrimaryRays;

	private Ray ray = new Ray(); // used to reduce memory allocation
	private Camera camera; // camera (view data) we are rendering through

	/**
	 * Does nothing when textDisplay is null. The message is final so the deferred Runnable can
	 * capture it.
	 */
	private void showMessage(final String message) {
		if (textDisplay != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					textDisplay.setText(message);
				}
			});
		}
	}

	public void run() {
		status = "Initializing...";
		if (compileSceneGraph) {
			showMessage("Compiling scene graph...");
			// Tracing always reads scene and never reads sourceScene. The compiled copy keeps the
			// same background.
			scene = (Scene) sourceScene.compileToStaticRaytraceable();
		} else {
			showMessage("Capturing scene...");
			// A fresh clone map is used for each render, so nodes shared in the graph are copied
			// once.
			scene = (Scene) sourceScene.maybeClone(new Hashtable());
		}
		totalPrimaryRays = 0;
		width = image.getPixelWidth();
		height = image.getPixelHeight();

		Color result = new Color();

		// set up camera for transformations
		camera = scene.getCamera(cameraName);
		// Aborts the whole render with an Error instead of producing a blank image.
		if (camera == null)
			throw new Error(
					"Camera not found! (cameraName = '" + cameraName + "')");

		// allocate memory for array that tells how many rays each pixel needs
		numRays = new int[width][height];

		// compile list of lights

		light = scene.getLights();
		if (light == null) {
			// A null light list is treated as no lights, so the lighting loop is skipped.
			numLights = 0;
		} else {
			numLights = Array.getLength(light);
		}

		long p0 = System.currentTimeMillis(); // start timing primary ray
		// tracing

		int flushMask = 0x1F;
		int flushMask2 = 0xF;
		int flushCount = 0;
		if (progressiveRender) {
			showMessage("Rendering preview...");
			// The preview traces one ray per 8x8 block, at the block's top-left pixel, and fills
			// the block with that colour. Blocks at the right and bottom edges are clipped to fit.
			for (int y = 0; y < height; y += 8) {
				int vertBlockSize = 8;
				if (vertBlockSize + y >= height)
					vertBlockSize = height - y;
				for (int x = 0; x < width; x += 8) {
					int horzBlockSize = 8;
					if (horzBlockSize + x >= width)
						horzBlockSize = width - x;
					castRay(x, y, 0, 0, result);
					image.setRectangle(x, y, horzBlockSize, vertBlockSize,
							result.toPixel());
				}
			}
			image.flush();
		}

		// loop over all pixels
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels on multiples of 8 already hold their preview sample, which is kept as the
				// final value.
				if ((progressiveRender) && ((x & 7) == 0) && ((y & 7) == 0))
					continue;
				castRay(x, y, 0, 0, result);
				image.set(x, y, result.toPixel());
			}
			// flushMask + 1 = 32, so the image is flushed every 32 rows. flushCount is not reset
			// between the two passes.
			if (++flushCount >= flushMask + 1) {
				if (progressiveRender)
					image.flush();
				flushCount = 0;
			}
			// This test passes when flushCount is 0 or 16, so progress is shown every 16 rows.
			// With antialiasing on, this pass is reported as 0 to 50%.
			if (textDisplay != null && (flushCount & flushMask2) == 0)
				if (antiAlias)
					showMessage((100 * y / (2 * height - 1)) + "%"
							+ ": Tracing scene");
				else
					showMessage((100 * y / (height - 1)) + "%"
							+ ": Tracing scene");
			// Checked once per row. Stopping leaves the image partly traced and does not do the
			// final flush.
			if (stopASAP) {
				showMessage("Stopped!");
				return;
			}
		}

		if (antiAlias) {
			showMessage("Computing AntiAliasing information...");
			// compute anti-aliasing information
			double tx = 530.8416; // distance between 2 colors that signals
			// the presence of an edge
			double ty = 16 * 1024; // above this distance, 8 more rays per
			// pixel instead of 4

			// first pass: record number of subsamples for each pixel
			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					int center = image.get(x, y);
					// tn is the largest squared difference to the four direct neighbours.
					int txx = max(computeDifferences(center, image.get(x - 1, y)),
							computeDifferences(center, image.get(x, y - 1)));
					int tn = max(txx, max(computeDifferences(center, image.get(x + 1, y)),
							computeDifferences(center, image.get(x, y + 1))));
					if (tn > tx) {
						if (tn > ty) {
							numRays[x][y] = 2 * 2 * 2;
						} else {
							numRays[x][y] = 2 * 2;
						}
					}
				}
			}

			// second pass: subsample (antialias) those pixels that need it
			for (int y = 1; y < height - 1; y++) {
				for (int x = 1; x < width - 1; x++) {
					int sqr = numRays[x][y];
					// numRays only ever holds 0, 4 or 8 here.
					if (sqr > 0) { // current pixel was designated as "needs
						// supersampling"

						int center = image.get(x, y);
						double red = JImage.pixelRed(center);
						double green = JImage.pixelGreen(center);
						double blue = JImage.pixelBlue(center);
						switch (sqr) {
							case 4:
								// Four extra samples at quarter-pixel offsets from the pixel
								// centre.
								castRay(x, y, 0, -0.25, result);
								red += result.red;
								green += result.green;
								blue += result.blue;
								castRay(x, y, -0.25, 0, result);
								red += result.red;
								green += result.green;
								blue += result.blue;
								castRay(x, y, 0.25, 0, result);
								red += result.red;
								green += result.green;
								blue += result.blue;
								castRay(x, y, 0, 0.25, result);
								red += result.red;
								green += result.green;
								blue += result.blue;
								break;
							case 8:
								// The 3x3 quarter-pixel grid minus its centre gives 8 samples.
								for (int jy = -1; jy <= 1; jy++) {
									double offset = jy * 0.25;
									for (int jx = -1; jx <= 1; jx++) {
										if (jy != 0 || jx != 0) {
											castRay(x, y, offset, jx * 0.25, result);
											red += result.red;
											green += result.green;
											blue += result.blue;
										}
									}
								}
								break;
							default:
								throw new Error("Bad number of rays");
						}
						// The existing centre value counts as one more sample, so the divisor is 5
						// or 9.
						sqr++;
						// average the new samples with the already traced
						// center sample
						image.set(x, y, JImage.createPixel(1, red / sqr, green
								/ sqr, blue / sqr));
					}
				}
				if (++flushCount >= flushMask + 1) {
					if (progressiveRender)
						image.flush();
					flushCount = 0;
				}
				// Reported as 50 to 100%, following the first pass.
				if (textDisplay != null && (flushCount & flushMask2) == 0)
					showMessage((100 * (y + height) / (2 * height - 1))
							+ "%: Antialiasing");
				if (stopASAP) {
					showMessage("Stopped!");
					return;
				}
			}
		}

		// remember how long we took to render
		double totalTime = (System.currentTimeMillis() - p0) / 1000.0;
		int totalK = (image.getWidth() * image.getHeight()) / 1000;
		showMessage("Done: " + totalTime + " s, " + totalK + "k pix, "
				+ totalPrimaryRays / 1000 + "k primary rays, "
				+ scene.getStats());
		image.flush();
	}

	private final int max(int a, int b) {
		if (a > b)
			return a;
		return b;
	}

	/**
	 * Weighted squared colour difference. Red and green are halved before squaring, and the sum
	 * loses its lowest bit. Example: a red difference of 10 alone gives 24, while a blue
	 * difference of 10 alone gives 100.
	 */
	private int computeDifferences(int one, int two) { // squared color
		// difference
		int tdr = JImage.pixelRedInt(one) - JImage.pixelRedInt(two), tdg = JImage
				.pixelGreenInt(one)
				- JImage.pixelGreenInt(two), tdb = JImage.pixelBlueInt(one)
				- JImage.pixelBlueInt(two);

		return (square(tdr >> 1) + square(tdg >> 1) + square(tdb) >> 1) * 2;
	}

	private final int square(int x) {
		return x * x;
	}

	/**
	 * dx and dy are sub-pixel offsets. The +0.5 aims at the pixel centre. Every call counts as one
	 * primary ray.
	 */
	private Color castRay(int x, int y, double dx, double dy, Color result) {
		// cast ray out through this pixel
		totalPrimaryRays++;

		// generate ray
		camera.worldRay(x + dx + 0.5, y + dy + 0.5, width, height, ray);

		// trace ray
		return traceRay(ray, 0, result);
	}

	/**
	 * Writes into result and returns it. Every pooled object taken with alloc is freed on both the
	 * hit and the miss path.
	 */
	private Color traceRay(Ray ray, int depth, Color result) {
		// trace this ray
		boolean maxLength = false;
		Material m = Material.alloc();
		Coord3d p = Coord3d.alloc();
		Coord3d n = Coord3d.alloc();
		// noIntersection means a miss. Any other code counts as a hit, with m, p and n filled in.
		if (scene.getIntersection(ray, maxLength, m, p, n, ra, false) != Raytraceable.noIntersection) {
			// check raw normal
			if (Math.abs(n.magnitude() - 1) > 0.00001) {
				throw new Error("Surface normal not normalized.  (mag = " + n.magnitude() + ")");
			}

			// check intersection point
			if ((p.isaSurfaceNormal) || (p.w != 1) || (!p.isFinite())) {
				throw new Error("Bad intersection point returned from primitive! point = " + p);
			}

			// ok, did intersect. base color on material
			result.set(m.color);

			// factor in emissivity
			result.mul(m.emissivity, result);

			// try to illuminate with lights
			Ray shadowRay = Ray.alloc();
			for (int i = 0; i < numLights; i++) {
				if (light[i].illuminatesPoint(p, n) == true) {
					// light meets user-specified criteria. now check if object blocks it.
					boolean lightBlocked = false;
					if (traceShadows && !light[i].isAmbient()) {
						// fire a ray from the intersection point to the light to see if it hits anything
						shadowRay.origin.set(p);
						light[i].directionToPoint(shadowRay.origin, shadowRay.direction);
						shadowRay.direction.negative(shadowRay.direction);
						shadowRay.bump(0.001);

						// get lightDistance; however, if light is directional then ignore it.
						boolean maxDistance = !light[i].isDirectional();
						// For positional lights, lightPos is passed in as the intersection point,
						// and it limits the search so objects beyond the light do not shadow.
						// Directional lights search without a limit.
						if (maxDistance)
							light[i].getPosition(lightPos);
						int code = scene.getIntersection(shadowRay, maxDistance,
								dummyMaterial, lightPos, dummyNormal, ra, true);
						// Any hit blocks the light, whatever its hit code.
						lightBlocked = code != Raytraceable.noIntersection;
					}

					if (lightBlocked == false) {
						// light is not blocked. so illuminate point accordingly.
						light[i].illuminate(m, p, n, illumination);
						Color illum = Color.alloc();
						illumination.illuminateWithRespectToViewer(viewVector, illum);
						result.add(illum, result);
						illum.free();
					}
				}
			}
			shadowRay.free();

			// factor in reflectivity. don't reflect if already at maximum reflection depth
			if (m.reflectivity > 0 && depth < maxReflectionDepth && traceReflections) {
				// create reflection ray
				Ray rRay = Ray.alloc();
				rRay.set(ray.direction, p);
				rRay.direction.reflectionAbout(n, rRay.direction);
				rRay.direction.negative(rRay.direction);
				rRay.bump(0.001);

				// trace reflection ray
				Color vRef = Color.alloc();
				traceRay(rRay, depth + 1, vRef);

				// apply reflective coefficient to color
				vRef.mul(m.reflectivity, vRef);
				result.add(vRef, result);

				vRef.free();
				rRay.free();
			}
		} else {
			// doesn't intersect anything.
			// get the color from the scene's background texture

			// look up texture coordinate
			TextureCoord tc = TextureCoord.alloc();
			// Rays that miss take the background colour from their direction, which for reflection
			// rays is the reflected direction.
			scene.backgroundMapper.getTextureCoord(ray.origin, ray.direction, tc);

			// now get color
			scene.background.get(tc, result);

			tc.free();
		}

		p.free();
		n.free();
		m.free();
		return result;
	}

	public String getStats() {
		return stats;
	}
}

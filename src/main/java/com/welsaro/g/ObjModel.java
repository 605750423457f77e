/*
 * Parses Wavefront OBJ text into faces grouped by object or group name, and MTL text into
 * per-material colors and texture file names. parse reads lines in order and collects vertex
 * positions, optional vertex colors and texture coordinates. Each face line goes to addFace, which
 * copies the referenced data into four-corner faces, so a face can only refer to vertices read
 * before it. parseMaterials fills the materials map of a model, and materialLibrary keeps the name
 * given by mtllib.
 */
package com.welsaro.g;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ObjModel {
	public static final class Face {
		/**
		 * Four corners of x, y, z; a triangle repeats its last corner.
		 */
		public final float[] positions = new float[12];
		/**
		 * Eight values, u then v per corner, or null unless every corner of the source polygon had
		 * a texture coordinate.
		 */
		public float[] uvs;
		/**
		 * Four ARGB values, or null when no corner's vertex carried a color.
		 */
		public int[] colors;
		public String material;
	}

	public static final class Material {
		public int color = 0xFFFFFFFF;
		public String texture;
	}

	/**
	 * Keyed by the latest o or g name, or "" before any; LinkedHashMap keeps first-seen order.
	 */
	public final Map<String, List<Face>> parts = new LinkedHashMap<>();
	public final Map<String, Material> materials = new LinkedHashMap<>();
	public String materialLibrary;

	public static ObjModel parse(String text) {
		ObjModel model = new ObjModel();
		List<float[]> positions = new ArrayList<>();
		List<Integer> colors = new ArrayList<>();
		List<float[]> texCoords = new ArrayList<>();
		String part = "";
		String material = null;
		for (String rawLine : text.split("\r?\n")) {
			String line = rawLine.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\s+");
			switch (p[0]) {
				case "v" -> {
					positions.add(new float[] { num(p, 1), num(p, 2), num(p, 3) });
					// Stays index-aligned with positions, with null for no color; "v x y z r g b"
					// is opaque, and an eighth value sets alpha.
					colors.add(p.length >= 7 ? argb(num(p, 4), num(p, 5), num(p, 6), p.length >= 8 ? num(p, 7) : 1f) : null);
				}
				// V is flipped so texture coordinates use a top-left origin
				case "vt" -> texCoords.add(new float[] { num(p, 1), 1f - num(p, 2) });
				// Taken from the line rather than p[1], so names with spaces stay whole.
				case "o", "g" -> part = p.length > 1 ? line.substring(p[0].length()).trim() : "";
				case "usemtl" -> material = p.length > 1 ? p[1] : null;
				case "mtllib" -> model.materialLibrary = p.length > 1 ? line.substring(6).trim() : null;
				case "f" -> addFace(model, part, material, p, positions, colors, texCoords);
			}
		}
		return model;
	}

	public void parseMaterials(String text) {
		Material active = null;
		float opacity = 1f;
		float[] diffuse = { 1f, 1f, 1f };
		for (String rawLine : text.split("\r?\n")) {
			String line = rawLine.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] p = line.split("\\s+");
			// Lowercased so that Kd and kd match.
			String key = p[0].toLowerCase(java.util.Locale.ROOT);
			if (key.equals("newmtl")) {
				active = new Material();
				materials.put(p.length > 1 ? p[1] : "", active);
				opacity = 1f;
				diffuse = new float[] { 1f, 1f, 1f };
			} else if (active == null) {
				// Lines before the first newmtl have no material to apply to.
				continue;
			} else if (key.equals("kd") && p.length >= 4) {
				diffuse = new float[] { num(p, 1), num(p, 2), num(p, 3) };
			} else if (key.equals("d") && p.length >= 2) {
				opacity = num(p, 1);
			} else if (key.equals("tr") && p.length >= 2) {
				// Tr is transparency, so Tr 0.25 gives opacity 0.75.
				opacity = 1f - num(p, 1);
			} else if (key.equals("map_kd") && p.length >= 2) {
				// Only the file name is kept, so "tex\wood.png" becomes "wood.png".
				String path = p[p.length - 1].replace('\\', '/');
				active.texture = path.substring(path.lastIndexOf('/') + 1);
			}
			// Recomputed after every line, so the last Kd, d or Tr seen wins.
			if (active != null) active.color = argb(diffuse[0], diffuse[1], diffuse[2], opacity);
		}
	}

	private static void addFace(ObjModel model, String part, String material, String[] p, List<float[]> positions, List<Integer> colors, List<float[]> texCoords) {
		int count = p.length - 1;
		if (count < 3) return;
		int[] v = new int[count], t = new int[count];
		boolean textured = true;
		for (int i = 0; i < count; i++) {
			String[] f = p[i + 1].split("/");
			v[i] = index(f[0], positions.size());
			t[i] = f.length > 1 && !f[1].isEmpty() ? index(f[1], texCoords.size()) : -1;
			// One bad vertex index drops the whole polygon.
			if (v[i] < 0) return;
			textured &= t[i] >= 0;
		}
		List<Face> out = model.parts.computeIfAbsent(part, k -> new ArrayList<>());
		// Fan the polygon into quads; a trailing triangle repeats its last vertex
		for (int i = 1; i < count - 1; i += 2) {
			// For a pentagon, count is 5, giving corners 0,1,2,3 and then 0,3,4,4; a triangle
			// gives 0,1,2,2.
			int[] q = { 0, i, i + 1, Math.min(i + 2, count - 1) };
			Face face = new Face();
			face.material = material;
			boolean vertexColored = false;
			int[] faceColors = new int[4];
			if (textured) face.uvs = new float[8];
			for (int j = 0; j < 4; j++) {
				System.arraycopy(positions.get(v[q[j]]), 0, face.positions, j * 3, 3);
				Integer color = colors.get(v[q[j]]);
				faceColors[j] = color == null ? 0xFFFFFFFF : color;
				vertexColored |= color != null;
				if (textured) {
					float[] uv = texCoords.get(t[q[j]]);
					face.uvs[j * 2] = uv[0];
					face.uvs[j * 2 + 1] = uv[1];
				}
			}
			face.colors = vertexColored ? faceColors : null;
			out.add(face);
		}
	}

	private static int index(String raw, int size) {
		try {
			int value = Integer.parseInt(raw);
			// OBJ indices start at 1, and negative ones count back from the end: 1 gives 0, and -1
			// with size 10 gives 9.
			int out = value < 0 ? size + value : value - 1;
			return out < 0 || out >= size ? -1 : out;
		} catch (NumberFormatException ignored) {
			return -1;
		}
	}

	private static float num(String[] p, int i) {
		// A missing or non-numeric field reads as 0.
		try { return i < p.length ? Float.parseFloat(p[i]) : 0f; }
		catch (NumberFormatException ignored) { return 0f; }
	}

	private static int argb(float r, float g, float b, float a) { return clamp(a) << 24 | clamp(r) << 16 | clamp(g) << 8 | clamp(b); }
	/**
	 * 0.5 maps to round(127.5) = 128; out-of-range input is held to 0..255.
	 */
	private static int clamp(float v) { return Math.max(0, Math.min(255, Math.round(v * 255f))); }
}

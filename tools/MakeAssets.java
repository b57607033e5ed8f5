/*
 * Draws every placeholder image with Java2D and writes the binary files the game loads: four
 * texture packs, each an index file plus a payload file of length-prefixed PNGs; one shared sprite
 * bitmap file plus 24 per-sheet frame files; and one map file per route line found in
 * LevelData.java. main turns the table T into PNG bytes keyed by id, packs them by the PACKS
 * lists, then draws the sprite bitmaps and finally calls maps. All numbers go out big-endian
 * through DataOutputStream, and every file goes under OUT, which must already exist.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder assets into src/main/assets in the layouts TextureCache, SpriteSheet and TileSet read.
 * Run from the repo root: java tools/MakeAssets.java
 * Texture table: id w h cells rgb shape label. Shapes: F fill, H help page, B button, P panel, T text, O outline,
 * C disc, R ring, A/a arrow right/left. Label: cells split by '|'; "word@x,y,w,h#rgb" parts (split by ';') are buttons.
 */
public class MakeAssets {
	/**
	 * Fields are split on single spaces into at most seven parts, so the label may keep its
	 * spaces; an id listed twice keeps only its later image, since the map entry is replaced.
	 */
	static final String OUT = "src/main/assets/", T = """
		9 800 480 1 5A6E8C F 9
		10 184 184 1 E0A030 R ;@92,16,24,24#FFFFFF
		11 122 124 1 3060C0 C Loading
		13 300 22 1 40C040 B
		14 300 22 1 D0D0D0 O
		25 100 64 1 C04040 B Back
		141 800 480 1 F0E8D0 H Help page 1
		142 800 480 1 E0F0D8 H Help page 2
		143 800 480 1 D8E8F0 H Help page 3
		144 800 480 1 F0D8E8 H Help page 4
		15 560 340 1 4A5A7A P
		26 480 100 1 000000 T ;On    @228,46,136,78#40A040;Off    @395,46,136,78#A04040
		27 60 60 1 FFD020 C ✓
		1 800 480 1 3E6B50 F 1
		2 420 130 1 D09020 B Tower Defence
		3 56 56 1 F0C040 A
		4 148 56 1 5A4020 B
		8 1120 44 8 3070B0 B New game|Continue|More games|Sound|Help|About|Exit|Quick play
		16 200 50 1 FFFFFF T About
		17 120 40 1 888888 B 17
		18 120 40 1 888888 B 18
		159 120 40 1 888888 B 159
		19 300 50 1 FFFFFF T Choose a slot
		20 160 24 2 C08030 B Slot 1|Slot 2
		21 70 70 1 6080C0 C Save
		24 440 76 1 7A8FA9 P
		34 100 70 1 30A050 B Start
		37 100 70 1 30A050 B Yes
		38 100 70 1 C04040 B No
		50 60 50 1 F0C040 a
		90 520 60 1 FFFFFF T Delete this save?
		91 760 260 1 5A6A8A P
		92 78 56 1 C03030 B Delete
		95 520 60 1 FFFFFF T Exit the game?
		103 520 60 1 FFFFFF T Back to the menu?
		108 444 80 1 FFE040 O
		109 520 60 1 FFFFFF T No saved game
		110 520 60 1 FFFFFF T Start a new game here?
		157 120 56 1 C04040 B Back
		39 360 70 1 FFD040 T Victory
		40 120 120 1 E0A030 C Win
		41 48 48 1 FFD020 C ★
		42 160 60 1 30A050 B Score
		43 520 320 1 3A4A6A P
		44 120 60 2 A060C0 C 44a|44b
		46 244 74 1 C08030 B Ready
		47 420 60 7 3090D0 B 0|1|2|3|4|5|6
		69 100 64 1 3080C0 B Go
		74 168 98 1 B03030 B Over
		75 170 98 1 B03030 B Game
		76 110 50 1 FFFFFF T Retry?
		82 160 80 2 E07030 C 82a|82b
		83 210 70 3 30A0A0 B 1|2|3
		85 20 20 1 FFE060 C
		86 24 24 1 FFA040 C
		87 28 28 1 FF6040 C
		88 89 89 1 60C0F0 C
		89 480 100 8 6060E0 B 1|2|3|4|5|6|7|8
		99 120 60 2 FF8020 C hit1|hit2
		100 60 60 1 A0E0FF C ice
		131 40 40 1 707070 C Lock
		132 258 258 1 E0E0E0 R ;Up@129,26,76,50#40A040;Sell@39,129,76,76#C0A030;Close@129,219,76,76#A04040
		133 258 258 1 E0E0E0 R ;Up@129,34,76,66#40A040;Sell@64,185,76,76#C0A030;Close@194,185,76,76#A04040
		136 90 40 3 E04040 B 1|2|3
		139 90 40 3 40A0E0 B 1|2|3
		140 18 34 1 80E0FF B
		145 542 480 1 FFF0A0 C
		146 175 185 1 E06030 B Item 1
		147 175 185 1 30A0E0 B Item 2
		148 175 185 1 A0A030 B Item 3
		155 40 8 1 202020 B
		156 38 6 1 E03030 B
		161 150 150 1 FF8040 R Blast
		162 150 150 1 FF4020 R Fire
		163 150 150 1 60C0FF R Ice
		164 150 150 1 E0E040 R Stun
		166 200 28 10 303030 B 0|1|2|3|4|5|6|7|8|9
		167 48 48 1 606060 C ☆
		170 78 78 1 5FA04F F
		171 78 78 1 579848 F
		172 78 78 1 C8B07A F
		173 78 78 1 2E7D32 C Tree
		174 78 78 1 8A8A8A C Rock
		175 78 78 1 3A7BD5 F Water
		176 78 78 1 E04040 C In
		177 78 78 1 7040C0 B Base
		180 70 32 1 E0C030 B GOLD
		181 70 32 1 D04040 B LIVES
		182 70 32 1 4070D0 B WAVE
		183 64 64 1 808080 B PAUSE
		184 64 64 1 40A040 B BURST
		185 64 64 1 40A040 B BARRACKS
		186 64 64 1 40A040 B BOLT
		187 64 64 1 40A040 B MISSILE
		188 64 64 1 E08030 B BLAST
		189 64 64 1 D03030 B FIRE
		190 64 64 1 40C0D0 B ICE
		191 64 64 1 9050C0 B STUN
		192 400 240 1 303848 P PAUSED
		193 150 56 1 40A040 B RESUME
		194 150 56 1 808080 B MENU
		195 150 56 1 40A040 B NEXT
		196 150 56 1 E08030 B RETRY
		""";
	/**
	 * Pack k becomes gameTexture2D<k>; every id here needs a line in T or png.get gives null and
	 * main fails, and an id in several packs (15, 25, 26, 27) is written into each.
	 */
	static final int[][] PACKS = {
		{ 9, 10, 11, 13, 14, 25, 141, 142, 143, 144 },
		{ 15, 26, 27 },
		{ 1, 2, 3, 4, 8, 15, 16, 17, 18, 19, 20, 21, 24, 25, 26, 27, 34, 37, 38, 50, 90, 91, 92, 95, 103, 108, 109, 110, 157, 159 },
		{ 25, 39, 40, 41, 42, 43, 44, 46, 47, 69, 74, 75, 76, 82, 83, 85, 86, 87, 88, 89, 99, 100, 131, 132, 133, 136, 139,
			140, 145, 146, 147, 148, 155, 156, 161, 162, 163, 164, 166, 167, 170, 171, 172, 173, 174, 175, 176, 177,
			180, 181, 182, 183, 184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196 } };

	public static void main(String[] a) throws Exception {
		// Headless mode lets the drawing run without a display; it must be set before the first
		// AWT call.
		System.setProperty("java.awt.headless", "true");
		Map<Integer, byte[]> png = new HashMap<>();
		for (String line : T.strip().split("\n")) {
			// Lines without a label have six fields, hence the length check below.
			String[] f = line.strip().split(" ", 7);
			png.put(Integer.parseInt(f[0]), png(image(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
					new Color(Integer.parseInt(f[4], 16)), f[5].charAt(0), f.length > 6 ? f[6] : "")));
		}
		for (int k = 0; k < PACKS.length; k++) {
			ByteArrayOutputStream jpg = new ByteArrayOutputStream();
			// c collects the payload in memory while d writes the index straight to disk.
			DataOutputStream c = new DataOutputStream(jpg), d = out("gameTexture2D" + k + ".data");
			d.writeShort(0); // the 2 header bytes TextureCache skips (GameEngine.headerSize = 2)
			d.writeInt(PACKS[k].length);
			for (int id : PACKS[k]) {
				// Index entry: id, pack number, a zero byte, and the offset of the entry's length
				// prefix in the payload; the first entry is at 0, the second at 4 plus the first
				// PNG's length.
				d.writeInt(id); d.writeInt(k); d.writeByte(0); d.writeInt(c.size());
				c.writeInt(png.get(id).length); c.write(png.get(id));
			}
			d.close();
			Files.write(Paths.get(OUT + "gameTexture2D" + k + ".jpg"), jpg.toByteArray());
		}
		// sprite sheets 0..23: two shared bitmaps each (disc, then box), frameInfo i = {i, 0}; 32 sets x 2 frames (soldier 15: 6
		// frames, it walks on frames 3 and 4). {w, h, dy}: spells 0-2 and bursts 18-23 centred; towers 3-14 (drawn 20 px low),
		// soldier 15 and monsters 16-17 (health bar 80 px up) stand on their anchor.
		int[][] geom = new int[24][];
		for (int id = 0; id < 24; id++) geom[id] = id < 3 ? new int[] { 80, 80, 0 } : id < 15 ? new int[] { 56, 72, -36 }
				: id == 15 ? new int[] { 40, 52, -20 } : id < 18 ? new int[] { 52, 72, -24 } : new int[] { 48, 48, 0 };
		DataOutputStream s = out("spriteTexture.jpg");
		s.writeInt(48);
		for (int i = 0; i < 48; i++) {
			int id = i / 2;
			// Bitmap i belongs to sheet i / 2: even i is a disc, odd i a box whose label carries a
			// prime mark, and each sheet gets hue id / 24.
			byte[] b = png(image(geom[id][0], geom[id][1], 1, Color.getHSBColor(id / 24f, 0.7f, 0.9f), i % 2 == 0 ? 'C' : 'B', id + (i % 2 == 0 ? "" : "'")));
			s.writeInt(b.length); s.write(b);
		}
		s.writeInt(48);
		for (int i = 0; i < 48; i++) { s.writeInt(i); s.writeInt(0); }
		s.close();
		for (int id = 0; id < 24; id++) {
			DataOutputStream d = out("spriteTexture" + id + ".jpg");
			d.writeInt(32);
			for (int set = 0; set < 32; set++) {
				d.writeInt(id == 15 ? 6 : 2);
				// Every frame writes 3, its bitmap index, 0 and the sheet's dy; f % 2 alternates
				// disc and box, so sheet 4 uses bitmaps 8 and 9, and soldier 15's six frames go
				// 30, 31, 30, 31, 30, 31.
				for (int f = 0; f < (id == 15 ? 6 : 2); f++) { d.writeInt(3); d.writeInt(2 * id + f % 2); d.writeInt(0); d.writeInt(geom[id][2]); }
			}
			// The file ends with the count and the sheet's two bitmap indices.
			d.writeInt(2); d.writeInt(2 * id); d.writeInt(2 * id + 1);
			d.close();
		}
		maps();
	}

	/** MapData<level>.dat from the routes in LevelData.java; 16 cols x 12 rows. */
	static void maps() throws IOException {
		String src = Files.readString(Paths.get("src/main/java/com/wellafen/level/LevelData.java"));
		// Only the text from "routes =" to the next "};" is searched; each line with cells(
		// becomes the next level, so levels follow source order and a route split over two lines
		// makes two levels.
		src = src.substring(src.indexOf("routes ="), src.indexOf("};", src.indexOf("routes =")));
		int level = 0;
		for (String line : src.split("\n")) {
			if (!line.contains("cells(")) continue;
			int[][] g = new int[12][16];
			// Each cell is one int: bits 0-7 the tile index, bits 8-15 the overlay, bits 16 and up
			// the decor.
			for (int r = 0; r < 12; r++) for (int c = 0; c < 16; c++) g[r][c] = 1 + (r + c) % 2; // grass, 2 shades
			Matcher m = Pattern.compile("cells\\(([^)]*)\\)").matcher(line);
			while (m.find()) {
				// The numbers are column,row pairs, and each pair with the next one forms a
				// segment.
				String[] n = m.group(1).split(",\\s*");
				for (int i = 0; i + 3 < n.length; i += 2) {
					int c = Integer.parseInt(n[i]), r = Integer.parseInt(n[i + 1]), c2 = Integer.parseInt(n[i + 2]), r2 = Integer.parseInt(n[i + 3]);
					// Column and row each step by their sign toward the end, so a slanted segment
					// goes diagonal first, then straight: (0,0) to (3,1) marks (0,0), (1,1),
					// (2,1), (3,1). A cell that already has an overlay, such as an earlier group's
					// spawn, keeps it, and coordinates outside 16 by 12 throw.
					for (;; c += Integer.signum(c2 - c), r += Integer.signum(r2 - r)) {
						if ((g[r][c] >> 8) == 0) g[r][c] = 3 | 1 << 8; // path tile, path overlay blocks building
						if (c == c2 && r == r2) break;
					}
				}
				// The first pair is the spawn and the last the base, indexed [row][col], so n[1]
				// comes before n[0].
				g[Integer.parseInt(n[1])][Integer.parseInt(n[0])] = 3 | 2 << 8; // spawn
				g[Integer.parseInt(n[n.length - 1])][Integer.parseInt(n[n.length - 2])] = 3 | 3 << 8; // base
			}
			for (int r = 0; r < 12; r++) for (int c = 0; c < 16; c++) {
				// A cell gets decor only if it and its neighbours, clipped at the grid edges, have
				// no overlay; decor sits above bit 16, so g >> 8 also sees decor placed earlier in
				// the scan, and two decor cells are never neighbours.
				boolean free = true;
				for (int i = Math.max(r - 1, 0); i <= Math.min(r + 1, 11); i++)
					for (int j = Math.max(c - 1, 0); j <= Math.min(c + 1, 15); j++) free &= (g[i][j] >> 8) == 0;
				// The hash picks about one cell in nine: level 0, column 9, row 0 gives 63 % 9 ==
				// 0, and kind 1 + 9 % 3 = 1.
				if (free && (c * 7 + r * 13 + level * 5) % 9 == 0) g[r][c] |= (1 + c % 3) << 16; // tree, rock, water
			}
			DataOutputStream d = out("MapData" + level++ + ".dat");
			// Each ints call starts with an entry count; entries may span several ints, such as
			// the 8 tileInfo pairs or the 3 overlays of six ints each.
			ints(d, 8, 170, 171, 172, 173, 174, 175, 176, 177); // images
			ints(d, 8, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0); // tileInfo {imageIdx, code}
			ints(d, 3, 0, 1, 2); // tileIndex: grass, grass, path
			ints(d, 3, 1, 0, 2, 3, 6, 0, 0, 3, 6, 0, -4, 2, 3, 7, 0, 0, 3, 7, 0, -4); // overlays: path (nothing drawn), spawn, base
			ints(d, 3, 1, 2, 3, 3, 0, 0, 3, 3, 2, 0, 1, 1, 3, 4, 0, 0, 1, 1, 3, 5, 0, 0); // decor: tree (2 frames), rock, water
			// Row count, then column count, then the grid row by row.
			d.writeInt(12); d.writeInt(16);
			for (int[] row : g) for (int v : row) d.writeInt(v);
			d.close();
		}
	}

	static void ints(DataOutputStream d, int... v) throws IOException { for (int x : v) d.writeInt(x); }

	/**
	 * Buffered, so each file must be closed before its bytes reach disk; FileOutputStream fails if
	 * the OUT folder is missing.
	 */
	static DataOutputStream out(String name) throws IOException {
		return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(OUT + name)));
	}

	static byte[] png(BufferedImage b) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(b, "png", o);
		return o.toByteArray();
	}

	/**
	 * Splits the image into n cells of w / n pixels each; texture 8, for example, is 1120 wide
	 * with 8 cells of 140.
	 */
	static BufferedImage image(int w, int h, int n, Color c, char shape, String label) {
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The -1 limit keeps empty labels between bars, and cells past the last label reuse it.
		String[] cells = label.split("\\|", -1);
		for (int i = 0, cw = w / n; i < n; i++) {
			float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
			// Each cell after the first shifts the hue by 0.09 and gets at least half brightness,
			// so frames differ visibly.
			Color ci = i == 0 ? c : Color.getHSBColor(hsb[0] + 0.09f * i, hsb[1], Math.max(hsb[2], 0.5f));
			String[] parts = cells[Math.min(i, cells.length - 1)].split(";");
			Graphics2D q = (Graphics2D) g.create(i * cw, 0, cw, h);
			cell(q, cw, h, ci, shape, parts[0]);
			for (int p = 1; p < parts.length; p++) { // word@x,y,w,h#rgb: a button inside the image
				// Button parts: word, centre x, centre y, width, height, colour, in the cell's own
				// coordinates; "Up@129,26,76,50" spans x 91..166 and y 1..50.
				String[] v = parts[p].split("[@,#]");
				int x = Integer.parseInt(v[1]), y = Integer.parseInt(v[2]), bw = Integer.parseInt(v[3]), bh = Integer.parseInt(v[4]);
				cell((Graphics2D) q.create(x - bw / 2, y - bh / 2, bw, bh), bw, bh, new Color(Integer.parseInt(v[5], 16)), 'B', v[0]);
			}
		}
		return b;
	}

	static void cell(Graphics2D g, int w, int h, Color c, char shape, String t) {
		// Corner arcs use half the shorter side; the stroke is a thirtieth of it, at least 1.
		int arc = Math.min(w, h) / 2, st = Math.max(1, Math.min(w, h) / 30);
		// Ink is black on light colours by 3R + 6G + B above 1400: FFD020 gives 2045 and black
		// ink, 3060C0 gives 912 and white.
		Color dark = c.darker().darker(), ink = (c.getRed() * 3 + c.getGreen() * 6 + c.getBlue()) > 1400 ? Color.BLACK : Color.WHITE;
		g.setStroke(new BasicStroke(st));
		// Arrow cases never fall through; F, P and the arrows return early, and the rest end in
		// centred text.
		switch (shape) {
		case 'F', 'H' -> {
			g.setColor(c); g.fillRect(0, 0, w, h);
			g.setColor(dark); g.drawRect(0, 0, w - 1, h - 1);
			// Help pages get rule lines at y 120 to 372 every 36, skipping 228 and 264 so the band
			// from 200 to 290 stays empty.
			for (int y = 120; shape == 'H' && y < 400; y += 36) if (y < 200 || y > 290) g.fillRect(120, y, 560, 8);
			// F labels go small into the left half of a top strip at most 20 high instead of the
			// centre.
			if (shape == 'F') { text(g, t, 4, 2, w / 2, Math.min(20, h / 3), ink); return; }
		}
		// Bars 12 px high or less, such as 155 and 156, get no outline.
		case 'B' -> { g.setColor(c); g.fillRoundRect(0, 0, w, h, arc, arc); g.setColor(Color.WHITE); if (h > 12) g.drawRoundRect(st / 2, st / 2, w - st, h - st, arc, arc); }
		// Panels are mostly opaque (alpha E6), with the title in the top third, at most 80 px
		// high.
		case 'P' -> { g.setColor(new Color(c.getRGB() & 0xFFFFFF | 0xE6000000, true)); g.fillRoundRect(0, 0, w, h, 30, 30); g.setColor(Color.LIGHT_GRAY); g.setStroke(new BasicStroke(4)); g.drawRoundRect(2, 2, w - 4, h - 4, 30, 30); text(g, t, 0, 0, w, Math.min(h / 3, 80), ink); return; }
		case 'O' -> { g.setColor(c); g.setStroke(new BasicStroke(4)); g.drawRect(2, 2, w - 4, h - 4); }
		case 'C' -> { g.setColor(c); g.fillOval(0, 0, w, h); g.setColor(dark); g.drawOval(st / 2, st / 2, w - st, h - st); }
		// Rings get a faint fill (alpha 40) and a 6 px edge, and the label is drawn in the ring's
		// own colour.
		case 'R' -> { g.setColor(new Color(c.getRGB() & 0xFFFFFF | 0x40000000, true)); g.fillOval(0, 0, w, h); g.setColor(c); g.setStroke(new BasicStroke(6)); g.drawOval(3, 3, w - 6, h - 6); ink = c; }
		// A points right and a points left; arrows take no label.
		case 'A', 'a' -> { g.setColor(c); int l = shape == 'A' ? 0 : w; g.fillPolygon(new int[] { l, w - l, l }, new int[] { 0, h / 2, h }, 3); return; }
		case 'T' -> ink = c;
		}
		text(g, t, 0, 0, w, h, ink);
	}

	/** Draws t centred in the box at the largest size up to 60% of its height that fits its width; dark edge for contrast. */
	static void text(Graphics2D g, String t, int x, int y, int w, int h, Color ink) {
		if (t.isEmpty()) return;
		int size = Math.max(6, h * 3 / 5);
		FontMetrics fm;
		// Sizes go down by one until the text fits 90% of the width or size 6 is reached; the
		// post-decrement means the font last set is the one measured, and text still too wide at 6
		// overflows the box.
		do g.setFont(new Font("DejaVu Sans", Font.BOLD, size--)); while ((fm = g.getFontMetrics()).stringWidth(t) > w * 0.9 && size > 6);
		// The baseline is the top plus half the spare height plus the ascent, which centres the
		// line vertically.
		int tx = x + (w - fm.stringWidth(t)) / 2, ty = y + (h - fm.getHeight()) / 2 + fm.getAscent();
		// The edge colour is the opposite of the ink: black behind white or light ink (R+G+B above
		// 400), white behind dark ink.
		g.setColor(ink == Color.WHITE || ink.getRed() + ink.getGreen() + ink.getBlue() > 400 ? Color.BLACK : Color.WHITE);
		// Four copies at (±1, ±1) form the edge before the ink copy is drawn on top.
		for (int d = 0; d < 4; d++) g.drawString(t, tx + (d % 2 * 2 - 1), ty + (d / 2 * 2 - 1));
		g.setColor(ink);
		g.drawString(t, tx, ty);
	}
}

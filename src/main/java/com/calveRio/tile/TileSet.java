/*
 * Reads one level's map from a sequential big-endian asset into public arrays that the map code
 * reads by index. load must read in the file's exact order, because each count comes directly
 * before its data. release drops every array, and the three code methods unpack one grid cell.
 */
package com.calveRio.tile;

import android.graphics.Bitmap;

import com.calveRio.GameApp;
import com.calveRio.texture.TextureCache;

import java.io.DataInputStream;

/**
 * The level map read from asset MapData&lt;levelId&gt;.dat (big-endian ints): tile images,
 * tile infos, base tiles, animated overlays, decor and the grid of packed cells.
 */
public final class TileSet {

	public static final TileSet instance = new TileSet();
	/** Packed cells [row][col]: byte 0 base, byte 1 overlay, byte 2 decor, each stored +1 (0 = none). */
	public int[][] grid;
	/** Tile images, from TextureCache (the battle pack must be loaded first). */
	public Bitmap[] images;
	/** Rows {image index, anchor code}. */
	public int[][] tileInfo;
	/** Base code to tileInfo row. */
	public int[] tileIndex;
	/** [overlayCode][frame]: triples (tileInfo row, dx, dy) from the cell centre. */
	public int[][][] overlayFrames;
	/** [decorCode][variant][frame]: triples as overlayFrames. */
	public int[][][][] decorFrames;

	public int baseCode(int _cell)
	{
		// Example: cell 0x00030102 gives base 1, overlay 0 and decor 2; a zero byte gives -1,
		// meaning no tile.
		return (_cell & 0xFF) - 1;
	}

	public int overlayCode(int _cell)
	{
		return ((_cell >> 8) & 0xFF) - 1;
	}

	public int decorCode(int _cell)
	{
		return ((_cell >> 16) & 0xFF) - 1;
	}

	public void load(int _levelId)
	{
		try
		{
			DataInputStream in = new DataInputStream(GameApp.resources.getAssets().open("MapData" + _levelId + ".dat"));
			images = new Bitmap[in.readInt()];
			for (int i = 0; i < images.length; i++)
			{
				// Images are looked up here, not decoded, so the texture pack that holds these ids
				// must already be loaded.
				images[i] = TextureCache.getBitmap(in.readInt());
			}
			// The row count comes first, then each row of two ints.
			tileInfo = readTable(in, new int[in.readInt()][], 2);
			tileIndex = readInts(in, in.readInt());
			overlayFrames = new int[in.readInt()][][];
			for (int i = 0; i < overlayFrames.length; i++)
			{
				overlayFrames[i] = readFrames(in);
			}
			decorFrames = new int[in.readInt()][][][];
			for (int i = 0; i < decorFrames.length; i++)
			{
				decorFrames[i] = new int[in.readInt()][][];
				for (int j = 0; j < decorFrames[i].length; j++)
				{
					decorFrames[i][j] = readFrames(in);
				}
			}
			grid = new int[in.readInt()][];
			// The row count, then the row width, then the rows, with one packed cell per column.
			readTable(in, grid, in.readInt());
			in.close();
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
	}

	/** Frame count, then per frame a count and that many ints. */
	private static int[][] readFrames(DataInputStream _in) throws Exception
	{
		int[][] frames = new int[_in.readInt()][];
		for (int i = 0; i < frames.length; i++)
		{
			frames[i] = readInts(_in, _in.readInt());
		}
		return frames;
	}

	/** Fills every row of _rows with _width ints. */
	private static int[][] readTable(DataInputStream _in, int[][] _rows, int _width) throws Exception
	{
		for (int i = 0; i < _rows.length; i++)
		{
			_rows[i] = readInts(_in, _width);
		}
		return _rows;
	}

	private static int[] readInts(DataInputStream _in, int _count) throws Exception
	{
		int[] values = new int[_count];
		for (int i = 0; i < _count; i++)
		{
			values[i] = _in.readInt();
		}
		return values;
	}

	public void release()
	{
		grid = null;
		images = null;
		tileInfo = null;
		tileIndex = null;
		overlayFrames = null;
		decorFrames = null;
	}
}

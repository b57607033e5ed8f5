/*
 * Loads sprite sheet data from assets into shared arrays that AnimatedSprite.draw reads through
 * the static instance. load reads each listed sheet file spriteTexture<id>.jpg into frames and
 * gathers the bitmap indices the sheets use, then sorts them. loadBitmaps then decodes only those
 * bitmaps from spriteTexture.jpg and reads frameInfo, and loadFrames fills animations from the
 * sheet files. The count fields are scratch values that every read overwrites, and release drops
 * every array, so load must run again before drawing.
 */
package com.calveRio.sprite2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calveRio.GameApp;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class SpriteSheet {

	/**
	 * Created when the class loads; each later constructor call replaces it, so sprites draw from
	 * the sheet constructed last.
	 */
	public static SpriteSheet instance = new SpriteSheet();
	/**
	 * Indexed [sheet id][animation slot][frame][values]; AnimatedSprite reads a frame's values as
	 * triples of frameInfo index, x offset and y offset.
	 */
	public int[][][][] frames;
	public int[][][][][] animations;
	public Bitmap[] bitmaps;
	/**
	 * One pair per entry: a bitmaps index, then a value that draw passes on to the renderer.
	 */
	public int[][] frameInfo;
	private int[] ids;
	private int[] sortedIds;
	private int count;
	private int partCount;
	private int valueCount;
	public boolean loaded = false;

	public SpriteSheet()
	{
		instance = this;
	}

	/**
	 * Sorts the Integer list in place, ascending, between _start and _end inclusive, by
	 * partitioning around the middle value and recursing on each side. For [5, 2, 9] the pivot is
	 * 2, low stops at 5, high steps down from 9 to 2, and the swap gives [2, 5, 9].
	 */
	private void sortIds(ArrayList _values, int _start, int _end)
	{
		int low = _start;
		int high = _end;
		int pivot = ((Integer) _values.get((low + high) / 2)).intValue();
		do
		{
			while (((Integer) _values.get(low)).intValue() - pivot < 0 && low < _end)
			{
				low++;
			}
			while (((Integer) _values.get(high)).intValue() - pivot > 0 && high > _start)
			{
				high--;
			}
			if (low <= high)
			{
				Integer temp = (Integer) _values.get(low);
				_values.set(low, _values.get(high));
				_values.set(high, temp);
				low++;
				high--;
			}
		} while (low <= high);
		if (low < _end)
		{
			sortIds(_values, low, _end);
		}
		if (high > _start)
		{
			sortIds(_values, _start, high);
		}
	}

	private void loadFrames()
	{
		try
		{
			if (loaded)
			{
				for (int frameFileIndex = 0; frameFileIndex < ids.length; frameFileIndex++)
				{
					int sheetId = ids[frameFileIndex];
					InputStream frameStream = null;
					try
					{
						frameStream = GameApp.resources.getAssets().open("spriteTexture" + sheetId + ".jpg");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					DataInputStream framesTextureReader = new DataInputStream(frameStream);
					// Reads the sheet file from its start: an animation count, then a frame count
					// for each animation, an entry count for each frame, and four ints for each
					// entry.
					count = framesTextureReader.readInt();
					animations[sheetId] = new int[count][][][];
					for (int animationIndex = 0; animationIndex < animations[sheetId].length; ++animationIndex)
					{
						count = framesTextureReader.readInt();
						animations[sheetId][animationIndex] = new int[count][][];
						for (int frameIndex = 0; frameIndex < animations[sheetId][animationIndex].length; ++frameIndex)
						{
							count = framesTextureReader.readInt();
							animations[sheetId][animationIndex][frameIndex] = new int[count][4];
							for (int bitmapIndex = 0; bitmapIndex < animations[sheetId][animationIndex][frameIndex].length; ++bitmapIndex)
							{
								count = framesTextureReader.readInt();
								animations[sheetId][animationIndex][frameIndex][bitmapIndex][0] = count;

								count = framesTextureReader.readInt();
								animations[sheetId][animationIndex][frameIndex][bitmapIndex][1] = count;

								count = framesTextureReader.readInt();
								animations[sheetId][animationIndex][frameIndex][bitmapIndex][2] = count;

								count = framesTextureReader.readInt();
								animations[sheetId][animationIndex][frameIndex][bitmapIndex][3] = count;
							}
						}
					}
					framesTextureReader.close();
					frameStream.close();
				}
			}
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
	}

	private void loadBitmaps()
	{
		InputStream textureStream = null;
		try
		{
			textureStream = GameApp.resources.getAssets().open("spriteTexture.jpg");
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
		try
		{
			// File layout: a bitmap count, then for each bitmap a byte length and its encoded
			// bytes, then a frameInfo count and two ints per entry.
			DataInputStream textureReader = new DataInputStream(textureStream);
			count = textureReader.readInt();
			bitmaps = null;
			// A fresh array, so bitmaps from an earlier load are dropped and indices missing from
			// sortedIds stay null.
			bitmaps = new Bitmap[count];
			byte[] bitmapBuffer;
			// only bitmaps listed in sortedIds are decoded, the others are read and dropped
			for (int bitmapIndex = 0, sortedPos = 0; bitmapIndex < count; ++bitmapIndex)
			{
				int size = textureReader.readInt();
				bitmapBuffer = new byte[size];
				textureReader.readFully(bitmapBuffer, 0, bitmapBuffer.length);
				// Because sortedIds is ascending, one cursor matches it in a single pass: with
				// sortedIds {1, 3} and four bitmaps, 0 and 2 are skipped, and 1 and 3 are decoded.
				if (sortedPos < sortedIds.length && sortedIds[sortedPos] == bitmapIndex)
				{
					if (bitmaps[bitmapIndex] == null)
					{
						bitmaps[bitmapIndex] = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
					}
					sortedPos++;
				}
			}
			count = textureReader.readInt();
			frameInfo = new int[count][];
			for (int i = 0; i < count; ++i)
			{
				frameInfo[i] = new int[2];
				for (int j = 0; j < 2; ++j)
				{
					frameInfo[i][j] = textureReader.readInt();
				}
			}
			textureReader.close();
			textureStream.close();
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
	}

	public final void release()
	{
		bitmaps = null;
		frameInfo = null;
		ids = null;
		frames = null;
		sortedIds = null;
		animations = null;
	}

	public final void load(int[] _spriteSheetIds)
	{
		ids = _spriteSheetIds;
		// Sized 24, so each id in _spriteSheetIds must be 0 to 23; a larger id throws, and the
		// outer catch ends loading of the remaining sheets.
		frames = new int[24][][][];
		animations = new int[24][][][][];
		InputStream frameStream = null;
		try
		{
			ArrayList bitmapIndexList = new ArrayList();
			for (int frameFileIndex = 0; frameFileIndex < ids.length; ++frameFileIndex)
			{
				try
				{
					frameStream = GameApp.resources.getAssets().open("spriteTexture"	+ ids[frameFileIndex] + ".jpg");
				}
				catch (Exception _ex)
				{
					_ex.printStackTrace();
					frameStream = null;
				}
				// A sheet that failed to open leaves a null stream, so the first readInt throws
				// and the outer catch stops the loop; loadBitmaps and loadFrames still run.
				DataInputStream framesTextureReader = new DataInputStream(frameStream);
				count = framesTextureReader.readInt();
				frames[ids[frameFileIndex]] = new int[count][][];
				for (int frameIndex = 0; frameIndex < count; ++frameIndex)
				{
					partCount = framesTextureReader.readInt();
					frames[ids[frameFileIndex]][frameIndex] = new int[partCount][];
					for (int partIndex = 0; partIndex < partCount; ++partIndex)
					{
						valueCount = framesTextureReader.readInt();
						frames[ids[frameFileIndex]][frameIndex][partIndex] = new int[valueCount];
						for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex)
						{
							frames[ids[frameFileIndex]][frameIndex][partIndex][valueIndex] = framesTextureReader.readInt();
						}
					}
				}

				// bitmap indices used by this sheet, collected without duplicates
				count = framesTextureReader.readInt();
				for (int entry = 0; entry < count; ++entry)
				{
					Integer bitmapIndex = Integer.valueOf(framesTextureReader.readInt());
					// indexOf compares Integer values with equals, so an index repeated within a
					// sheet or across sheets is kept once.
					if (bitmapIndexList.indexOf(bitmapIndex) == -1)
					{
						bitmapIndexList.add(bitmapIndex);
					}
				}
				framesTextureReader.close();
				frameStream.close();
			}

			count = bitmapIndexList.size();
			if (bitmapIndexList.size() > 0)
			{
				sortIds(bitmapIndexList, 0, bitmapIndexList.size() - 1);
			}
			sortedIds = new int[count];
			for (int bitmapIndex = 0; bitmapIndex < count; ++bitmapIndex)
			{
				sortedIds[bitmapIndex] = ((Integer) bitmapIndexList.get(bitmapIndex)).intValue();
			}
		}
		catch (Exception _ex)
		{
			_ex.printStackTrace();
		}
		// Runs after sortedIds is built, because loadBitmaps relies on it.
		loadBitmaps();
		loadFrames();
	}
}

/*
 * Keeps decoded game textures in a static map keyed by texture id, read from packed image files
 * named by a file number. loadBitmaps walks the index file gameTexture2D3.data and decodes each
 * texture that is not cached yet. For ids it is told to defer, it only stores a TextureLocation,
 * which loadDeferred later uses to decode that one texture. loadBitmapFile decodes every record of
 * another index file, and the remove and clear methods drop entries from the bitmap map only.
 */
package com.calveRio.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.calveRio.GameApp;
import com.calveRio.controller.GameEngine;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class TextureCache {

	/**
	 * Maps texture id to decoded Bitmap; getBitmap returns null for an id that is not loaded.
	 */
	private static final SparseArray bitmaps = new SparseArray();
	/**
	 * Maps texture id to TextureLocation for deferred textures; it is reset at the start of each
	 * loadBitmaps call.
	 */
	private static final SparseArray locations = new SparseArray();

	public static Bitmap getBitmap(int _id) {
		return (Bitmap)bitmaps.get(_id);
	}

	/**
	 * Leaves locations intact, so deferred textures can still be decoded afterwards.
	 */
	public static void clear()
	{
		bitmaps.clear();
	}

	public static void removeBitmaps(ArrayList _textureIds)
	{
	    if (_textureIds != null)
	    {
	        for (Integer texture : (ArrayList<Integer>) _textureIds)
	        {
	        	bitmaps.remove(texture);
	        }
	    }
	    // System.gc only requests a collection, to reclaim the memory of the removed bitmaps.
	    System.gc();
	}

	/**
	 * Each index record is int id, int file index, one unused byte and int offset, so a record
	 * after the id is 9 bytes. Ids already cached are skipped, and ids in _deferredIds
	 * are only located, not decoded.
	 */
	public static void loadBitmaps(int[] _deferredIds)
	{
		InputStream textureStream = null;
		locations.clear();
		int textureId;
	    try
		{
			textureStream = GameApp.resources.getAssets().open("gameTexture2D3.data");
			DataInputStream dataStream = new DataInputStream(textureStream);
			// The record list starts headerSize bytes into the index file, so headerSize must match the layout
			// of that file.
			dataStream.skip(GameEngine.getInstance().headerSize);
			int texturesCount = dataStream.readInt();
			for (int textureIndex = 0; textureIndex < texturesCount; textureIndex++) {
				textureId = dataStream.readInt();
				if (bitmaps.indexOfKey(textureId) >= 0) {
					// already loaded: skip file index, flag byte and offset
					dataStream.skip(9);
				}
				else {
					int textureFileIndex = dataStream.readInt();
					// Opened before the deferred check, so the deferred branch closes it without
					// reading it.
					InputStream bitmapStream = GameApp.resources.getAssets().open("gameTexture2D" + textureFileIndex + ".jpg");
					DataInputStream bitmapInputStream = new DataInputStream(bitmapStream);
					dataStream.skip(1);
					int bitmapOffset = dataStream.readInt();
					if (contains(textureId, _deferredIds)) {
						// only remember where the texture is, it is decoded later by loadDeferred
						locations.put(textureId, new TextureLocation(textureId, textureFileIndex, bitmapOffset));
						bitmapStream.close();
					}
					else {
						// At the record's offset, the image file holds an int byte length followed
						// by the encoded image.
						bitmapInputStream.skip(bitmapOffset);
						int bitmapSize = bitmapInputStream.readInt();
						byte[] bitmapBuffer = new byte[bitmapSize];
						bitmapInputStream.readFully(bitmapBuffer, 0, bitmapSize);
						Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
						bitmaps.put(textureId, bitmap);
						bitmapInputStream.close();
						bitmapStream.close();
					}
				}
			}
			dataStream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (textureStream != null)
			{
				try
				{
					textureStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Linear scan; a null array throws NullPointerException, which the IOException handlers do not
	 * catch.
	 */
	private static boolean contains(int _value, int[] _array)
	{
		boolean contains = false;
		for (int index = 0; index < _array.length; ++index)
		{
			if (_value == _array[index])
			{
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Decodes every record of gameTexture2D<_fileIndex>.data, which uses the same layout as the
	 * main index, without checking the cache, so an id already present is replaced.
	 */
	public static void loadBitmapFile(int _fileIndex)
	{
		InputStream textureStream = null;
		int textureId;
	    try
		{
			textureStream = GameApp.resources.getAssets().open("gameTexture2D" + _fileIndex + ".data");
			DataInputStream dataStream = new DataInputStream(textureStream);
			dataStream.skip(GameEngine.getInstance().headerSize);
			int texturesCount = dataStream.readInt();
			for (int textureIndex = 0; textureIndex < texturesCount; textureIndex++) {
				textureId = dataStream.readInt();
				int textureFileIndex = dataStream.readInt();
				InputStream bitmapStream = GameApp.resources.getAssets().open("gameTexture2D" + textureFileIndex + ".jpg");
				DataInputStream bitmapInputStream = new DataInputStream(bitmapStream);
				dataStream.skip(1);
				bitmapInputStream.skip(dataStream.readInt());
				int bitmapSize = bitmapInputStream.readInt();
				byte[] bitmapBuffer = new byte[bitmapSize];
				bitmapInputStream.readFully(bitmapBuffer, 0, bitmapSize);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
				bitmaps.put(textureId, bitmap);
				// Closing the data stream also closes the image stream it wraps.
				bitmapInputStream.close();
			}
			dataStream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (textureStream != null)
			{
				try
				{
					textureStream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public static void loadDeferred(int _textureId)
	{
		try
		{
			// An id that was never deferred, or whose entry the latest loadBitmaps reset removed,
			// has no entry and is ignored.
			TextureLocation textureLocation = (TextureLocation) locations.get(_textureId);
			if (textureLocation != null)
			{
				int textureId = textureLocation.id;
				InputStream bitmapStream = GameApp.resources.getAssets().open("gameTexture2D"	+ textureLocation.file	+ ".jpg");
				DataInputStream bitmapInputStream = new DataInputStream(bitmapStream);
				bitmapInputStream.skip(textureLocation.offset);
				int bitmapSize = bitmapInputStream.readInt();
				byte[] bitmapBuffer = new byte[bitmapSize];
				bitmapInputStream.readFully(bitmapBuffer, 0, bitmapSize);
				Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
				// The location stays in the map, so a second call decodes the texture again.
				bitmaps.put(textureId, bitmap);
				bitmapInputStream.close();
				bitmapStream.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	public static void removeBitmap(int _textureId)
	{
		bitmaps.remove(_textureId);
	    System.gc();
	}
}

/*
 * Records a deferred texture's id, image file number and byte offset.
 */
package com.calveRio.texture;

final class TextureLocation
{
	public int id;
	public int file;
	public int offset;

	public TextureLocation(int initId, int initFile, int initOffset)
	{
		id = initId;
		file = initFile;
		offset = initOffset;
	}
}

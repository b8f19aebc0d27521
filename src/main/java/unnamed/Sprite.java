/*
 * Loads a binary sprite description with its PNG sheets and draws animation parts from it.
 * readScript parses, in order: image names, a pool of x,y coordinate pairs, two reference-point
 * indices, frames of five-field entries, and animation groups looked up by id, each with keyframe
 * parts and segments. Many of the stored values are indices into the coordinate pool. It then
 * works out each frame's right and lower extent and calls loadImages, which fills a static cache
 * keyed by image path and may recolour the images through PngEditor. Lookups go through findGroup,
 * and draw clips each frame entry and turns the flip flags into a drawRegion transform. imagePaths
 * is static, so release removes the cache entries of whichever Sprite loaded last.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
import static javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
import static javax.microedition.lcdui.game.Sprite.TRANS_NONE;
import static javax.microedition.lcdui.game.Sprite.TRANS_ROT180;

import dream.DreamEngine;

public final class Sprite {

    /**
     * Index n in any of the pool references below means the pair coords[2n], coords[2n+1].
     */
    private short[] coords;
    private short[] frameIndices; // reference point indices into coords
    /**
     * Five shorts per entry: transform, image index, then pool indices for the source position,
     * the region size and the draw offset.
     */
    private short[][] frames;

    private short[] bounds;

    // tags -> keyframes -> segments
    private short[][][][] parts;

    private static String[] imagePaths;
    private Image[] images;

    /**
     * Keyed by the full image path, palette suffix included, and shared by every Sprite.
     */
    private static Hashtable imageCache = new Hashtable(); // Cache to store images

    private static PngEditor loader;

    /**
     * When palettes are loaded, the last entry is the source palette and the entry index places
     * before it is the target; both are handed to loadImages through DreamEngine.
     */
    public Sprite(String path, int index) {

        // with palettes available, recolor from the last palette to the one chosen by index
        if (DreamEngine.palettes != null) {
            // index 0 makes source and target the same entry, and index must stay below
            // palettes.length.
            DreamEngine.sourcePalette = DreamEngine.palettes[DreamEngine.palettes.length - 1];
            // Example: with four palettes and index 1, the source is palettes[3] and the target is
            // palettes[2].
            DreamEngine.targetPalette = DreamEngine.palettes[DreamEngine.palettes.length - 1 - index];
            // A non-zero index also adds its digits to each image path, so every palette variant
            // gets its own cache key.
            readScript(path, index);
            return;
        } else {
            DreamEngine.recolor = false;
            readScript(path, 0);
        }
    }

    public Sprite(String path) {
        readScript(path, 0);
    }

    /**
     * Every cached image is dropped either way, whether or not any paths are recorded.
     */
    public static void clearCache() {
    	if (imagePaths == null) {
    		imageCache.clear();
    		return;
    	}
        for (int i = 0; i < imagePaths.length; ++i) {
            imageCache.remove(imagePaths[i]);
        }
        imageCache.clear();
    }

    /**
     * Afterwards any lookup on this Sprite dereferences null arrays. Because imagePaths is static,
     * it becomes null for every Sprite, and images cached under other paths stay in the cache.
     */
    public final void release() {
    	if (imagePaths != null) {
	        for (int i = 0; i < imagePaths.length; i++) {
	            imageCache.remove(imagePaths[i]);
	        }
    	}
        imagePaths = null;
        bounds = null;
        frameIndices = null;
        coords = null;
        frames = null;
        parts = null;
        images = null;
    }

    /**
     * Shorts are read little-endian through readShort, and the first 9 bytes are skipped. An
     * exception stops parsing and is printed, and loadImages runs on whatever was parsed up to
     * that point.
     */
    private void readScript(String path, int index) {

        // Example: index 2 turns a path ending in .png into .png2. loadImages cuts the suffix off
        // again before reading the PNG for recolouring.
        String suffix = (index != 0) ? String.valueOf(index) : ""; // appended to image paths
        
        try (DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path))) {
            stream.skip(9);

            final char[] chars = path.toCharArray(); // path characters
            int slashIndex = 0;
            // Keeps the directory with its trailing slash: /sprites/hero.bin gives folder
            // /sprites/.
            for (int i = chars.length - 1; i >= 0; --i) {
                if (chars[i] == '/') { // index of last slash
                    slashIndex = i;
                    break;
                }
            }

            final String folder = path.substring(0, slashIndex + 1); // directory of the script
            
            // read used images
            imagePaths = new String[stream.readUnsignedByte()];

            for (int i = 0; i < imagePaths.length; ++i) {
                String string = ""; // name buffer
                // Name length in characters, each character stored as one little-endian short. The
                // 6 bytes after the length are skipped.
                short word = (short) stream.readUnsignedByte();

                stream.skip(6);

                for (int j = 0; j < word; ++j) {
                    string += (char) readShort(stream);
                }

                string = folder + string + ".png";
                imagePaths[i] = string + suffix;
            }

            // read coordinates
            coords = new short[readShort(stream) << 1];

            for (int i = 0; i < coords.length; ++i) {
                coords[i] = readShort(stream);
            }

            // read reference points
            frameIndices = new short[2];

            for (int i = 0; i < frameIndices.length; ++i) {
                frameIndices[i] = readShort(stream);
            }

            // read frames
            frames = new short[readShort(stream)][];

            for (int i = 0; i < frames.length; ++i) {
                // The entry count is one unsigned byte, so a frame holds at most 255 entries.
                frames[i] = new short[(short) stream.readUnsignedByte() * 5];

                for (int j = 0; j < frames[i].length / 5; ++j) {
                    frames[i][j * 5] = (short) stream.readUnsignedByte();
                    frames[i][j * 5 + 1] = (short) stream.readUnsignedByte();
                    frames[i][j * 5 + 2] = readShort(stream);
                    frames[i][j * 5 + 3] = readShort(stream);
                    frames[i][j * 5 + 4] = readShort(stream);
                }
            }

            bounds = new short[frames.length << 1]; // contains max right/lower position for each frame

            // For each frame, takes the largest offset plus size over its entries in x and in y,
            // starting from 0. Example: entries at offset (2,0) with size 10x8 and at offset (0,4)
            // with size 6x12 give bounds 12 and 16.
            for (int i = 0; i < frames.length; ++i) {
                short offsetX2 = 0, offsetY2 = 0;

                for (int j = 0; j < getEntryCount(i); ++j) {
                    final short offsetX = getFrameField(i, j, (byte) 7);
                    final short offsetY = getFrameField(i, j, (byte) 8);
                    final short frameWidth = getFrameField(i, j, (byte) 5);
                    final short frameHeight = getFrameField(i, j, (byte) 6);

                    if (offsetX + frameWidth > offsetX2) {
                        offsetX2 = (short) (offsetX + frameWidth);
                    }

                    if (offsetY + frameHeight > offsetY2) {
                        offsetY2 = (short) (offsetY + frameHeight);
                    }
                }

                bounds[i << 1] = offsetX2;
                bounds[(i << 1) + 1] = offsetY2;
            }

            parts = new short[readShort(stream)][3][][];

            for (int i = 0; i < parts.length; ++i) {
                // tag data
                parts[i][0] = new short[1][3];

                // Flip flags byte, then animation id, then jump id. searchGroup needs the ids in
                // ascending order across groups.
                parts[i][0][0][0] = (short) stream.readUnsignedByte();
                parts[i][0][0][1] = readShort(stream);
                parts[i][0][0][2] = readShort(stream);

                // key frames
                final short wordCount = readShort(stream);

                if (parts[i][0][0][2] == -1) {
                    parts[i][1] = new short[wordCount][4];
                    parts[i][2] = new short[wordCount][];

                    for (int j = 0; j < parts[i][1].length; ++j) {
                        // Reads the flip flags, the second byte and the segment count, then the
                        // position pool index and the frame index.
                        parts[i][1][j][0] = (short) stream.readUnsignedByte();
                        parts[i][1][j][1] = (short) stream.readUnsignedByte();
                        parts[i][2][j] = new short[(short) stream.readUnsignedByte() * 3]; // segments array
                        parts[i][1][j][2] = readShort(stream);
                        parts[i][1][j][3] = readShort(stream);

                        for (int k = 0; k < parts[i][2][j].length / 3; ++k) {
                            // One byte and then two pool indices, which getAttribute reads as a
                            // segment's position and size.
                            parts[i][2][j][k * 3] = (short) stream.readUnsignedByte();
                            parts[i][2][j][k * 3 + 1] = readShort(stream);
                            parts[i][2][j][k * 3 + 2] = readShort(stream);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("MySprite::readScript:: " + path + " fuck, call KM, too");
        }
        loadImages();
    }

    /**
     * Returns the number of keyframe parts in the group that animationIndex resolves to, or -1
     * when no group matches.
     */
    public final short getFrameCount(int animationIndex) {
        final int groupIndex = findGroup(animationIndex);

        if (groupIndex == -1) { // check if animation exists
            return -1;
        }

        return getGroupValue(groupIndex, (byte) 4);
    }

    /**
     * Action 1 returns the segment's first byte, actions 2 and 3 its position relative to the
     * first reference point, and actions 4 and 5 its size. segmentIndex must be below
     * getSegmentCount.
     */
    public final short getAttribute(int animationIndex, int partIndex, int segmentIndex, byte action) {
        final int groupIndex = findGroup(animationIndex);

        // A part with frame index -1 counts as missing. So does an out-of-range partIndex, which
        // getPartValue reports as -1.
        if (groupIndex == -1 || getPartValue(groupIndex, partIndex, (byte) 5) == -1) {
            return -1;
        }

        switch (action) {
		    case 1:
		        return parts[groupIndex][2][partIndex][segmentIndex * 3];
		    case 2: // get X position
		        return (short) (coords[parts[groupIndex][2][partIndex][segmentIndex * 3 + 1] << 1] - getFrameOffset((byte) 1)); // determine X position
		    case 3: // get Y position
		        return (short) (coords[(parts[groupIndex][2][partIndex][segmentIndex * 3 + 1] << 1) + 1] - getFrameOffset((byte) 2)); // determine Y position
		    case 4: // get width
		        return coords[parts[groupIndex][2][partIndex][segmentIndex * 3 + 2] << 1];
		    case 5: // get height
		        return coords[(parts[groupIndex][2][partIndex][segmentIndex * 3 + 2] << 1) + 1];
		    default:
		        return -1;
        }
    }

    public final short getSegmentCount(int animationIndex, int partIndex) {
        final int groupIndex = findGroup(animationIndex);

        if (groupIndex == -1 || getPartValue(groupIndex, partIndex, (byte) 5) == -1) { // check if part exists
            return -1;
        }

        return (short) (parts[groupIndex][2][partIndex].length / 3);
    }

    /**
     * Example for actions 1 and 2: a part at (40,30) with the reference point at (32,32) gives
     * (8,-2). Action 5 returns the part's second byte.
     */
    public final short getValue(int animationIndex, int partIndex, byte action) {
        final int groupIndex = findGroup(animationIndex);

        if (groupIndex == -1) {
            return -1;
        }

        final short flag = getPartValue(groupIndex, partIndex, (byte) 5);

        switch (action) {
		    case 1: // get X position
		        return (short) (getPartValue(groupIndex, partIndex, (byte) 3) - getFrameOffset((byte) 1));
		    case 2: // get Y position
		        return (short) (getPartValue(groupIndex, partIndex, (byte) 4) - getFrameOffset((byte) 2));
		    case 3: // get bounds width
		        // Bounds need a real frame, so a frame index of -1 falls through to the final -1.
		        if (flag != -1) {
		            return bounds[flag << 1];
		        }
			    break;
		    case 4: // get bounds height
		        if (flag != -1) {
		            return bounds[(flag << 1) + 1];
		        }
			    break;
		    case 5:
		        return getPartValue(groupIndex, partIndex, (byte) 2);
        }
        return -1;
    }

    /**
     * Draws every entry of the part's frame at positionX, positionY, shifted by the part position
     * minus the reference point. The clip box starts at that point plus originX and originY. It
     * spans the frame bounds plus width and height, so negative values shrink it. The Graphics
     * clip is left set to the last drawn entry's rectangle.
     */
    public final void draw(Graphics graphics, int positionX, int positionY, int animationIndex, int partIndex, int originX, int originY, int width, int height) {
        final int groupIndex = findGroup(animationIndex);

        if (groupIndex == -1 || getPartValue(groupIndex, partIndex, (byte) 5) == -1) {
            return;
        }

        // searchGroup reads the flip flags of the group bound to animationIndex itself. The parts,
        // by contrast, come from the jump target that findGroup resolves, so a jumping group can
        // reuse another group's parts with its own flips.
        final short animationFlag = getGroupValue(searchGroup(animationIndex), (byte) 1); // get animation flag
        final short partFlag = getPartValue(groupIndex, partIndex, (byte) 1); // get part flag
        final short flag = getPartValue(groupIndex, partIndex, (byte) 5); // get frame index

        final short offset1 = getFrameOffset((byte) 1);
        final short offset2 = getFrameOffset((byte) 2);
        final short animationWidth = (short) getValue(animationIndex, partIndex, (byte) 3); // get animation width
        final short animationHeight = (short) getValue(animationIndex, partIndex, (byte) 4); // get animation height

        clipWidth = animationWidth + width;
        clipHeight = animationHeight + height;

        for (short i = 0, k = getEntryCount(flag); i < k; ++i) {
            final short newPositionX = getPartValue(groupIndex, partIndex, (byte) 3); // get X position
            final short newPositionY = getPartValue(groupIndex, partIndex, (byte) 4); // get Y position

            final short offsetX = getFrameField(flag, i, (byte) 7); // get X offset
            final short offsetY = getFrameField(flag, i, (byte) 8); // get Y offset
            final short regionX = getFrameField(flag, i, (byte) 3); // get X region
            final short regionY = getFrameField(flag, i, (byte) 4); // get Y region
            final short regionWidth = getFrameField(flag, i, (byte) 5); // get region width
            final short regionHeight = getFrameField(flag, i, (byte) 6); // get region height
            final short regionTransform = getFrameField(flag, i, (byte) 1); // get transformation
            final Image image = images[getFrameField(flag, i, (byte) 2)]; // get source image

            clipX = positionX - (offset1 - newPositionX) + originX;
            clipY = positionY - (offset2 - newPositionY) + originY;
            int okX, okY;

            // Bit 0 of the xor mirrors horizontally and bit 1 vertically. A mirrored entry is
            // placed at animationWidth - offsetX - regionWidth, so it takes the mirrored slot in
            // the frame's box. Example: width 32, offset 4 and region 10 place it at 18. Any other
            // value puts the entry at 0,0.
            switch (animationFlag ^ partFlag) { // use offsets first to position self, then mix in animation and tag flags
                case 0:
                    okX = positionX - (offset1 - newPositionX) + offsetX;
                    okY = positionY - (offset2 - newPositionY) + offsetY;
                    break;
                case 1:
                    okX = positionX - (offset1 - newPositionX) + (animationWidth - offsetX - regionWidth);
                    okY = positionY - (offset2 - newPositionY) + offsetY;
                    break;
                case 2:
                    okX = positionX - (offset1 - newPositionX) + offsetX;
                    okY = positionY - (offset2 - newPositionY) + (animationHeight - offsetY - regionHeight);
                    break;
                case 3:
                    okX = positionX - (offset1 - newPositionX) + (animationWidth - offsetX - regionWidth);
                    okY = positionY - (offset2 - newPositionY) + (animationHeight - offsetY - regionHeight);
                    break;
                default:
                    okX = 0;
                    okY = 0;
			        break;
            }

            final int offsetHolderX = okX;
            final int offsetHolderY = okY;

            // Flipping twice cancels out, so xoring the three flag sets gives the net flip. 3
            // (both axes) maps to a 180-degree rotation, and 2 (vertical only) to a mirror plus
            // 180 degrees.
            final int finalTransform = animationFlag ^ partFlag ^ regionTransform; // calculate final transformation

            // Entries wholly outside the clip box are skipped. Otherwise the clip is narrowed to
            // the overlap of the entry and the box before drawing.
            if (Tools.rectsIntersect(clipX, clipY, clipWidth, clipHeight, offsetHolderX, offsetHolderY, regionWidth, regionHeight)) {
                final int X = Math.max(offsetHolderX, clipX);
                final int Y = Math.max(offsetHolderY, clipY);
                final int offsetHolderX2 = offsetHolderX + regionWidth;
                final int offsetHolderY2 = offsetHolderY + regionHeight;
                final int clipX2 = clipX + clipWidth;
                final int clipY2 = clipY + clipHeight;
                graphics.setClip(X, Y, Math.min(offsetHolderX2, clipX2) - X, Math.min(offsetHolderY2, clipY2) - Y);
                switch (finalTransform) {
                    case 0: // no transformation
                        graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, TRANS_NONE, offsetHolderX, offsetHolderY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1: // mirror
                        graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, TRANS_MIRROR, offsetHolderX, offsetHolderY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2: // flip
                        graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, TRANS_MIRROR_ROT180, offsetHolderX, offsetHolderY, Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3: // mirror and flip
                        graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, TRANS_ROT180, offsetHolderX, offsetHolderY, Graphics.TOP | Graphics.LEFT);
                        break;
			        default:
				        break;
                }
            }
        }
    }

    /**
     * The while loop only checks containsKey, so j < size means the key is present. In effect,
     * paths already in the cache are skipped, and an empty cache loads every path.
     */
    private void loadImages() {

        for (int i = 0; i < imagePaths.length; i++) {
            int j = 0;
            while (j < imageCache.size() && !imageCache.containsKey(imagePaths[i])) {
                j++;
            }

            if (j < imageCache.size()) {
                continue; // already cached
            }

            Image image = null;
            try {
            	if (DreamEngine.recolor) {
            		// Cuts off the palette suffix so the PNG resource itself is read, while the
            		// cache key keeps the suffix.
            		String imgPath = imagePaths[i].substring(0, imagePaths[i].indexOf(".png") + 4);
                    loader = new PngEditor(imgPath, (byte) 1);
                    loader.replaceColors(DreamEngine.sourcePalette, DreamEngine.targetPalette); // swap palette colors
                    image = loader.toImage();
                    loader = null;
            	} else {
                    image = Image.createImage(imagePaths[i]);
                }
                imageCache.put(imagePaths[i], image);
            } catch (Exception e) {
                // Drops the first four characters, so abcd/x.png becomes /x.png. The shortened
                // path replaces the entry in imagePaths and is used to look up Resources.imageMap
                // and the cache.
                imagePaths[i] = imagePaths[i].substring(4, imagePaths[i].length());

                if (Resources.imageMap.containsKey(imagePaths[i])) {
                    image = (Image) Resources.imageMap.get(imagePaths[i]);
                }
                
                imageCache.put(imagePaths[i], image);
            }
        }

        // Rebuilt on every load. Each slot gets the cached image for its path, or stays null when
        // the path is not cached.
        images = new Image[imagePaths.length];

        // ensure images list contains correct instances
        for (int i = 0; i < imagePaths.length; ++i) {
            for (int k = 0; k < imageCache.size(); k++) {
                if (imageCache.containsKey(imagePaths[i])) {
                    images[i] = (Image) imageCache.get(imagePaths[i]);
                }
            }
        }


    }

    /**
     * Actions 1 and 2 return the first reference point's x and y. Part and segment positions are
     * made relative by subtracting them.
     */
    private short getFrameOffset(byte action) {
        switch (action) {
		    case 1: // get reference X position
		        return coords[frameIndices[0] << 1];
		    case 2: // get reference Y position
		        return coords[(frameIndices[0] << 1) + 1];
		    case 3: // get second reference X position
		        return coords[frameIndices[1] << 1];
		    case 4: // get second reference Y position
		        return coords[(frameIndices[1] << 1) + 1];
		    default:
		        return -1;
        }
    }

    /**
     * partIndex outside the group's keyframes gives -1, which callers treat as a missing part.
     * groupIndex must name a group that has keyframes.
     */
    private short getPartValue(int groupIndex, int partIndex, byte action) {
        // if index out of range
        if (partIndex < 0 || partIndex >= parts[groupIndex][1].length) {
            return -1;
        }

        switch (action) {
	        case 1: // get flip flags
		        return parts[groupIndex][1][partIndex][0];
	        case 2:
		        return parts[groupIndex][1][partIndex][1];
	        case 3: // get X position
		        return coords[parts[groupIndex][1][partIndex][2] << 1];
	        case 4: // get Y position
		        return coords[(parts[groupIndex][1][partIndex][2] << 1) + 1];
	        case 5: // get frame index
		        return parts[groupIndex][1][partIndex][3];
	        default:
		        return -1;
        }
    }

    private short getGroupValue(int groupIndex, byte action) {
        switch (action) {
	        case 1: // get flip flags
		        return parts[groupIndex][0][0][0];
	        case 2: // get animation index
		        return parts[groupIndex][0][0][1];
	        case 3: // get jump index (go to another group of parts bound to another index)
		        return parts[groupIndex][0][0][2];
	        case 4: // get part count
		        return (short) parts[groupIndex][1].length;
	        default:
		        return -1;
        }
    }

    /**
     * frameIndex and entryIndex are not range-checked. Actions 3 to 8 turn the entry's pool
     * indices into coordinates.
     */
    private short getFrameField(int frameIndex, int entryIndex, byte action) {
        switch (action) {
		    case 1: // get transformation
		        return frames[frameIndex][entryIndex * 5];
		    case 2: // get source index
		        return frames[frameIndex][entryIndex * 5 + 1];
		    case 3: // get X region
		        return coords[frames[frameIndex][entryIndex * 5 + 2] << 1];
		    case 4: // get Y region
		        return coords[(frames[frameIndex][entryIndex * 5 + 2] << 1) + 1];
		    case 5: // get region width
		        return coords[frames[frameIndex][entryIndex * 5 + 3] << 1];
		    case 6: // get region height
		        return coords[(frames[frameIndex][entryIndex * 5 + 3] << 1) + 1];
		    case 7: // get X offset
		        return coords[frames[frameIndex][entryIndex * 5 + 4] << 1];
		    case 8: // get Y offset
		        return coords[(frames[frameIndex][entryIndex * 5 + 4] << 1) + 1];
		    default:
		        return -1;
        }
    }

    /**
     * -1 for a frame outside the array, which makes the loop in draw run zero times.
     */
    private short getEntryCount(int index) {
        if (index >= frames.length || index < 0) {
            return -1;
        }
        return (short) (frames[index].length / 5);
    }

    /**
     * Follows jump ids until it reaches a group with no jump, so the jump ids must not form a
     * cycle. Example: id 5 jumping to id 2, where 2 has no jump, returns the index of group 2.
     */
    private int findGroup(int id) {
        int index, newID;
        while (true) {
            index = searchGroup(id); // actual index of matched animation identifier
            if (index == -1) {
                return -1; // no animation bound to this identifier
            }
            newID = getGroupValue(index, (byte) 3);
            if (newID == -1) {
                return index; // jump instruction is not set
            }
            // if jump instruction exists, search for animation bound to '[id]' again
            id = newID;
        }
    }

    // binary search
    private int searchGroup(int key) {
        // Binary search over groups sorted by ascending id. Example: ids {1,4,9} with key 4 start
        // with bounds 0 and 2, and the middle index 1 matches.
        int startIndex = 0;
        int endIndex = (short) (parts.length - 1);
        while (startIndex <= endIndex) {
            // + binds tighter than >>, so this is (startIndex + endIndex) / 2.
            final int middleIndex = startIndex + endIndex >> 1;
            final int realKey = getGroupValue(middleIndex, (byte) 2);
            if (key < realKey) {
                endIndex = middleIndex - 1;
            } else if (key > realKey) {
                startIndex = middleIndex + 1;
            } else {
                return middleIndex; // base key
            }
        }
        return -1; // no animation matching given identifier
    }

    /**
     * Little-endian: the first byte is the low half, so bytes 0x34 0x12 give 0x1234. If either
     * byte is missing it throws EOFException.
     */
    private static final short readShort(final DataInputStream stream) throws IOException {
        final int high = stream.read();
        final int low = stream.read();
        if (high != -1 && low != -1) {
            return (short) ((high & 255) | (low << 8));
        }
        throw new EOFException();
    }
    // objects and variables

    private int clipX, clipY, clipWidth, clipHeight; // clip rectangle of the part being drawn

}

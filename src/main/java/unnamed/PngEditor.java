/*
 * Loads a PNG resource into a byte array, finds its PLTE chunk, and edits the palette entries in
 * place. An Image is then built from the edited bytes. The constructor reads the resource and
 * scans for the chunk. replaceColors and toGrayscale rewrite the RGB triples and then recompute
 * the chunk CRC, so toImage still gets a well-formed PNG. When no PLTE chunk was found, both
 * editing methods return without changing anything. The CRC lookup table is static, built on first
 * use and then shared by every instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class PngEditor {

	private static int[] crcTable;
    private byte[] data;
    /**
     * Offset of the PLTE chunk's 4-byte length field, or -1 once load has found no such chunk.
     */
    private int pltOffset;
    
    /**
     * Each value packs red, green and blue into bits 16-23, 8-15 and 0-7. This is the same packing
     * replaceColors reads from its arrays.
     */
    public static final int[] palette = {
    	// 0
    	0x432519,
    	// 1
    	0x91553D,
    	// 2
    	0xDEB95D,
    	// 3
    	0xFDF6C6
    };
    
    public PngEditor(final String filePath, final byte transform) {
    	load(filePath);
    }
    
    /**
     * Copies the stream one byte at a time until read returns -1. Any exception, including a
     * missing resource, is swallowed and null is returned.
     */
    private static final byte[] readResource(String path) {
    	byte[] result = null;
    	// Resources are found through this class, so they come from the game's own class path.
    	try (InputStream is = PngEditor.class.getResourceAsStream(path)) {
	    	
	    	ByteArrayOutputStream out = new ByteArrayOutputStream();
			int i = is.read();
			
			while (i >= 0) {
				out.write(i);
				i = is.read();
			}
			
			result = out.toByteArray();
    	}
    	catch (Exception e) {}
		
		return result;
    }
    
    /**
     * Scans from offset 0, the field's default, moving one byte at a time. The labelled block lets
     * both the found case and the end-of-data case leave the loop in one step. The bound pltOffset
     * + 7 keeps all four type bytes inside the array.
     */
    private void load(String path) {
    	output:
    	{
    		data = readResource(path); // grab resource bytes
    		
    		while (true) // check for PLTE chunk
    			if (pltOffset + 7 < data.length) {
    				// Matches the chunk type "PLTE"; pltOffset ends on the 4-byte length before
    				// it. Without one, pltOffset is -1 and the image is left as it is.
    				if (data[pltOffset + 4] != 80 || data[pltOffset + 5] != 76 || data[pltOffset + 6] != 84  || data[pltOffset + 7] != 69) {
    					++pltOffset; // incrementing counter
    				} else {
    					break output;
    				}
    			} else {
    				pltOffset = -1;
    				break output;
    			}
    	}
    }
    
    public final Image toImage() {
    	// Decodes the current bytes, so palette edits made before this call show in the image.
    	return Image.createImage(data, 0, data.length);
    }
    
    /**
     * from must hold at least one colour, because from[0] is read before any bound is checked.
     * Arrays of different lengths leave the data untouched. For each palette entry, the colours in
     * from are tried in order, and the first exact match is replaced by the colour at the same
     * index in to. For example, from {0x102030} and to {0x405060} rewrite the entry bytes 10 20 30
     * as 40 50 60.
     */
    public final void replaceColors(final int[] from, final int[] to) {
    	if (from.length != to.length || pltOffset < 0) {
    		return;
    	}
    	
    	final int offset = pltOffset; // read PLTE chunk offset
    	// The chunk length counts bytes, three per RGB entry, so a 48-byte chunk gives 16 entries.
    	final int n = readInt(data, offset) / 3; // read color entry count
    	// Entries start after the 4-byte length and the 4-byte chunk type.
    	final int j = offset + 8; // color entry offset
    	
    	// color replacement
    	for (int i = 0; i < n; ++i) {
    		final int k = i * 3;
    		
    		byte r = data[j + k];
    		byte g = data[j + 1 + k];
    		byte b = data[j + 2 + k];
    		
    		int entry = 0;
    		boolean replaced = false;
    		
    		while (true) {
    			// The byte casts keep only the low 8 bits of each shifted channel, so both sides
    			// of the comparison are signed bytes.
    			if (r == (byte) (from[entry] >> 16) && g == (byte) (from[entry] >> 8) && b == (byte) from[entry]) {
    				data[j + k] = (byte) (to[entry] >> 16);
    				data[j + 1 + k] = (byte) (to[entry] >> 8);
    				data[j + 2 + k] = (byte) to[entry];
    				replaced = true;
    			}
    			
    			++entry;
    			
    			// Once a colour is replaced, later colours in from are not tried, so an entry is
    			// swapped at most once per call.
    			if (entry < from.length && !replaced) {
    				continue;
    			}
	            break;
    		}
    	}
    	
    	// The palette bytes changed, so the stored CRC no longer matches them until it is
    	// recomputed.
    	fixCrc(data, offset);
    }
    
    /**
     * Computes the CRC over the chunk type and data, that is length + 4 bytes starting at i + 4.
     * It is written big-endian into the 4 bytes after the data. Example: a 48-byte PLTE at i gives
     * chunk_size 56 and covers bytes i+4 to i+55, and the CRC goes to i+56.
     */
    private void fixCrc(final byte[] png, final int i) {
		final int chunk_size = readInt(png, i) + 8;
		final int pos = i + chunk_size;
		final int indx = pos - i - 4;
		
		final int i2 = i + 4;
		
    	int j, crc = 0xFFFFFFFF;
    	
        // Each table entry comes from eight shift-and-xor rounds on its byte value. crc doubles as
        // the loop counter here, which is why it is set again below.
        if (crcTable == null) {
        	crcTable = new int[256];

            for (crc = 0; crc < 256; crc++) {
                j = crc;
                int k = 8;
                while (--k >= 0) {
                	if ((j & 1) != 0) {
                		j = 0xEDB88320 ^ (j >>> 1);
                	} else {
                		j >>>= 1;
                	}
                }
                
                crcTable[crc] = j;
            }
        }
        
        crc = 0xffffffff;
        j = i2;
        
        while (j < indx + i2) {
            // The & 0xff masks the sign extension of png[j], keeping the table index within
            // 0..255.
            crc = crcTable[(crc ^ png[j]) & 0xff] ^ (crc >>> 8);
            ++j;
        }
        
        crc ^= 0xffffffff;
    	
        // Leaves the CRC unwritten when a truncated array has no room for the 4-byte field.
        if (pos + 4 <= png.length) {
            png[pos]     = (byte) (crc >>> 24);
            png[pos + 1] = (byte) (crc >> 16);
            png[pos + 2] = (byte) (crc >> 8);
            png[pos + 3] = (byte) (crc);
        }
	}
    
    /**
     * Big-endian 32-bit read, the byte order PNG uses for lengths. With fewer than four bytes left
     * it returns -1, and callers dividing that by 3 get zero entries.
     */
    private static final int readInt(byte[] bytes, int index) {
    	if (bytes.length - index < 4) {
    		return -1;
    	}
    	
        return ((bytes[index] & 0xFF) << 24) | ((bytes[index + 1] & 0xFF) << 16) | ((bytes[index + 2] & 0xFF) << 8) | ((bytes[index + 3] & 0xFF));
    }
    
    /**
     * Writes one grey level into all three channels of each palette entry. Example: for r=200,
     * g=100, b=50, mode 1 gives (200+50)/2 = 125 and mode 2 gives (6000+5900+550)/100 = 124. Any
     * other gMode never assigns grayLevel, so every entry becomes 0.
     */
    public final void toGrayscale(final int gMode) {
    	if (pltOffset < 0) {
    		return;
    	}
    	final int offset = pltOffset; // read PLTE chunk offset
    	final int colorCount = readInt(data, offset) / 3; // read color entry count
    	final int index = offset + 8; // color entry offset
    	
    	int grayLevel = 0;
    	
    	for (int i = 0; i < colorCount; ++i) {
    		final int k = i * 3;
    		
    		int r = data[index + k] & 0xFF;
    		int g = data[index + 1 + k] & 0xFF;
    		int b = data[index + 2 + k] & 0xFF;
    		
    		switch (gMode) {
	    		case 1: // lightness mode
	    			grayLevel = (maxChannel(r, g, b) + minChannel(r, g, b)) / 2;
	    			break;
	    		case 2: // luma mode
	    			grayLevel = (30 * r + 59 * g + 11 * b) / 100; // NTSC weights
	    			break;
    		}
    		
    		data[index + k] = data[index + 1 + k] = data[index + 2 + k] = (byte) grayLevel;
    	}
    	
    	fixCrc(data, offset);
    }
    
    // private helpers
    private static final int maxChannel(int red, int green, int blue) {
		return red <= green ? (green <= blue ? blue : green) : (red <= blue ? blue : red);
	}
    
    private static final int minChannel(int red, int green, int blue) {
		return red <= green ? (red <= blue ? red : blue) : (green <= blue ? green : blue);
	}
}

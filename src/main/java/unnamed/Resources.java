package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The tile map of one map file: cols and rows (shorts), the tileset image path (UTF), then six
 * layers of rows*cols shorts, row by row. Layers 0, 3 and 5 are drawn (value v shows tileset tile
 * v-1, 0 shows nothing); layer 1 is collision, 2 spawns and exits, 4 where actors stand.
 */
public final class Resources {
	/**
	 * Tile images by the file name after their folder; Sprite falls back to these.
	 */
	public static Hashtable imageMap = new Hashtable();

	private final int viewWidth, viewHeight, tileWidth, tileHeight;
	private int cols, rows;
	private short[][] layers;
	private Image tiles;
	private String tileKey;

	public Resources(int viewWidth, int viewHeight, int tileWidth, int tileHeight) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
	}

	/**
	 * Reads layerIds' layers in the file's order; layers not listed stay null and draw nothing.
	 * Errors are printed, not thrown.
	 */
	public final void load(String mapName, int[] layerIds) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream(mapName));
			cols = in.readShort();
			rows = in.readShort();
			String tileset = in.readUTF();
			layers = new short[6][];
			for (int i = 0; i < layerIds.length; i++) {
				short[] layer = layers[layerIds[i]] = new short[rows * cols];
				for (int j = 0; j < layer.length; j++)
					layer[j] = in.readShort();
			}
			in.close();
			tiles = Tools.loadImage(tileset);
			// The key keeps the slash: "/maps/a.png" gives "/a.png".
			tileKey = tileset.substring(tileset.lastIndexOf('/'));
			if (tiles != null)
				imageMap.put(tileKey, tiles);
		} catch (Exception e) {
			System.out.println("Resources::load " + mapName + " " + e);
		}
	}

	public final int getColCount(int layer) {
		return cols;
	}

	public final int getRowCount(int layer) {
		return rows;
	}

	public final int getTile(int layer, int row, int col) {
		// Row-major: tile (row, col) sits at row * cols + col.
		return layers[layer][row * cols + col];
	}

	public final void setTile(int layer, int row, int col, int tile) {
		layers[layer][row * cols + col] = (short) tile;
	}

	public final void draw(Graphics g, int cameraX, int cameraY) {
		drawLayer(g, 0, 0, 0, cameraX, cameraY, viewWidth, viewHeight);
	}

	/**
	 * Draws the part of a layer that the view (cameraX, cameraY, width, height) shows, at screen
	 * offset (x, y).
	 */
	public final void drawLayer(Graphics g, int layer, int x, int y, int cameraX, int cameraY, int width, int height) {
		if (tiles == null || layers[layer] == null)
			return;
		// Last row and column include a tile the view only partly shows; the first ones stop at 0.
		int lastRow = Math.min(rows - 1, (cameraY + height) / tileHeight);
		int lastCol = Math.min(cols - 1, (cameraX + width) / tileWidth);
		for (int row = Math.max(0, cameraY / tileHeight); row <= lastRow; row++) {
			for (int col = Math.max(0, cameraX / tileWidth); col <= lastCol; col++) {
				int tile = layers[layer][row * cols + col];
				// The tileset is one row: tile v is cut from x (v - 1) * tileWidth; 0 is empty.
				if (tile > 0)
					Tools.drawImageRegion(g, tiles, x + col * tileWidth - cameraX, y + row * tileHeight - cameraY,
							(tile - 1) * tileWidth, 0, tileWidth, tileHeight);
			}
		}
	}

	public final void release() {
		// Dropping the key stops Sprite from finding this tileset in imageMap.
		if (tileKey != null)
			imageMap.remove(tileKey);
		layers = null;
		tiles = null;
	}
}

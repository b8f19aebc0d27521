/*
 * Static helpers for drawing on a 240-pixel-wide screen with MIDP Graphics, loading resources,
 * parsing tables and doing small integer math. The table readers skip two leading bytes and decode
 * 16-bit little-endian characters through readShortLE. They take counts from a header line and
 * split fields on comma or tab, and each line ends in a CR followed by two skipped bytes. Read
 * failures are printed, and the caller gets null or a partly filled array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tools {
	public static void fillAlphaBand(Graphics g,int x,int y,int startY,int endY,int rgb,int alpha) {
		if (alpha==255) {
			g.setClip(0, y, 240, endY);
			g.setColor(rgb);
			g.fillRect(0, y, 240, endY);
			return;
		}
		if (alpha==0) return;
		// The cache is rebuilt only when the requested colour or alpha differs from what its first
		// pixel holds, e.g. rgb 0x000000 with alpha 128 fills it with 0x80000000.
		if (m_clear_cache == null || rgb!=(m_clear_cache[0]&0x00ffffff) || alpha!=(m_clear_cache[0]>>>24)) {
			m_clear_cache = new int[480];//开240*2大小缓存
			int color=(alpha<<24)&0xff000000|rgb;
			for (int i=0;i<m_clear_cache.length;i++) m_clear_cache[i]=color;
		}
		// Blends the band in two-row strips from the 240x2 cache, so endY rows are covered,
		// rounded down to an even count.
		for (int i=0;i<endY/2;i++) {
			g.setClip(0, y, 240, endY);
			//设置跳行清除
			g.drawRGB(m_clear_cache, 0, 240, 0, y + (i<<1), 240, 2, true);
		}
	}
	public static void drawGradientLine(Graphics g, int startColor, int endColor, int x, int y, int s0, int s1, int s2, boolean dir) {
		final int sr=startColor>>16, sg=startColor>>8&255, sb=startColor&255, er=endColor>>16, eg=endColor>>8&255, eb=endColor&255;
		for (int i=0;i<s1;i++) {
			if (dir) {//水平方向设色
				// Each channel moves linearly from start to end over s0 steps, e.g. red 0 to 255
				// with s0 100 gives 127 at i 50; the vertical branch divides by s2 instead.
				g.setColor((sr+i*(er-sr)/s0)&8388607,(sg+i*(eg-sg)/s0)&8388607,(sb+i*(eb-sb)/s0)&8388607);
				g.setClip(x+i-1,y,3,s2+1);
				g.drawLine(x+i,y+1,x+i,y+1+s2);
			}else {
				g.setColor((sr+i*(er-sr)/s2)&8388607,(sg+i*(eg-sg)/s2)&8388607,(sb+i*(eb-sb)/s2)&8388607);
				g.setClip(x,y+i-1,s0+1,3);
				g.drawLine(x+1,y+i,x+1+s0,y+i);
			}
		}
	}
	public static void drawTiledImage(Graphics g,Image img,int dstX,int dstY,int remWidth,int hDivisor,int col,int row) {
		if (img==null) return;
		int h = img.getHeight()/20;
		int w = img.getWidth();
		int sH = remWidth*20/hDivisor;
		for (int i=0;i<=0;i++) {
			for (int j=0;j<h;j++) {
				g.setClip(dstX+i*20, dstY+j*20, w, sH);
				g.drawImage(img,dstX,dstY,Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	public static void drawText(Graphics g,String s,int x,int y,int align) {
		// Resets the clip to the full 240x320 area so that a clip left by another helper cannot
		// cut the text.
		g.setClip(0,0,240,320);
		g.drawString(s,x,y+1,align);
	}
	public static void drawImageRegion(Graphics g,Image img,int dstX,int dstY,int sX,int sY,int w,int h) {
		g.setClip(dstX,dstY,w,h);
		// Shifting the image by the source offset puts point (sX,sY) at (dstX,dstY), and the clip
		// keeps only a w by h window; e.g. sX 16 draws the image at dstX-16.
		g.drawImage(img,dstX-sX,dstY-sY,Graphics.TOP|Graphics.LEFT);
	}
	public static void drawImageFromRect(Graphics g,Image img,int dstX,int dstY,short[] sR) {
		drawImageRegion(g,img,dstX,dstY,sR[0],sR[1],sR[2],sR[3]);
	}
	public static void drawImage(Graphics g,Image img,int dstX,int dstY) {
		drawImageRegion(g, img, dstX, dstY, 0, 0, img.getWidth(), img.getHeight());
	}
	
	public static byte[] readResourceBytes(String url) {
		byte[] data = null;
		try(InputStream is=Tools.class.getResourceAsStream(url)){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int each = is.read();
			while (each >= 0) {
				baos.write(each);
				each = is.read();
			}
			data = baos.toByteArray();
		}catch(Exception e){System.out.println("Wrong in Tools.java :: readDataFromJar(), st wrong with the file : " + url);}
		return data;
	}
	public static Image loadImage(String url) {
		Image img = null;
		try {
			img = Image.createImage(url);
		}catch(Exception e){}
		return img;
	}
	public static int approxDistance(int sX,int sY,int eX,int eY) {//两点(sY,sX)与(eY,eX)之间
		int y=Math.abs(eY-sY),x=Math.abs(eX-sX);
		if (x==0&&y==0) return 0;
		else if (x==0&&y!=0) return y;
		else if (x!=0&&y==0) return x;
		else {
			// Finds about the integer square root of 100 times the squared distance, so dividing
			// by 10 keeps the floor of the distance. For dx 3, dy 4, ex is 2500; tripling stops at
			// i 81, the search narrows to earlier 50 and i 51, and (51-1)/10 gives 5. Results hold
			// only while ex fits in an int.
			int ex=(power(x,2)+power(y,2))*100,i=1,earlier,current;
			while (!(i*i>=ex)) i*=3;
			earlier=i/3;
			// 二分逼近 sqrt(ex)
			while (i-earlier>1) {
				current=(i+earlier)/2;
				if (current*current>ex) i=current;
				else earlier=current;
			}
			return (i-1)/10;
		}
	}
	public static boolean rectsIntersect(int x0,int y0,int x0_l,int y0_l,int x1,int y1,int x1_l,int y1_l) {
		// Overlap must be strict: rectangles that only share an edge, such as x 0 with width 10
		// and x 10, return false.
		if (y0+y0_l<=y1||y0>=y1+y1_l||x0+x0_l<=x1||x0>=x1+x1_l) return false;
		else return true;
	}
    private static int power(int x,int y) {if(x==2)return 1<<y;int t=x;if (y==0) return 1;for (int i=0;i<y-1;i++) t*=x;return t;}
	public static String[][] readStringTable(String name){
        String[][] data = null;
        char[] chs = { ',', '\t' };
        try {
            DataInputStream dis = new DataInputStream(Tools.class.getResourceAsStream(name));
            dis.skip(2L);
            String[] widths = readCsvLine(dis, chs);
            // The first field of the header line is the number of rows that follow.
            int length = Integer.parseInt(widths[0]);
            data = new String[length][];
            for (int i = 0; i < length; i++) data[i] = readCsvLine(dis, chs);
            dis.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return data;
    }
	public static String[] readCsvLine(DataInputStream dis,char[] cc)throws IOException{
        Vector v=new Vector();
        StringBuffer sb=new StringBuffer();
        char c;
        // Adjacent separators produce an empty field, and running out of bytes before a CR throws
        // EOFException.
        while ((c=(char)readShortLE(dis))!='\r'){
            if (cc!=null) {
                boolean flag = true;
                for (int i=0;i<cc.length;i++) {
                    if (c==cc[i]) {
                        v.addElement(sb.toString());
                        sb.delete(0,sb.length());
                        flag=false;
                        break;
                    }
                }
                if (!flag) continue;
            }
            sb.append(c);
        }
        v.addElement(sb.toString());
        if (c=='\r') dis.skip(2L);
        String[] str=new String[v.size()];
        for (int i=0;i<str.length;i++) str[i]=(String)(v.elementAt(i));
        return str;
    }
		public static short[] readShortArray(String name) {
			short[] data = null;
			char[] chs = { ',', '\t'};
			try (DataInputStream dis = new DataInputStream(Tools.class.getResourceAsStream(name))) {
				dis.skip(2L);
				short[] indice = readShortLine(dis, chs);
				short rows = indice[0];
				short cols = indice[1];
				data = new short[rows * cols];
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < rows * cols; i++) {
					char c;
					while ((c = (char)readShortLE(dis)) != '\r' && c != ',' && c != '\t' && c != '\n') {
						sb.append(c);
					}
					// An empty token means the terminator was the LF right after a CR, so one more
					// token is read; e.g. "7\r\n8" yields 7 then 8 rather than an empty value.
					if (sb.length() == 0) {
						char c1;
						while ((c1 = (char)readShortLE(dis)) != '\r' && c1 != ',' && c1 != '\t' && c1 != '\n') {
							sb.append(c1);
						}
					}
					data[i] = Short.parseShort(sb.toString());
					sb = new StringBuffer();
				}
				
			}catch (Exception exc) {
				exc.printStackTrace();
			}
			return data;
		}
		public static short[][] readShortTable(String name) {
			short[][] data = null;
			char[] chs = { ',', '\t'};
			try (DataInputStream dis = new DataInputStream(
					Tools.class.getResourceAsStream(name))) {
				dis.skip(2L);
				String[] widths = readCsvLine(dis, chs);
				int length = Integer.parseInt(widths[0]);
				data = new short[length][];
				for (int i = 0; i < length; i++) data[i] = readShortLine(dis, chs);
			}catch (Exception exc) {
				exc.printStackTrace();
			}
			return data;
		}
		private static short[] readShortLine(DataInputStream dis,char[] cc)throws IOException{
			ItemList v=new ItemList();
			StringBuffer sb=new StringBuffer();
			char c;
			while ((c=(char)readShortLE(dis))!='\r'){
				if (cc!=null){
					boolean flag=true;
					for (int i=0;i<cc.length;i++){
						if (c==cc[i]){
							v.add(sb.toString());
							sb.delete(0,sb.length());
							flag=false;
							break;
						}
					}
					if (!flag) continue;
				}
				sb.append(c);
			}
			v.add(sb.toString());
			if (c=='\r') dis.skip(2L);
			short[] s=new short[v.size()];
			// A field that is not a number throws NumberFormatException, which the calling reader
			// catches.
			for (int i=0;i<s.length;i++) s[i]=Short.parseShort((String)v.get(i));
			return s;
		}
		public static String[] readStringGrid(String name) {
			String[] data = null;
			char[] chs = {',','\t'};
			try {
				DataInputStream dis = new DataInputStream(Tools.class.getResourceAsStream(name));
				dis.skip(2L);
				String[] indice = readCsvLine(dis, chs);
				int rows = Integer.parseInt(indice[0]);
				int cols = Integer.parseInt(indice[1]);
				data = new String[rows * cols];
				for(int i=0;i<rows;i++) {
					String[] each = readCsvLine(dis, chs);
					// Fields beyond cols in a line are ignored; a shorter line throws, and the
					// rows filled so far are still returned.
					for (int j=0;j<cols;j++) {
						data[i*cols+j]=each[j];
					}
				}
				dis.close();
			}catch (Exception exc) {
				exc.printStackTrace();
			}
			return data;
		}
		private static short readShortLE(DataInputStream dis)throws IOException{
			int rt1 = dis.read();
			int rt2 = dis.read();
			if (rt1==-1||rt2==-1) {
				throw new EOFException();
			}else {
				// The low byte comes first: bytes 0x41 then 0x00 give 0x0041.
				return (short)((rt2&255)<<8 | rt1&255);
			}
		}
	public static int[][] readPixelTable(String name) {
		int[][] data = null;
		try (DataInputStream dis = new DataInputStream(
				Tools.class.getResourceAsStream(name))) {
			// The skips land on the width byte at offset 18, the height byte at offset 22 and the
			// pixel data at offset 54, matching a 24-bit BMP header. Only the low byte of each
			// size is read, so both must be below 256.
			dis.skip(18L);
			int size = dis.read();
			dis.skip(3L);
			data = new int[dis.read()][size];
			dis.skip(31L);
			for (int j = 0; j < data.length; j++){//height
				for (int i = 0; i < size; i++) {//width in pix
					int b=dis.read();
					int g=dis.read();
					int r=dis.read();
					// Pixels are stored as blue, green, red and are packed here as 0xRRGGBB.
					data[j][i] = ((r)<<16 & 0x00ff0000) + (g<<8&0x0000ff00) + (b&0x000000ff);
				}
				// Rows are padded to a multiple of four bytes, e.g. width 5 uses 15 bytes plus one
				// pad byte.
				for (int k = 0; k < (((size*3)%4==0) ? 0 : (4 - ((size*3)%4))); k++) dis.read();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return data;
	}
	public static byte[] toDigitBytes(int num){
		byte[] bytes = new byte[Integer.toString(num).length()];
		// Digits come out most significant first, e.g. 305 gives {3, 0, 5}.
		for (int i=bytes.length;i>0;i--){
			int base = power(10,i-1);
			bytes[bytes.length-i] = (byte) (num/base);
			num %= base;
		}
		return bytes;
	}
	
	//以下都属于数学方法
	public static int randomRange(int min,int max) {
		// Shifting out the sign bit keeps the value non-negative, so the result lies in min..max
		// inclusive; e.g. 2..5 uses modulo 4 plus 2.
		return (rand.nextInt()>>>1)%(max-min+1)+min;
	}
	private static int[] m_clear_cache;
	private static Random rand = new Random(System.currentTimeMillis());
}

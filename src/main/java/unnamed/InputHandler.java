/*
 * Tracks keys as bit masks: pressKey and releaseKey change the live mask and queue a snapshot of
 * it in a small ring buffer. Each update call consumes one snapshot, or the live mask when the
 * queue is empty, and from it derives the held, newly pressed and double-pressed bits. isHeld and
 * isPressed read what the last update produced, and keyToAction turns device key codes into single
 * bits of the kind these masks hold.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import dream.DreamEngine;

public final class InputHandler {

	//构造函数;
	public InputHandler(Canvas canvas) {
		this.canvas=canvas;
	}
	//对外事件通道;

	public final boolean isHeld(int keyCode) {
		return (keyHeld&keyCode)!=0;
	}
	public final boolean isPressed(int keyCode) {
		return (keyPressed&keyCode)!=0;
	}
	private static final int[] leftKeyCodes={21,-21};
	private static final int[] rightKeyCodes={22,-22};
	public final void reset() {
		keyHeld=keyPressed=keyDouble=lastKeyPressed=keysDown=pressedCount=0;
		for (int i=0;i<keyBuffer.length;i++) keyBuffer[i] = 0;
		bufferReadIndex=bufferWriteIndex=0;
	}
	public final void update() {
		int currentKey;
		if (bufferReadIndex==bufferWriteIndex) {
			currentKey=keysDown;
		}else {
			currentKey=keyBuffer[bufferReadIndex];
			bufferReadIndex=(bufferReadIndex+1)%keyBuffer.length;
		}
		// Keeps only the bits that are set now but were not held at the last update, e.g. held
		// 0b0101 and current 0b0111 give 0b0010.
		keyPressed=currentKey&(currentKey^keyHeld);
		keyHeld=currentKey;
		pressedCount++;
		if (keyPressed!=0) {
			// A double press is the same mask pressed again within three updates of the first
			// press; clearing lastKeyPressed makes a third press start a new pair instead of
			// chaining.
			if (lastKeyPressed!=0&&pressedCount<4&&lastKeyPressed==keyPressed) {
				keyDouble=keyPressed;
				lastKeyPressed=0;
			}else {
				pressedCount=0;keyDouble=0;
				lastKeyPressed=keyPressed;
			}
		}else if (keyDouble!=0) {
			keyDouble=0;
		}
	}
	public final void pressKey(int key) {
		keysDown |= key;
		enqueue(keysDown);
	}
	public final void releaseKey(int key) {
		keysDown &= ~key;
		enqueue(keysDown);
	}
	private final boolean enqueue(int e) {
		// One slot always stays empty so that full can be told from empty, so at most three
		// snapshots wait in the queue; when it is full the new snapshot is dropped.
		if ((bufferWriteIndex+1)%keyBuffer.length==bufferReadIndex) return false;
		keyBuffer[bufferWriteIndex] = e;
		bufferWriteIndex = (bufferWriteIndex+1)%keyBuffer.length;
		return true;
	}
	// 将按键码转换为动作位
	public final int keyToAction(int key) {
		for (int i=0;i<leftKeyCodes.length;i++) if (key==leftKeyCodes[i]) return 4096;
		for (int i=0;i<rightKeyCodes.length;i++) if (key==rightKeyCodes[i]) return 8192;
		if (key==-6) return 4096;
		if (key==-7) return 8192;
		canvas.getGameAction(key);
		if (key==Canvas.KEY_NUM0) {return 1;}
		if (key==Canvas.KEY_NUM1) {return 2;}
		if (key==Canvas.KEY_NUM3) {return 8;}
		if (key==Canvas.KEY_NUM5) {if (DreamEngine.keyFiveRemapped) {return 262144;}else return 32;}
		if (key==-5) return 32;
		if (key==Canvas.KEY_NUM7) {return 128;}
		if (key==Canvas.KEY_NUM9) {return 512;}
		if (key==Canvas.KEY_NUM2) {return 16384;}
		if (key==Canvas.KEY_NUM4) {return 32768;}
		if (key==Canvas.KEY_NUM6) {return 65536;}
		if (key==Canvas.KEY_NUM8) {return 131072;}
		if (key==Canvas.KEY_STAR) {return 1024;}
		if (key==Canvas.KEY_POUND) {return 2048;}
		if (key==-1) {return 4;}
		if (key==-2) {return 256;}
		if (key==-3) {return 16;}
		if (key==-4) {return 64;}
		return -1;
	}

	private byte bufferSize = 4;
	private int[] keyBuffer = new int[bufferSize];
	private int bufferWriteIndex,bufferReadIndex;
	private Canvas canvas;
	private int keyHeld,keyPressed,keyDouble,
	keysDown,lastKeyPressed;
	private int pressedCount;
	
}

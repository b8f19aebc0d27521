/*
 * Loads a flat short table of 11-value rows and a three-column text grid for one script name, and
 * answers lookups by scanning for the first row whose id matches. applyEffect uses a row's type to
 * pick one of three hero slots. It then hands h.setValues the difference between the new row's
 * seven values and those of the row already in that slot, and finally stores the new id in the
 * slot.
 */
package unnamed;

public final class ScriptData extends DataTable {
	public ScriptData(String name) {
		this.table = Tools.readShortArray("/script/"+name+".txt");
		descriptions = Tools.readStringGrid("/script/"+name+"_des"+".txt");
	}
	public final int getValue(int id) {
		for (int i=0;i<table.length/rowLength;i++) {
			if(table[i*rowLength]==id) return table[i*rowLength+typeOffset];
		}
		return -1;
	}
	public final int getCategory(int id) {
		// Types 0 to 2 give 0, types 3, 4 and 8 give 1, and types 5 and 6 give 2; anything else,
		// including -1 for an unknown id, gives -1.
		if (getValue(id)>=0&&getValue(id)<=2) return 0;
		if (getValue(id)>=3&&getValue(id)<=4||getValue(id)==8) return 1;
		if (getValue(id)>=5&&getValue(id)<=6) return 2;
		return -1;
	}
	public final int getSecondValue(int id) {
		for (int i=0;i<table.length/rowLength;i++) {
			if(table[i*rowLength]==id) return table[i*rowLength+valueOffset];
		}
		return -1;
	}
	public final int[] getRow(int id) {
		int[] values = new int[7];
		for (int i=0;i<table.length/rowLength;i++) {
			if(table[i*rowLength]==id) {
				for(int j=rowStart;j<values.length+rowStart;j++)
					values[j-rowStart]=table[i*rowLength+j];
				return values;
			}
		}
		return null;
	}
	public final boolean matchesCondition(int id, Hero h) {
		switch (getValue(id)) {
		case 3:
		case 5:
			if (!h.isFront()) return true;
			break;
		case 4:
		case 6:
			if (h.isFront()) return true;
			break;
		case 8:
			return true;
		default:
			if (getValue(id) == h.getClassId()) return true;
			break;
		}
		return false;
	}
	public final void applyEffect(int id,Hero h) {
		int value = 0;
		// Negative ids select a slot without a row: -2 acts as type 3 and -3 as type 5, and
		// diffRows then yields only the negated current values, which takes the slot's values back
		// out.
		if (id >= 0) value = getValue(id);
		else if (id==-2) value = 3;
		else if (id==-3) value = 5;
		else if (id==-1) value=0;
		switch(value) {
		case 3:
		case 4:
		case 8:
			h.setValues(diffRows(id,h.getSlotValues(1)));
			h.slots[1]=id;
			break;
		case 5:
		case 6:
			h.setValues(diffRows(id,h.getSlotValues(2)));
			h.slots[2]=id;
			break;
		default:
			h.setValues(diffRows(id,h.getSlotValues(0)));
			h.slots[0]=id;
			break;
		}
	}
	public final int[] diffRows(int t, int curr) {
		int[] tr = new int[7];
		int[] cr = new int[7];
		if(t>=0)tr=getRow(t);
		if(curr>=0)cr=getRow(curr);
		for(int i=0;i<tr.length;i++) {
			tr[i]-=cr[i];
		}
		return tr;
	}
	public final String getName(int id) {
		if(id==-100)return "卸下";
		if(id<0)return "无";
		for(int i=0;i<descriptions.length/3;i++)
			if(id==Integer.parseInt(descriptions[i*3]))return descriptions[i*3+1];
		return "找不到";
		
	}
	public final String getDescription(int id) {
		if(id<0)return "无";
		for(int i=0;i<descriptions.length/3;i++)
			if(id==Integer.parseInt(descriptions[i*3]))return descriptions[i*3+2];
		return "找不到";
	}
	public final int getExtra(int id) {
		for(int i=0;i<table.length/rowLength;i++) {
			if(table[i*rowLength]==id) return table[i*rowLength+extraOffset];
		}
		return 0;
	}
	private String[] descriptions;
	private short[] table;
	/**
	 * Column 0 holds the id, 1 the type, 2 the second value, 3 to 9 the seven row values and 10
	 * the extra value.
	 */
	private int typeOffset=1,valueOffset=typeOffset+1,rowStart=valueOffset+1,extraOffset=rowStart+7,rowLength=11;
}

/*
 * Looks up script records by entry id in two resources under /script/: a flat table of shorts in
 * 12-value records, and a text grid of id, name and description triples. The numeric getters find
 * the record whose first value equals the entry and read a field at a fixed offset, while the text
 * getters scan the grid, parsing its id column. Every lookup is a linear scan that stops at the
 * first match, so a duplicate id resolves to its earliest record.
 */
package unnamed;

public final class ScriptData2
extends DataTable
{
	private short[] table;
	private String[] descriptions;

	/**
	 * Record layout: id at 0, value 1, kind 2, data 3, effect count 4 followed by effect triples,
	 * extra at 11; record 2 starts at 24, so its value is at 25.
	 */
	private int valueOffset = 0 + 1;
	private int kindOffset = valueOffset + 1;
	private int dataOffset = kindOffset + 1;
	private int effectOffset = dataOffset + 1;
	private int extraOffset = 11;
	private int recordSize = 12;
	private int textStride = 3;


	public ScriptData2(String path)
	{
		table = Tools.readShortArray("/script/" + path + ".txt");
		descriptions = Tools.readStringGrid("/script/" + path + "_des" + ".txt");
	}

	public final int getValue(int entry)
	{
		int index = findIndex(entry);
		if (index < 0) return 0;
		return table[index * recordSize + valueOffset];
	}

	public final ItemList getEffects(int entry)
	{
		ItemList items = new ItemList();
		int i, j, index;
		index = findIndex(entry);
		if (index < 0) return items;
		// Each effect takes three shorts after the count, and j steps by 3, so the second effect
		// begins at effectOffset + 4.
		for (i = 0, j = 0; i < table[index * recordSize + effectOffset]; i++)
		{
			int[] data;
			// Effect codes 1 and 3 produce a five-element array ending in 100; every array carries
			// 1 in slot 3.
			if ((table[index * recordSize + effectOffset + 1 + j] == 1) ||
				(table[index * recordSize + effectOffset + 1 + j] == 3))
			{
				if (table[index * recordSize + effectOffset + 1 + j] == 177)
				{
					data = new int[4];
					data[0] = table[index * recordSize + effectOffset + 1 + j];
					data[1] = table[index * recordSize + effectOffset + 2 + j];
					data[2] = table[index * recordSize + effectOffset + 3 + j];
					data[3] = 1;
				}
				else
				{
					data = new int[5];
					data[0] = table[index * recordSize + effectOffset + 1 + j];
					data[1] = table[index * recordSize + effectOffset + 2 + j];
					data[2] = table[index * recordSize + effectOffset + 3 + j];
					data[3] = 1;
					data[4] = 100;
				}
			}
			else
			{
				data = new int[4];
				data[0] = table[index * recordSize + effectOffset + 1 + j];
				data[1] = table[index * recordSize + effectOffset + 2 + j];
				data[2] = table[index * recordSize + effectOffset + 3 + j];
				data[3] = 1;
			}
			items.add(data);
			j += 3;
		}
		return items;
	}

	public final boolean matchesType(int entry, int type)
	{
		int index = findIndex(entry);
		// Type 7 and unknown entries never match; kind 8 matches every other type.
		if (type == 7 || index < 0) return false;
		if ((table[index * recordSize + kindOffset] == 8) ||
			(table[index * recordSize + kindOffset] == type))
			return true;
		else return false;
	}

	public final int getKind(int entry)
	{
		int i;
		for (i = 0; i < table.length / recordSize; i++)
		{
			// An absent entry returns 0, which is indistinguishable from a record whose kind is 0.
			if (table[i * recordSize + 0] == entry) return table[i * recordSize + kindOffset];
		}
		return 0;
	}

	public final String getName(int entry)
	{
		// Negative entries and ids not found each return a fixed placeholder string instead of
		// null.
		if (entry < 0) return "无";
		int i;
		for (i = 0; i < descriptions.length/textStride; i++)
		{
			// Each id cell is parsed as it is compared, so a non-numeric id cell throws
			// NumberFormatException.
			if (entry == Integer.parseInt(descriptions[i * textStride]))
				return descriptions[i * textStride + 1];
		}
		return "找不到";
	}

	public final String getDescription(int entry)
	{
		if (entry < 0) return "无";
		int i;
		for (i = 0; i < descriptions.length/textStride; i++)
		{
			if (entry == Integer.parseInt(descriptions[i * textStride]))
				return descriptions[i * textStride + 2];
		}
		return "找不到";
	}

	public final int getExtra(int entry)
	{
		int i;
		for (i = 0; i < table.length / recordSize; i++)
		{
			if (table[i * recordSize + 0] == entry) return table[i * recordSize + extraOffset];
		}
		return 0;
	}

	private int findIndex(int entry)
	{
		int i;
		for (i = 0; i < table.length / recordSize; i++)
		{
			if (table[i * recordSize + 0] == entry) return i;
		}
		// Callers test for -1 before they index with the result.
		return -1;
	}
}

/*
 * Looks up skills in two tables loaded from /script/: a short array of fixed 24-value records, and
 * a text grid of three strings per skill (numeric id, name, description). Each numeric getter uses
 * findIndex to find the record, by a linear scan of the first value of each record. It then reads
 * one value at index * recordSize plus a field offset. The text getters scan the grid in the same
 * way.
 */
package unnamed;

public final class SkillTable {

    /**
     * The initialisers run in order and give id 0, level 1, name 2, type 3, cost 4, cooldown 5,
     * range 6, cast 7, effect 8, extra 17 and damage 23, the last value of a 24-value record.
     */
    private int idOffset = 0;
    private int levelOffset = idOffset + 1;
    public int nameOffset = levelOffset + 1;
    private int typeOffset = nameOffset + 1;
    private int costOffset = typeOffset + 1;
    private int cooldownOffset = costOffset + 1;
    public int rangeOffset = cooldownOffset + 1;
    private int castOffset = rangeOffset + 1;
    private int effectOffset = castOffset + 1;
    public int extraOffset = effectOffset + 9;
    private int damageOffset = extraOffset + 6;
    public int recordSize = 24;

    public short[] skillData;
    private String[] skillText;
    private int textFieldCount = 3;

    public SkillTable(String fileName) {
        this.skillData = Tools.readShortArray("/script/" + fileName + ".txt");
        this.skillText = Tools.readStringGrid("/script/" + fileName + "_des" + ".txt");
    }

    public final String getName(int skillId) {
        // Each grid row is three strings. Integer.parseInt throws NumberFormatException if an id
        // cell is not a number, and an unknown id returns a fixed fallback text.
        for (int i = 0; i < this.skillText.length / this.textFieldCount; ++i) {
            if (Integer.parseInt(this.skillText[i * this.textFieldCount]) == skillId) {
                return this.skillText[i * this.textFieldCount + 1];
            }
        }
        return "\u65e0\u540d\u6280";
    }

    public final String getDescription(int skillId) {
        for (int i = 0; i < this.skillText.length / this.textFieldCount; ++i) {
            if (Integer.parseInt(this.skillText[i * this.textFieldCount]) == skillId) {
                return this.skillText[i * this.textFieldCount + 2];
            }
        }
        return "\u65e0\u63cf\u8ff0";
    }

    /**
     * Returns the record number, not the array offset. A missing id prints a message and returns
     * -1, after which the getters index below zero and throw ArrayIndexOutOfBoundsException.
     */
    public final int findIndex(int skillId) {
        for (int i = 0; i < this.skillData.length / this.recordSize; ++i) {
            if (this.skillData[this.recordSize * i] == skillId) {
                return i;
            }
        }
        System.out.println("can't find this skill id = " + skillId);
        return -1;
    }

    public final int getLevel(int skillId) {
        return this.skillData[this.recordSize * this.findIndex(skillId) + this.levelOffset];
    }

    public final int getCooldown(int skillId) {
        return this.skillData[this.findIndex(skillId) * this.recordSize + this.cooldownOffset];
    }

    public final int getCost(int skillId) {
        // Skills 47, 52 and 54 have fixed costs and skip the table, so they resolve even without a
        // record; any other skill reads value 23 of its record.
        switch (skillId) {
            case 47:
                return 200;
            case 52:
                return 250;
            case 54:
                return 300;
            default:
                return this.skillData[this.findIndex(skillId) * this.recordSize + this.damageOffset];
        }
    }

    /**
     * Reads record values 13, 14 and 18, scanning the table once for each value.
     */
    public final int[] getBonusValues(int skillId) {
        return new int[]{
            this.skillData[this.findIndex(skillId) * this.recordSize + this.effectOffset + 5],
            this.skillData[this.findIndex(skillId) * this.recordSize + this.effectOffset + 6],
            this.skillData[this.findIndex(skillId) * this.recordSize + this.effectOffset + 10]
        };
    }

    public final ItemList getEffects(int skillId) {
        ItemList list = new ItemList();
        int index = this.findIndex(skillId);

        int[] mainEffect;
        // With effect value 1, the main entry is {1, record[9], record[10], n}, followed by n
        // values from record[18] on, where n = record[17]. For example, n = 2 gives six ints
        // ending with record[18] and record[19]. Values of n up to 6 stay within the record.
        if (this.skillData[index * this.recordSize + this.effectOffset] == 1) {
            mainEffect = new int[4 + this.skillData[index * this.recordSize + this.extraOffset]];
            mainEffect[0] = 1;
            mainEffect[1] = this.skillData[index * this.recordSize + this.effectOffset + 1];
            mainEffect[2] = this.skillData[index * this.recordSize + this.effectOffset + 2];
            mainEffect[3] = this.skillData[index * this.recordSize + this.extraOffset];
            for (int j = 0; j < this.skillData[index * this.recordSize + this.extraOffset]; ++j) {
                mainEffect[4 + j] = this.skillData[index * this.recordSize + this.extraOffset + j + 1];
            }
            list.add(mainEffect);
        } else {
            // Any other effect type copies record[8..11] unchanged.
            mainEffect = new int[4];
            mainEffect[0] = this.skillData[index * this.recordSize + this.effectOffset];
            mainEffect[1] = this.skillData[index * this.recordSize + this.effectOffset + 1];
            mainEffect[2] = this.skillData[index * this.recordSize + this.effectOffset + 2];
            mainEffect[3] = this.skillData[index * this.recordSize + this.effectOffset + 3];
            list.add(mainEffect);
        }

        // A second entry from record[13..16] is added only when record[12] is neither 0 nor 0xB1.
        if (this.skillData[index * this.recordSize + this.effectOffset + 4] != 0xB1
                && this.skillData[index * this.recordSize + this.effectOffset + 4] != 0) {
            int[] secondEffect = new int[4];
            secondEffect[0] = this.skillData[index * this.recordSize + this.effectOffset + 5];
            secondEffect[1] = this.skillData[index * this.recordSize + this.effectOffset + 6];
            secondEffect[2] = this.skillData[index * this.recordSize + this.effectOffset + 7];
            secondEffect[3] = this.skillData[index * this.recordSize + this.effectOffset + 8];
            list.add(secondEffect);
        }

        return list;
    }

    public final int getRange(int skillId) {
        // Reads value 4 of the record, the field that costOffset names.
        return this.skillData[this.findIndex(skillId) * this.recordSize + this.costOffset];
    }
}

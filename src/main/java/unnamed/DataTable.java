package unnamed;

/**
 * The base of the equipment (ScriptData) and item (ScriptData2) tables.
 */
public abstract class DataTable {
}

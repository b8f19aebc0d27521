package unnamed;

/**
 * The list under the name the table and script readers use.
 */
public final class ItemList extends Animator {
}

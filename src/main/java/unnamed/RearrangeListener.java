/*
 * Callback for drag-and-drop reordering, reporting the source and target index.
 */
package unnamed;

/**
 * Told by DraggableGridView that the tile at oldIndex was dropped at newIndex. It is called while
 * the grid's children are still in the old order.
 */
public interface RearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}

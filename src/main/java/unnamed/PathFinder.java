/*
 * Finds a shortest four-way path on a grid with A*. findPath seeds a 1-based binary min-heap with
 * the start and repeatedly pops the Step with the lowest total. It then pushes or relaxes each
 * neighbour that is on the grid, not blocked by the engine's tile map and not yet expanded.
 * pushNode gives each new Step a Manhattan-distance estimate and sifts it into the heap. The
 * per-cell flags, nodes and heap are kept across calls and reset at the end of each findPath, and
 * the search gives up after a fixed number of expansions.
 */
package unnamed;

import dream.DreamEngine;

public final class PathFinder {
    /**
     * Holds {y, x} pairs from the goal back towards the start, with the start itself left out;
     * null when no path is found.
     */
    private ItemList path;
    private int iterations;
    private Step[][] nodes;
    /**
     * Per-cell search bits: 0x80 once a Step has been pushed or popped for the cell, and 0x40 once
     * it has been expanded. Bit 0 is kept between searches.
     */
    private byte[][] flags;
    private Step[] heap;
    private int heapSize;
    private Step startNode;
    private Step goalNode;
    private byte width;
    private byte height;

    public PathFinder(byte w, byte h) {
        this.width = w;
        this.height = h;
        this.startNode = new Step((byte)0, (byte)0, (byte)0, (byte)0);
        this.goalNode = new Step((byte)0, (byte)0, (byte)0, (byte)0);
        // One slot per cell, plus index 0, which the 1-based heap leaves unused.
        this.heap = new Step[this.width * this.height + 1];
        this.nodes = new Step[this.width][this.height];
        this.flags = new byte[this.width][this.height];
    }

    /**
     * Creates the Step for a cell with estimate |goal.x - x| + |goal.y - y| and sifts it up from
     * the new last slot, moving each larger parent down and updating its heapIndex. Example: in a
     * heap of two whose root has total 6, a node of total 4 starts at slot 3, the root moves down
     * to slot 3 and the node takes slot 1.
     */
    private void pushNode(byte x, byte y, byte cost, Step parent) {
        this.nodes[x][y] = new Step(x, y, cost,
            (byte)(1 * (Math.abs(this.goalNode.x - x) + Math.abs(this.goalNode.y - y))));
        this.nodes[x][y].parent = parent;
        Step nd = this.nodes[x][y];
        // A full heap leaves the node out of the queue, though nodes and the 0x80 flag still
        // record it.
        if (this.heapSize != this.heap.length - 1 && nd != null) {
            int idx;
            this.heapSize++;
            for (idx = this.heapSize; idx > 1 && nd.total < this.heap[idx >> 1].total; idx >>= 1) {
                this.heap[idx >> 1].heapIndex = idx;
                this.heap[idx] = this.heap[idx >> 1];
            }
            this.heap[idx] = nd;
            this.heap[idx].heapIndex = idx;
        }
        // On a byte, OR with 0xFFFFFF80 sets only bit 0x80 after the narrowing cast; the other
        // bits stay as they were.
        this.flags[x][y] |= 0xFFFFFF80;
    }

    public final ItemList findPath(int startX, int startY, int goalX, int goalY, int gridSize) {
        Step next;
        int offset = 0;
        // Start and goal coordinates are passed in swapped order into the x and y fields; the path
        // list swaps them back, so this order must be kept.
        byte gx = (byte)goalY;
        byte gy = (byte)goalX;
        byte sx = (byte)startX;
        byte sy = (byte)startY;
        this.startNode.y = sx;
        this.startNode.x = sy;
        this.goalNode.y = gy;
        this.goalNode.x = gx;
        byte w = this.width;
        byte h = this.height;

        // Initialize heap and push starting node
        this.heapSize = 0;
        this.pushNode(this.startNode.y, this.startNode.x, (byte)0, null);

        Step current = null;
        byte curX = 0;
        byte curY = 0;
        byte nx = 0;
        byte ny = 0;
        int stepCost = 0;
        this.iterations = 0;

        do {
            // An empty heap means every reachable cell was expanded without reaching the goal.
            if (this.heapSize == 0) {
                next = null;
                break;
            }

            // Pop the min-heap top
            next = this.heap[1];
            if (this.heapSize != 0) {
                // Moves the last Step to the root and sifts it down, swapping with the smaller
                // child until neither child is smaller.
                this.heap[this.heapSize].heapIndex = 1;
                this.heap[1] = this.heap[this.heapSize];
                this.heap[this.heapSize] = null;
                this.heapSize--;
                int j;
                int i = 1;
                for (; (j = i << 1) <= this.heapSize; i = j) {
                    if (j != this.heapSize && this.heap[j].total > this.heap[j + 1].total) {
                        j++;
                    }
                    if (this.heap[i].total > this.heap[j].total) {
                        Step temp = this.heap[i];
                        this.heap[j].heapIndex = i;
                        this.heap[i] = this.heap[j];
                        temp.heapIndex = j;
                        this.heap[j] = temp;
                    } else {
                        // Setting j to heapSize makes the next j exceed heapSize, which ends the
                        // sift-down.
                        j = this.heapSize;
                    }
                }
            }

            // Mark as processed
            current = next;
            this.flags[next.x][next.y] |= 0xFFFFFF80;
            // The popped Step is no longer held in nodes; it stays reachable through current and
            // through the parent links of its children.
            this.nodes[next.x][next.y] = null;

            if (next.x == this.goalNode.x && next.y == this.goalNode.y) {
                next = current;
                break;
            }

            curX = current.x;
            curY = current.y;

            // Try the four neighbours, skipping those off the grid
            for (int dir = 3; dir >= 0; dir--) {
                switch (dir) {
                    case 0:
                        nx = (byte)(curX - 1);
                        if (nx < 0) continue;
                        ny = curY;
                        stepCost = 1;
                        break;
                    case 1:
                        ny = (byte)(curY - 1);
                        if (ny < 0) continue;
                        nx = curX;
                        stepCost = 1;
                        break;
                    case 2:
                        ny = (byte)(curY + 1);
                        if (ny >= h) continue;
                        nx = curX;
                        stepCost = 1;
                        break;
                    case 3:
                        nx = (byte)(curX + 1);
                        if (nx >= w) continue;
                        ny = curY;
                        stepCost = 1;
                        break;
                }

                // A cell for which tileValue(1, nx, ny) is 1 is impassable.
                boolean blocked = DreamEngine.scriptAct.act.tileValue(1, nx, ny) == 1;
                if (blocked) continue;
                if ((this.flags[nx][ny] & 0x40) != 0) continue;

                // Bit 0x80 without 0x40 marks a cell whose Step is still in nodes, so its cost can
                // be lowered in place.
                if ((this.flags[nx][ny] & 0xFFFFFF80) != 0) {
                    // Check if we can relax
                    byte newG = (byte)(current.cost + stepCost);
                    if (this.nodes[nx][ny].cost > newG) {
                        this.nodes[nx][ny].cost = newG;
                        byte newTotal = (byte)(this.nodes[nx][ny].cost + this.nodes[nx][ny].estimate);
                        Step nd = this.nodes[nx][ny];
                        nd.total = newTotal;
                        nd.parent = current;

                        // Bubble up in the heap
                        int hIdx = this.nodes[nx][ny].heapIndex;
                        // A lower total can only move the Step towards the root, so sifting up is
                        // enough; the bound check skips a Step that is not in the heap.
                        if (hIdx <= this.heapSize) {
                            while (hIdx > 1 && this.heap[hIdx].total < this.heap[hIdx >> 1].total) {
                                Step tmp = this.heap[hIdx];
                                this.heap[hIdx >> 1].heapIndex = hIdx;
                                this.heap[hIdx] = this.heap[hIdx >> 1];
                                tmp.heapIndex = hIdx >> 1;
                                this.heap[hIdx >> 1] = tmp;
                                hIdx >>= 1;
                            }
                        }
                    }
                } else {
                    // New node
                    byte relaxedCost = (byte)(current.cost + stepCost);
                    this.pushNode(nx, ny, relaxedCost, current);
                }
            }

            // Closing the cell after its neighbours keeps later expansions from pushing it again.
            this.flags[curX][curY] |= 0x40;
            // offset takes the count before the increment, so the loop stops after the 22nd
            // expansion, which leaves offset at 21 and fails offset <= 20.
            offset = this.iterations;
            this.iterations++;
        } while (offset <= 20);

        // A search that ran out of cells or gave up before the goal finds no path.
        if (next != null && (next.x != this.goalNode.x || next.y != this.goalNode.y)) {
            next = null;
        }

        // Reconstruct path
        this.path = next == null ? null : new ItemList();
        Step cursor = next;
        while (cursor != null && cursor.parent != null) {
            this.path.add(new int[]{cursor.y, cursor.x});
            cursor = cursor.parent;
        }

        // Clear nodes array and search flags
        // Cleanup runs after every search, so no pushed or closed bit is left for the next one.
        for (int ix = 0; ix < this.width; ix++) {
            for (int iy = 0; iy < this.height; iy++) {
                this.nodes[ix][iy] = null;
                // Keeps only bit 0, clearing both search bits.
                this.flags[ix][iy] = (byte)(this.flags[ix][iy] & 1);
            }
        }
        // Clear heap
        for (int ix = 0; ix < this.heap.length; ix++) {
            this.heap[ix] = null;
        }
        return this.path;
    }
}

package observers

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners of one source. Entries may be added and removed on one thread while another
 * notifies, so iteration works on a snapshot.
 */
class ListenerRegistry(initialCapacity: Int) {
    val items: MutableList<ListenerEntry> = CopyOnWriteArrayList(ArrayList<ListenerEntry>(initialCapacity))
}

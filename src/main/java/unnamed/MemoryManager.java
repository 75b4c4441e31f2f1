package unnamed;

public class MemoryManager {
    /** Asks the VM to free memory before a large allocation. */
    public static void freeMemory() {
        System.gc();
    }
}

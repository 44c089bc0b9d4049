/*
 * Declares offer(), the single call that puts a key back into its pool.
 */
package JalvoMex;

/**
 * A key that hands itself back to the pool it came from once it is no longer needed.
 */
interface Poolable {
    void offer();
}

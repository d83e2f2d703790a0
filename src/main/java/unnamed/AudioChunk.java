package unnamed;

/**
 * Holds its own copy of the first len bytes of src, so the caller may reuse its buffer; a len
 * above src.length throws.
 */
public class AudioChunk {
    public int index;
    public int length;
    public byte[] data;

    public AudioChunk(int index, byte[] src, int len) {
        this.index = index;
        this.length = len;
        this.data = new byte[len];
        System.arraycopy(src, 0, this.data, 0, len);
    }
}

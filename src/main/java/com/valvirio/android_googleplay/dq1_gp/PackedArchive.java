/*
 * Reads an archive resource laid out as a name table, then an index of entry sizes, then the entry
 * data, and can XOR-decode each chunk as it is read. load walks the file in order: a 2-byte name
 * count, that many length-prefixed UTF-8 names, then a 2-byte entry count with one 4-byte size per
 * entry. parseIndex turns those sizes into absolute start offsets. getEntry and getEntryByName
 * then read single entries straight from the resource at those offsets. The name table survives
 * release(), while offsets, fileId, name and mode are reset by it.
 */
package com.valvirio.android_googleplay.dq1_gp;

/*
	Packed resource archive with a name table and an offset index.
    Supports XOR crypting
 */
class PackedArchive extends Disposable {
    /**
     * Absolute file offsets: offsets[i] is where entry i starts and offsets[i + 1] where it ends,
     * so the array holds one more item than there are entries.
     */
    private int[] offsets;
    private int[] sizes; // from offset to offset + size
    private int mode; // nonzero when entry sizes come from sizes
    private NameTable names;
    private int fileId;
    private String name;
    /**
     * Null means entries are read as stored; otherwise these four bytes are handed to
     * ByteStream.xorCrypt on every read.
     */
    private byte[] xorKey = null;

    public
    PackedArchive() {
        super();

        setup();
    }

    /*
        Initialize with a 4-byte XOR key
     */
    public
    PackedArchive(int xorKey) {
        super();

        setup();

        // A key of zero leaves xorKey null, so nothing is decoded. The key is split lowest byte
        // first, e.g. 0x11223344 gives 0x44, 0x33, 0x22, 0x11.
        if(xorKey != 0) {
            this.xorKey = new byte[4];
            int temp = xorKey;

            for(int i = 0; i < 4; i ++) {
                this.xorKey[i] = (byte)(temp & 0xff);
                temp >>= 8;
            }
        }
    }
    
    /*
        Returns null when loading fails
     */
    public static PackedArchive
    open(int rawId, int xorKey) {
        PackedArchive retval = new PackedArchive(xorKey);

        // A failed archive is released before null is returned.
        if(!retval.load(rawId)) {
            retval.release();
            retval = null;
        }

        return retval;
    }

    /*
        Returns null when loading fails
     */
    public static PackedArchive
    openByName(String fileName, int xorKey) {
        return open(Engine.getRawResourceId(fileName), xorKey);
    }

    private void
    init() {
        offsets = null;
        fileId = 0;
        name = null;
        mode = 0;
    }

    private void
    setup() {
        init();
    }
    
    @Override
    public void
    release() {
        super.release();

        init();
    }
    
    public boolean
    parseIndex(int resourceId, ByteStream bs, int position) {
        boolean retval = false;

        if(bs.hasData()) {
            boolean hasError = false;
            
            // release() clears any previous index through init(), which is why fileId and name are
            // set again afterwards.
            release();
            fileId = resourceId;
            name = Engine.getResourceName(resourceId);

            try {
                short count = bs.readShort();
                offsets = new int[count + 1];
                // Entry data starts right after the index header, a 2-byte count plus 4 bytes per
                // size. Example: position 50, count 3 and sizes 10, 0, 5 give offsets 64, 74, 74,
                // 79.
                offsets[0] = position + (count * 4) + 2;

                for(int i = 0; i < count; i++) {
                    int sz = bs.readInt();
                    offsets[i + 1] = offsets[i] + sz;
                }
            } catch(Exception e) {
                release();
                hasError = true;
            }

            retval = !hasError;
        }

        return retval;
    }
    
    public boolean
    load(int rawId) {
        boolean retval = false;

        fileId = rawId;
        name = Engine.getResourceName(fileId);

        // Each read is passed to xorCrypt together with the file offset it was read from.
        ByteStream bs = FileIo.readResource(fileId, 0, 2);

        if(xorKey != null) {
            bs.xorCrypt(xorKey, 4, 0);
        }

        short count = bs.readShort();
        bs.init();
        names = new NameTable(count);
        int length = MathUtil.minInt(FileIo.getResourceSize(fileId) - 2, count * 128); // at most 128 bytes per name
        int position = 2;
        bs = FileIo.readResource(fileId, position, length);

        if(xorKey != null) {
            bs.xorCrypt(xorKey, 4, position);
        }

        // position tracks the absolute file offset, moving past each 2-byte length and its name
        // bytes, so after the loop it points at the entry index.
        for(int i = 0; i < count; i++) {
            short sz = bs.readShort();
            names.setName(i, Engine.newUtf8String(bs.getData(), bs.getPosition(), sz));
            bs.skip(sz);
            position += (2 + sz);
        }
        
        bs.init();
        bs = FileIo.readResource(fileId, position, 2);

        if(xorKey != null) {
            bs.xorCrypt(xorKey, 4, position);
        }

        count = bs.readShort();
        bs.init();
        bs = FileIo.readResource(fileId, position, 2 + (4 * count));

        if(xorKey != null) {
            bs.xorCrypt(xorKey, 4, position);
        }

        // position is the start of the index header, which parseIndex needs in order to work out
        // where the entry data begins.
        retval = parseIndex(fileId, bs, position);
        bs.init();

        return retval;
    }
    
    public ByteStream
    getEntry(int index) {
        ByteStream retval = new ByteStream();

        // offsets has count+1 entries, so the last valid entry index is count-1.
        if(index >= 0 && index < offsets.length - 1) {
            // A zero-length entry returns the empty stream before any read or decoding.
            if(mode > 0) {
                if(sizes[index] > 0) {
                    retval = FileIo.readResource(fileId, offsets[index], sizes[index]);
                } else {
                    return retval;
                }
            } else {
                if(offsets[index + 1] - offsets[index] > 0) {
                    retval = FileIo.readResource(fileId, offsets[index], offsets[index + 1] - offsets[index]);
                } else {
                    return retval;
                }
            }

            if(xorKey != null) {
                retval.xorCrypt(xorKey, 4, offsets[index]);
            }
        }

        return retval;
    }

    public ByteStream
    getEntryByName(String name) {
        ByteStream retval = new ByteStream();
        int index = names.indexOf(name);

        // An unknown name gives an empty stream rather than null.
        if(index != -1) {
            retval = getEntry(index);
        }

        return retval;
    }
}

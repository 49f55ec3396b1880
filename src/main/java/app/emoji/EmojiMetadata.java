/*
 * Reads one emoji entry from FlatBuffers-encoded metadata by index. The entry's table is resolved
 * into a per-thread MetadataItem, and the id and codepoint fields are read from it. Every read
 * goes through getTable, so a later getTable call on the same thread, for any instance, moves the
 * item an earlier call returned.
 */
package app.emoji;

import emojidata.MetadataBuffer;

import flatbuffer.FlatTable;
import flatbuffer.MetadataItem;
import flatbuffer.MetadataList;

import java.nio.ByteBuffer;

/**
 * Represents a font's representation of an emoji.
 */
public final class EmojiMetadata {
    /**
     * Per-thread metadata item reused for lookups.
     */
    public static final ThreadLocal bufferCache = new ThreadLocal();
    public volatile int cachedIndex = 0;
    public final MetadataBuffer buffer;
    public final int index;

    public EmojiMetadata(MetadataBuffer buffer, int index) {
        this.buffer = buffer;
        this.index = index;
    }


    /**
     * Positions the per-thread metadata item on the entry at this index.
     */
    public final MetadataItem getTable() {
        ThreadLocal cache = EmojiMetadata.bufferCache;
        MetadataItem table = (MetadataItem) cache.get();
        if (table == null) {
            table = new MetadataItem();
            cache.set(table);
        }
        // Follows vector field 6 of the list. For example, if the field sits at 110 and holds 20,
        // the vector starts at 130 and its elements at 134. Index 2 then reads slot 142, and a
        // value of 8 there puts the table at 150.
        FlatTable list = (MetadataList) buffer.list;
        int offset = list.offset(6);
        if (offset != 0) {
            int position = offset + list.position;
            position = ((ByteBuffer) list.buffer).getInt(position) + position + 4;
            position = index * 4 + position;
            position = ((ByteBuffer) list.buffer).getInt(position) + position;
            ByteBuffer data = (ByteBuffer) list.buffer;
            table.buffer = data;
            if (data != null) {
                table.position = position;
                // The vtable lies at the table position minus the signed offset stored at the
                // table.
                int start = table.vtableStart = position - data.getInt(position);
                table.vtableSize = ((ByteBuffer) table.buffer).getShort(start);
                return table;
            }
            table.position = 0;
            table.vtableStart = 0;
            table.vtableSize = 0;
        }
        return table;
    }

    /**
     * Get codepoint at given index
     *
     * @param index            index to access
     */
    public final int getCodepointAt(int index) {
        FlatTable table = getTable();
        // Field 16 is an int vector: element i sits 4 bytes past the vector start plus i*4, and an
        // absent field yields 0.
        int count = table.offset(16);
        return count != 0 ? ((ByteBuffer) table.buffer).getInt(((ByteBuffer) table.buffer).getInt(count + table.position) + (count + table.position) + 4 + index * 4) : 0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", id:");
        FlatTable table = getTable();
        int count = table.offset(4);
        sb.append(Integer.toHexString(count != 0 ? ((ByteBuffer) table.buffer).getInt(count + table.position) : 0));
        sb.append(", codepoints:");
        FlatTable table2 = getTable();
        count = table2.offset(16);
        // The codepoint count is the length word at the vector start; an absent field gives 0
        // codepoints.
        count = count != 0 ? ((ByteBuffer) table2.buffer).getInt(((ByteBuffer) table2.buffer).getInt(count + table2.position) + (count + table2.position)) : 0;
        for (int i = 0; i < count; ++i) {
            sb.append(Integer.toHexString(getCodepointAt(i)));
            sb.append(" ");
        }
        return sb.toString();
    }
}
